package InterGest.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HorlogerTest {
	long saut;
	int appels;

	@Test
	public void signaleUnSautDeLHorlogeMaisPasUneDerive() {
		Horloger h = new Horloger(new TimeControler() {
			public void takeSaut(long temps) {
				saut = temps;
				appels++;
			}
		});
		long mur = System.currentTimeMillis();
		long ecoule = System.nanoTime() / 1000000;
		// l'horloge murale avance d'une heure quand une seconde s'est ecoulee
		h.verifier(mur + 3600000 + 1000, ecoule + 1000);
		assertEquals(1, appels);
		assertEquals(3600000, saut, 100);
		// deux secondes d'ecart restent sous le seuil
		h.verifier(mur + 3600000 + 4000, ecoule + 2000);
		assertEquals(1, appels);
	}
}
