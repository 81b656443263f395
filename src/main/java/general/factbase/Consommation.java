/*
 * Serializable record of one user's use under a regime: credit, time consumed and a state char
 * (ACTIF or ANCIEN). The constructor keeps only etat's first char, so an empty string throws.
 */
package general.factbase;

import java.io.Serializable;

public class Consommation implements Serializable{

	public final static char ACTIF='a'; 
	public final static char ANCIEN='l'; 
	public long getUserCode(){
		return codeUser;
	}
	long codeUser;
	int codeRegime;
	public double credit;
	public long tempsConso;
	public char etat;
	
	public int getRegime(){
		return codeRegime;
	}
	
	
	public Consommation(long utilisateur,int regime,double credit,
			long temps,String etat) {
		this.etat=etat.charAt(0);
		this.tempsConso=temps;
		this.credit=credit;
		this.codeRegime=regime;
		codeUser=utilisateur;
		
	}
	
}
