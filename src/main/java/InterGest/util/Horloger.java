package InterGest.util;

import java.util.Date;

/**
 * Donne l'heure, et compare chaque seconde l'heure murale au temps ecoule : un ecart de plus de
 * SAUT_MAX millisecondes est un saut de l'horloge, signale au controleur.
 */
public class Horloger implements TimeProvider, Runnable {
	public static final long SAUT_MAX = 5000;
	private TimeControler controleur;
	private long dernierMur;
	private long dernierEcoule;

	public Horloger(TimeControler tc) {
		controleur = tc;
		dernierMur = System.currentTimeMillis();
		dernierEcoule = System.nanoTime() / 1000000;
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public Date getTime() {
		return new Date();
	}

	void verifier(long mur, long ecoule) {
		long saut = (mur - dernierMur) - (ecoule - dernierEcoule);
		dernierMur = mur;
		dernierEcoule = ecoule;
		if (Math.abs(saut) > SAUT_MAX)
			controleur.takeSaut(saut);
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			verifier(System.currentTimeMillis(), System.nanoTime() / 1000000);
		}
	}
}
