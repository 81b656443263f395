/*
 * Callbacks for when a connection opens and when it closes.
 */
package general.factbase;

public interface ConnectionObserver {
	void connectionOpenned();
	void connectionClosed();
}
