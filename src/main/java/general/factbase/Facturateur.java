/*
 * Contract for getting a UF from a type code and date, and an amount between two dates.
 */
package general.factbase;

import java.util.Date;

public interface Facturateur {
	
	public UF getUf(long codeType,Date unit)throws Exception ;
	public double getMontant(Date d1,Date d2,long type)
		throws Exception ;
}
