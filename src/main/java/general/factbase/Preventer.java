package general.factbase;

/**
 * Callback for NotificationFrame's OK: receives the checkbox state and the integer limit.
 */
public interface Preventer{
	public void prevent(boolean t,int limite);
}
