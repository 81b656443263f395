/*
 * Entry point that only constructs a Factbase.
 */
package general.factbase;

public class FactTester {

	

	public FactTester() {
		
	}
	/**
	 * Main method
	 */
	public static void main(String[] args) {
		new Factbase();
	}

	private boolean invokedStandalone = false;

}
