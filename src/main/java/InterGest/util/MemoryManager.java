package InterGest.util;

/**
 * Libere la memoire de temps en temps.
 */
public class MemoryManager extends Thread {
	public MemoryManager() {
		setDaemon(true);
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
			System.gc();
		}
	}
}
