package InterGest.util;

import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Petite fenetre de message. Comme Runnable, elle reste affichee jusqu'a l'arret de son thread.
 */
public class Messager implements Runnable {
	private String message;

	public Messager(String message) {
		this.message = message;
	}

	public void run() {
		Frame f = fenetre("Message", message);
		try {
			while (true)
				Thread.sleep(1000);
		} catch (InterruptedException e) {
		} finally {
			f.dispose();
		}
	}

	/**
	 * Affiche sans bloquer l'appelant ; l'utilisateur ferme la fenetre.
	 */
	public static void showSmallMessage(String titre, String message, int type) {
		fenetre(titre, message);
	}

	/**
	 * Affiche sans bloquer l'appelant ; la fenetre se ferme seule apres millis.
	 */
	public static void showSmallMessage(String titre, String message, int type, int millis) {
		final Frame f = fenetre(titre, message);
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
				}
				f.dispose();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static Frame fenetre(String titre, String message) {
		final Frame f = new Frame(titre);
		f.add(new Label(message));
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				f.dispose();
			}
		});
		f.pack();
		f.setLocationRelativeTo(null);
		f.setVisible(true);
		return f;
	}
}
