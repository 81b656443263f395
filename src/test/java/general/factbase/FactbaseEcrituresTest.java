/*
 * Checks the Factbase writes that sessions rely on, each test starting from a fresh base from
 * Base.nouvelle: a relative then an absolute update of a user's consumption, moving a consumption
 * to another state, deleting an active session that cannot be deleted, and allocating an event key
 * after another program has taken the next one.
 */
package general.factbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * Les ecritures de Factbase sur lesquelles reposent les sessions : consommations, sessions
 * actives, cles.
 */
public class FactbaseEcrituresTest {
	private static final String CONSO = " from CONSOMMATION where codeutilisateur=2";

	@Test
	public void majConsoAbsolueApresUneMajRelative() throws Exception {
		Factbase fb = Base.nouvelle();
		fb.majConso(2, 1, 10);
		// User 2 starts with a credit of 500 in the test base, so the relative update of 1 leaves
		// 499.
		assertEquals(499, Base.valeur(fb, "select montant" + CONSO), 0.0001);
		// The five-argument form writes the values outright, so montant becomes 400 and tempsconso
		// 50 rather than being shifted by them.
		fb.majConso(2, 400, 50, 499, 10);
		assertEquals(400, Base.valeur(fb, "select montant" + CONSO), 0.0001);
		assertEquals(50, Base.valeur(fb, "select tempsconso" + CONSO), 0);
	}

	@Test
	public void updateConsoVersUnAutreEtat() throws Exception {
		Factbase fb = Base.nouvelle();
		fb.updateConso(2, 400, 50, Consommation.ANCIEN);
		ResultSet rs = fb.queryTable("select montant, etat" + CONSO);
		rs.next();
		assertEquals(400, rs.getDouble(1), 0);
		// Consommation.ANCIEN is stored in the etat column as "l".
		assertEquals("l", rs.getString(2));
		rs.close();
	}

	@Test(timeout = 60000)
	public void chaqueSuppressionEchoueeAbandonneApresDixEssais() throws Exception {
		Factbase fb = Base.nouvelle();
		// Each of the two rounds must throw on its own, so a failure in the first round must not
		// leave state that makes the second one pass; the timeout bounds the retries.
		for (int i = 0; i < 2; i++)
			try {
				// No active session has code 999, so every delete attempt fails.
				fb.deleteActiveSession(999);
				fail();
			} catch (UnSuccessFullMajException e) {
			}
	}

	@Test
	public void uneCleDejaPriseEstRepriseUneFois() throws Exception {
		Factbase fb = Base.nouvelle();
		Statement st = fb.con.createStatement();
		st.execute("insert into EVENEMENT values (11, 0, 0, '0', '', '', '')");
		// Marks 11 as issued, so the next key the allocator would hand out is 12, which the insert
		// just below takes first.
		Base.CLES.checkKey("EVENEMENT", "CODE", 11);
		// un autre programme prend la cle suivante : l'insertion repart du max, par un pas de -2
		st.execute("insert into EVENEMENT values (12, 0, 0, '0', '', '', '')");
		fb.createEvent(-1, 3, -1, "date", "essai");
		assertEquals(3, Base.valeur(fb, "select count(*) from EVENEMENT"), 0);
		// With 11 and 12 both present, the event falls back from the maximum 12 by the step of -2
		// and gets code 10.
		assertEquals(10, Base.valeur(fb, "select code from EVENEMENT where description='essai'"), 0);
	}
}
