/*
 * Checked exception that carries only a message.
 */
package general.factbase;

public class FactException extends Exception {
	public FactException(String message){
		super(message);
	}
}
