/*
 * Holds one day entry: its code, zone, type and a number within the week or month. The ANNEE, MOIS
 * and SEMAINE constants sit beside it, and nothing here checks the type against them.
 */
package general.factbase;

public class Jour {

	int codeJour;
	int codeZone;
	int typeJour;
	int numero; //pour la semaine et le mois
	
	public Jour(int code, int zone, int type, int num) {
		this.codeJour=code;
		this.codeZone=zone;
		this.typeJour=type;
		this.numero=num;
	}
	public static final int ANNEE=0;
	public static final int MOIS=1;
	public static final int SEMAINE=2;
	
	public int getCodeZone(){
		return codeZone;
	}
	public int getType(){
		return typeJour;
	}
	public int getNumero(){
		return numero;
	}
}
