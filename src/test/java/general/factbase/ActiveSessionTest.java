package general.factbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import InterGest.util.Horloger;

import java.util.Date;

import org.junit.Test;

/**
 * Une session de facturation telle que le compteur personnel l'ouvre et la ferme.
 */
public class ActiveSessionTest {

	/** Une session du client ouverte il y a 10 s. */
	private static ActiveSession ouvrir(Factbase fb, boolean workgroup) throws Exception {
		ActiveSession as = new ActiveSession(fb, Base.CLES, new Horloger(new ReportControler()));
		as.setWorkgroup(workgroup);
		as.verify("client", "client");
		as.openSession(new Date(System.currentTimeMillis() - 10000));
		return as;
	}

	@Test
	public void enGroupeDeTravailLaSessionFinitAuCreditAtteint() throws Exception {
		Factbase fb = Base.nouvelle();
		assertFalse(ouvrir(fb, true).finished());
		// 10 s a 0.1 la seconde atteignent un credit de 0.5
		fb.con.createStatement().execute("delete from SESSIONACTIVE");
		fb.con.createStatement().execute("update CONSOMMATION set montant=0.5 where codeutilisateur=2");
		assertTrue(ouvrir(fb, true).finished());
	}

	@Test
	public void uneFermetureQuiEchoueEstSignalee() throws Exception {
		Factbase fb = Base.nouvelle();
		ActiveSession as = ouvrir(fb, false);
		fb.con.createStatement().execute("delete from CONSOMMATION where codeutilisateur=2");
		try {
			as.closeSession(new Date());
			fail();
		} catch (FactException e) {
			assertEquals("Consommation non trouve", e.getMessage());
		}
	}
}
