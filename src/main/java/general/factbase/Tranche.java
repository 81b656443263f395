/*
 * A consumption bracket from debut inclusive to fin exclusive, attached to a Regime. getReste
 * divides consumption by puissance and, when the quotient falls in the bracket, returns what
 * remains up to fin*puissance.
 */
package general.factbase;

import java.io.Serializable;

public class Tranche implements Serializable {
	
		private int code;
		private long debut;
		private long fin;
		private Regime regime;
		public String description ;
		public String libelle ;	
		
		public Tranche(Regime reg){
			// With fin at -1, getReste throws for any non-negative quotient.
			fin=-1;
			regime=reg;
		}
		
		/**
		 * One shared exception instance is thrown on every mismatch.
		 */
		private static FactException mauv=new FactException("ne correspond pas \u00e0 cette tranche");
		
		public Tranche (int cod, long deb,long fi,Regime regime){
			code=cod;
			debut=deb;
			fin=fi;
			this.regime=regime;
		}
		
		public Tranche (int cod, long deb,long fi){
			code=cod;
			debut=deb;
			fin=fi;
		}
		
		public void setRegime(Regime reg){
			regime=reg;
		}
		
		public int getCode(){
			return code;
		}
		
		public long getFin() {
			return fin;
		}	
		
		public long getDebut() {
			return debut;
		}
			
		public int getRegime(){
			return regime.getCode();
		}
		/* calcule le reste pour une tranche de temps */
		public long getReste(long conso,int puissance) throws FactException{
				// Integer division, and puissance 0 throws. Example: conso 250, puissance 60 gives
				// x 4; in bracket [0,10) the result is 600 - 250 = 350.
				long x=conso/puissance; 
				System.out.println(" la conso est "+x);
				if (x>=debut && x<fin){					
					return fin*puissance-conso;
				} else {
					throw mauv;
				}
		}
}
