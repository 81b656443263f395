/*
 * Checks what FermeurDeSession does at server start-up. After an abnormal stop, recorded in INFO
 * as a last heartbeat hour and a NORMAL flag, it archives the open sessions, ends them at that
 * last hour and bills only the time not yet billed. It also writes one signed "arret anormal du
 * serveur" event dated at the stop. After a stop recorded by closeInfo, it touches nothing.
 */
package general.factbase;

import static org.junit.Assert.assertEquals;

import InterGest.securite.Evenement;
import InterGest.securite.ReseauServeur;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import org.junit.Test;

/**
 * Ce que le serveur fait a son demarrage des sessions laissees ouvertes.
 */
public class FermeurDeSessionTest {

	@Test
	public void apresUnArretAnormalLesSessionsSontFermeesALaDerniereHeure() throws Exception {
		Factbase fb = Base.nouvelle();
		// The last heartbeat is one minute in the past.
		long arret = new Date().getTime() - 60000;
		Statement st = fb.con.createStatement();
		st.execute("update INFO set LASTHOUR='" + arret + "', NORMAL=9");
		// Session 7 of user 2 opened two minutes before the last heartbeat.
		st.execute("insert into SESSIONACTIVE values (7, 2, " + (arret - 120000) + ", 'poste', 100)");
		// une ecriture periodique a deja pris 60 s (6.0) de la session
		st.execute("update CONSOMMATION set montant=494, tempsconso=160 where codeutilisateur=2");
		new FermeurDeSession(fb, new Date()).run();

		assertEquals(0, Base.valeur(fb, "select count(*) from SESSIONACTIVE"), 0);
		// The archived session ends at the last heartbeat, not at the moment FermeurDeSession
		// runs.
		assertEquals(arret, Base.valeur(fb, "select fin from SESSION where code=7 and codeutilisateur=2"), 0);
		// 120 s at 0.1 per second gives 12 for the whole session.
		assertEquals(12, Base.valeur(fb, "select montant from SESSION where code=7"), 0.0001);
		// Only the 6.0 not yet written is taken from the credit: 494 - 6 = 488, the same as 500 -
		// 12.
		assertEquals(488, Base.valeur(fb, "select montant from CONSOMMATION where codeutilisateur=2"), 0.0001);
		// The 60 s not yet counted are added: 160 + 60 = 220.
		assertEquals(220, Base.valeur(fb, "select tempsconso from CONSOMMATION where codeutilisateur=2"), 0);
		ResultSet rs = fb.queryTable("select * from EVENEMENT");
		rs.next();
		String date = ReseauServeur.df.format(new Date(arret));
		assertEquals(date, rs.getString("dateevenement"));
		// The event is signed from the same fields that createEvent receives, with the date of the
		// stop.
		assertEquals(Evenement.getSignature(-1, 3, -1, date, "arret anormal du serveur"), rs.getString("signature"));
		rs.close();
		// FermeurDeSession leaves the NORMAL flag as it found it.
		assertEquals(9, Base.valeur(fb, "select NORMAL from INFO"), 0);
	}

	@Test
	public void apresUnArretNormalRienNEstFerme() throws Exception {
		Factbase fb = Base.nouvelle();
		fb.con.createStatement().execute("insert into SESSIONACTIVE values (7, 2, 0, 'poste', 0)");
		// closeInfo records a normal stop, after which getBreakInfo answers -1.
		fb.closeInfo(new Date().getTime(), 2);
		assertEquals(-1, fb.getBreakInfo());
		new FermeurDeSession(fb, new Date()).run();
		// The active session stays open, and nothing is archived or logged.
		assertEquals(1, Base.valeur(fb, "select count(*) from SESSIONACTIVE"), 0);
		assertEquals(0, Base.valeur(fb, "select count(*) from SESSION"), 0);
		assertEquals(0, Base.valeur(fb, "select count(*) from EVENEMENT"), 0);
	}
}
