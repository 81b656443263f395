package megasoft.util;

import java.awt.Canvas;
import java.awt.Graphics;

/**
 * Bandeau publicitaire : le message defile de droite a gauche tant que son thread tourne.
 */
public class Advertiser extends Canvas implements Runnable {
	private String message;
	private int x;

	public Advertiser(String message) {
		this.message = message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void paint(Graphics g) {
		g.drawString(message, x, getHeight() / 2);
	}

	public void run() {
		// ajoute a une fenetre deja affichee, le bandeau n'a sa place qu'apres validation
		if (getParent() != null)
			getParent().validate();
		x = getWidth();
		while (true) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			x -= 2;
			if (x < -10 * message.length())
				x = getWidth();
			repaint();
		}
	}
}
