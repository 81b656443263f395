/*
 * Tests Factbase's administration calls against a fresh in-memory base from Base.nouvelle:
 * accounts and groups, regimes, menu rights, invoices and payments, signed events, regime
 * switching and random announcements. Each test rebuilds the base, so no rows carry over from one
 * test to another. Results are checked through Factbase calls and through direct SQL via
 * Base.valeur.
 */
package general.factbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import InterGest.securite.Evenement;
import InterGest.util.Crypteur;
import InterGest.util.SerializableMenuBar;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * L'administration de la base par les appels publics de Factbase.
 */
public class AdministrationTest {

	@Test
	public void compteCreeAvecSonGroupeEtSaConsommation() throws Exception {
		Factbase fb = Base.nouvelle();
		int groupe = fb.createGroup("caissiers", "caisse du soir", 'c');
		// createUser receives the digest of the password while verify below gets the plain text,
		// so the login only succeeds if verify hashes before comparing.
		long code = fb.createUser("marie", Crypteur.digest("secret"), "Martin", "Marie", "", "", Utilisateur.ACTIF, "", groupe);
		fb.createUserGroup(code, groupe);
		fb.createRegGroup(1, groupe);
		fb.createConsommable(code, 1, 50, 0);

		SerializableMenuBar smb = fb.verify("marie", "secret");
		assertEquals(code, smb.getUserCode());
		// The credit read back is the 50 passed to createConsommable.
		assertEquals(50, smb.getUserConso().credit, 0);
		ResultSet rs = fb.getUsersOfGroup(groupe);
		assertTrue(rs.next());
		assertEquals(code, rs.getLong(1));
		rs.close();
		assertEquals(1, Base.valeur(fb, "select count(*) from REGIMEGROUP where codegroupe=" + groupe), 0);

		// modifyPassword also takes a digest; after it, only the new password logs in and the old
		// one gets "parametres incorrects".
		fb.modifyPassword(code, Crypteur.digest("autre"));
		assertEquals(code, fb.verify("marie", "autre").getUserCode());
		try {
			fb.verify("marie", "secret");
			fail();
		} catch (FactException e) {
			assertEquals("parametres incorrects", e.getMessage());
		}
	}

	@Test
	public void regimeCreeEtRelu() throws Exception {
		Factbase fb = Base.nouvelle();
		Regime nuit = new Regime(0, 30, 1, Regim.DERNIER, null);
		nuit.libelle = "nuit";
		nuit.description = "tarif de nuit";
		int code = fb.createRegime(nuit);
		assertTrue(code > 1);
		Regime relu = fb.getRegime(code);
		assertEquals(30, relu.getPuissance());
		assertEquals(1, relu.getTypeRegime());
		assertEquals(Regim.DERNIER, relu.getTypeTranche());
	}

	@Test
	public void droitSurUneOperationDonneLItemDeMenu() throws Exception {
		Factbase fb = Base.nouvelle();
		int operation = fb.createOperation("Calcul", 0, 0, "xcalc", 0);
		fb.createMenu("Calcul", 2, operation);
		fb.createDroit(2, operation);
		// The right granted with 2 makes Calcul appear in the menu of login client but not in that
		// of login system.
		assertNotNull(Ecran.item(fb.verify("client", "client"), "Calcul"));
		assertNull(Ecran.item(fb.verify("system", "manager"), "Calcul"));
	}

	@Test
	public void factureEtReglement() throws Exception {
		Factbase fb = Base.nouvelle();
		long facture = fb.createFacturable(2, 1, 'f', 1000L, 120.5, 'n', "janvier");
		long reglement = fb.createReglement(facture, 120.5, 'e', 2000L);
		// The invoice row is found under user 2 with the amount given, and the payment row points
		// back to the invoice code.
		assertEquals(120.5, Base.valeur(fb, "select montant from FACTURABLE where code=" + facture + " and codeutilisateur=2"), 0);
		assertEquals(facture, Base.valeur(fb, "select codefacturable from REGLEMENT where code=" + reglement), 0);
	}

	@Test
	public void evenementSigne() throws Exception {
		Factbase fb = Base.nouvelle();
		fb.createEvent(12, 3, 7, "2026-12-17 10:00:00.0", "connexion refusee");
		ResultSet rs = fb.queryTable("select * from EVENEMENT where codesession=12");
		assertTrue(rs.next());
		assertEquals("7", rs.getString("codetuple"));
		// The stored signature must equal Evenement.getSignature over the same five values, which
		// is the digest of them joined by '|'.
		assertEquals(Evenement.getSignature(12, 3, 7, "2026-12-17 10:00:00.0", "connexion refusee"), rs.getString("signature"));
		rs.close();
	}

	@Test
	public void basculeRemetLesTempsAZero() throws Exception {
		Factbase fb = Base.nouvelle();
		// Every row gets tempsconso 300, then user 1 moves to regime 2. As a result,
		// basculeRegime(1) zeroes user 2 but leaves user 1 at 300, and the general bascule then
		// zeroes user 1 too.
		fb.con.createStatement().execute("update CONSOMMATION set tempsconso=300");
		fb.con.createStatement().execute("update CONSOMMATION set coderegime=2 where codeutilisateur=1");
		fb.basculeRegime(1);
		assertEquals(0, fb.getUserConso(2).tempsConso);
		assertEquals(300, fb.getUserConso(1).tempsConso);
		fb.bascule();
		assertEquals(0, fb.getUserConso(1).tempsConso);
	}

	@Test
	public void pubTireeAuHasard() throws Exception {
		Factbase fb = Base.nouvelle();
		// Deleting announcement 1 leaves two texts; across 60 random draws both must appear and
		// nothing else.
		fb.con.createStatement().execute("delete from ANNONCE where code=1");
		Set<String> vues = new HashSet<String>();
		for (int i = 0; i < 60; i++)
			vues.add(fb.getPub());
		assertEquals(2, vues.size());
		assertTrue(vues.contains("merci"));
		assertTrue(vues.contains("Pensez a recharger votre credit."));
	}
}
