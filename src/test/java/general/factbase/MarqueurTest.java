package general.factbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import InterGest.util.TimeProvider;

import java.util.Date;

import org.junit.Test;

/**
 * Le battement que le serveur ecrit toutes les 30 s (Marqueur).
 */
public class MarqueurTest {

	@Test
	public void unEchecAttendLeBattementSuivantEtLInterruptionLArrete() throws Exception {
		final int[] battements = {0};
		// sans connexion, chaque ecriture echoue
		Thread t = new Thread(new Marqueur(new Factbase(), new TimeProvider() {
			public Date getTime() {
				battements[0]++;
				return new Date();
			}
		}));
		t.setDaemon(true);
		t.start();
		Thread.sleep(500);
		t.interrupt();
		t.join(2000);
		assertFalse(t.isAlive());
		assertEquals(1, battements[0]);
	}
}
