/*
 * Exception that carries a message plus the Consommation handed to it, read back through
 * getConsommation.
 */
package general.factbase;

public class CreditChangedException extends Exception{

	Consommation conso;
	public Consommation getConsommation(){
		return conso;
	}
	public CreditChangedException(String msg, Consommation newConso) {
		super(msg);
		conso=newConso;
	}
}
