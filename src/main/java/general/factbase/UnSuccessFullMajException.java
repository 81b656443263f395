/*
 * Checked exception that carries only a message string.
 */
package general.factbase;

public class UnSuccessFullMajException extends Exception {
	public UnSuccessFullMajException(String msg) {
		super(msg);
	}
}
