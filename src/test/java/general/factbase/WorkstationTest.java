/*
 * Drives a workstation started by ReseauClient.main against a ReseauServeur listening on a free
 * local UDP port, over one shared test base. The tests run in name order and depend on each other:
 * the connection, the password change, the menu commands and the exhausted credit all act on the
 * same FactClient and on user 2's consumption row. The helpers connecter and quitter wait on
 * database rows rather than on fixed delays, so each test begins with no session of the client
 * open. The setup rows give refusals to check, key clashes and a menu item for a modal tool.
 */
package general.factbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import InterGest.securite.ReseauClient;
import InterGest.securite.ReseauServeur;
import InterGest.util.Closable;
import InterGest.util.Crypteur;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Un poste demarre par ReseauClient.main, face au serveur (stand-in) sur un port de la boucle locale.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkstationTest {
	/**
	 * Shared by all the ordered tests; each test relies on the state the previous one left.
	 */
	static Factbase fb;
	static FactClient fc;

	@BeforeClass
	public static void demarrer() throws Exception {
		fb = Base.nouvelle();
		Statement st = fb.con.createStatement();
		// An archived session with code 40, so new session keys must pass it.
		st.execute("insert into SESSION values (40, 0, 0, 1, 0, 1, 0)");
		// User 5 already has an active session, on another workstation, which makes "occupe"
		// refused.
		st.execute("insert into SESSIONACTIVE values (45, 5, 0, 'ailleurs', 0)");
		// The three accounts copy the client's password, so only their other columns and their
		// consumption rows explain the different refusals.
		st.execute("insert into UTILISATEUR select 3, 'suspendu', password, '', '', '', '', 7, '', 2 from UTILISATEUR where code=2");
		st.execute("insert into UTILISATEUR select 4, 'epuise', password, '', '', '', '', 6, '', 2 from UTILISATEUR where code=2");
		st.execute("insert into UTILISATEUR select 5, 'occupe', password, '', '', '', '', 6, '', 2 from UTILISATEUR where code=2");
		// User 4 has a credit of 0, which gives "epuise"; users 3 and 5 have 100 each.
		st.execute("insert into CONSOMMATION values (3, 1, 100, 0, 'a'), (4, 1, 0, 0, 'a'), (5, 1, 100, 0, 'a')");
		// Registers this machine as workstation 7, which d_quitterArchiveLaSession expects in the
		// archived session.
		st.execute("insert into POSTE values (7, '" + InetAddress.getLocalHost().getHostName() + "')");
		// The menu item "Outil" launches an operation named by the class OutilModal, which
		// f_commandeDuMenuPuisFermer opens by that name.
		st.execute("insert into OPERATION values (2, 'Outil', 0, 0, '" + OutilModal.class.getName() + "', 0)");
		st.execute("insert into MENU values (4, 'Outil', 2, 2)");
		st.execute("insert into DROIT values (2, 2)");
		// Opening a socket on port 0 yields a free port, which is freed again for the server to
		// bind.
		DatagramSocket libre = new DatagramSocket(0);
		int port = libre.getLocalPort();
		libre.close();
		new Thread(new ReseauServeur(port, Base.DD, fb)).start();
		// Set before the client starts, so that its periodic writes happen often enough for the
		// sleeps of 2.5 s to see them.
		FactClient.updateTime = 1000;
		ReseauClient.main(new String[] {"localhost", Integer.toString(port)});
		fc = FactClient.getClient();
	}

	/**
	 * Waits for the client's own active session, ignoring the one of user 5 on the workstation
	 * "ailleurs".
	 */
	static void connecter(String login, String password) throws Exception {
		Ecran.connecter(fc.appliFrame, login, password);
		Base.attendre(fb, "select count(*) from SESSIONACTIVE where poste<>'ailleurs'", 1);
		// le thread de controle tourne des qu'il affiche le temps
		for (int i = 0; i < 50 && "00:00:00".equals(fc.appliFrame.duree.getText()); i++)
			Thread.sleep(100);
	}

	/**
	 * Waits for one more archived session, then lets the client return to its login mask.
	 */
	static void quitter() throws Exception {
		double sessions = Base.valeur(fb, "select count(*) from SESSION");
		Ecran.choisir(fc.appliFrame.getMenuBar(), "Quitter la session");
		Base.attendre(fb, "select count(*) from SESSION", sessions + 1);
		Thread.sleep(500);
	}

	@Test
	public void a_demarreAvecLeMasqueEtLaPub() {
		assertEquals(Base.DD.url, FactClient.getDataDescriptor().url);
		assertTrue(fc.appliFrame.isVisible());
		assertTrue(Ecran.bouton(fc.appliFrame, "OK").isVisible());
		assertTrue(fc.appliFrame.advertiser1.getParent() == fc.appliFrame);
	}

	@Test
	public void b_refusAffiches() throws Exception {
		// A wrong password shows a "Refus" window instead of throwing.
		Ecran.connecter(fc.appliFrame, "client", "mauvais");
		Frame refus = Ecran.attendre(Frame.class, "Refus");
		assertEquals("parametres incorrects", Ecran.texte(refus));
		refus.dispose();
		String[][] cas = {{"suspendu", "utilisateur suspendu"}, {"occupe", "Session deja ouverte sous votre compte"},
				{"epuise", "credit epuise"}};
		// fc.verify throws directly, so each refusal message can be read from the exception.
		for (String[] c : cas) {
			try {
				fc.verify(c[0], "client");
				fail(c[0]);
			} catch (FactException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
		// None of the refused logins sets a user code, so it stays at -1.
		assertEquals(-1, FactClient.getUserCode());
	}

	@Test
	public void c_connexionFactureEtSuitLesRecharges() throws Exception {
		connecter("client", "client");
		// SESSION (40) et SESSIONACTIVE (45) avancent tous deux ; la session prend le plus grand
		assertEquals(46, Base.valeur(fb, "select code from SESSIONACTIVE where codeutilisateur=2"), 0);
		assertEquals(2, FactClient.getUserCode());
		assertNotNull(Ecran.item(fc.appliFrame.getMenuBar(), "Horloge"));
		assertNotNull(Ecran.attendre(NotificationFrame.class, null));
		Thread.sleep(2500);
		assertFalse("00:00:00".equals(fc.appliFrame.duree.getText()));
		// The display shows the credit as a whole number, while the stored value lies just below
		// 500.
		assertEquals("499", fc.appliFrame.textMontant.getText());
		double ecrit = Base.valeur(fb, "select montant from CONSOMMATION where codeutilisateur=2");
		assertTrue(ecrit < 500 && ecrit > 499);

		// une recharge faite ailleurs pendant la session est reprise a l'ecriture suivante
		fb.con.createStatement().execute("update CONSOMMATION set montant=montant+1000 where codeutilisateur=2");
		Thread.sleep(2500);
		// The recharge of 1000 appears on top of the credit already billed.
		assertEquals("1499", fc.appliFrame.textMontant.getText());
		ecrit = Base.valeur(fb, "select montant from CONSOMMATION where codeutilisateur=2");
		assertTrue(ecrit < 1500 && ecrit > 1499);
	}

	@Test
	public void d_quitterArchiveLaSession() throws Exception {
		double credit = Base.valeur(fb, "select montant from CONSOMMATION where codeutilisateur=2");
		Ecran.choisir(fc.appliFrame.getMenuBar(), "Quitter la session");
		// Either farewell message is accepted.
		Frame merci = Ecran.attendre(Frame.class, "Message");
		String texte = Ecran.texte(merci);
		assertTrue(texte, texte.startsWith("Merci de votre visite") || texte.startsWith("Pensez a recharger"));
		Base.attendre(fb, "select count(*) from SESSIONACTIVE where codeutilisateur=2", 0);
		// Session 46 moves from SESSIONACTIVE to SESSION.
		Base.attendre(fb, "select count(*) from SESSION where code=46 and codeutilisateur=2", 1);
		double montant = Base.valeur(fb, "select montant from SESSION where code=46");
		assertTrue(montant > 0);
		assertEquals(7, Base.valeur(fb, "select poste from SESSION where code=46"), 0);
		assertTrue(Base.valeur(fb, "select montant from CONSOMMATION where codeutilisateur=2") < credit);
		Thread.sleep(500);
		// The login mask is back and usable for the next test.
		assertTrue(Ecran.bouton(fc.appliFrame, "OK").isVisible());
		assertTrue(Ecran.bouton(fc.appliFrame, "OK").isEnabled());
	}

	@Test
	public void e_changerLeMotDePasse() throws Exception {
		connecter("client", "client");
		Ecran.choisir(fc.appliFrame.getMenuBar(), "Changer le mot de passe");
		InterGest.util.PasswordModifier pm = Ecran.attendre(InterGest.util.PasswordModifier.class, null);
		// A wrong old password is refused in a window, and the password is left unchanged.
		Ecran.connecter(pm, "faux", "nouveau");
		Frame refus = Ecran.attendre(Frame.class, "Refus");
		assertEquals("l'ancien mot de passe n'est pas correct", Ecran.texte(refus));
		refus.dispose();
		// les blancs autour sont ignores, comme a la connexion
		Ecran.connecter(pm, "client", " nouveau ");
		java.sql.ResultSet rs = fb.getUser(2);
		rs.next();
		assertEquals(Crypteur.digest("nouveau"), rs.getString("password"));
		rs.close();
		// After logging out, the old password must be refused and the new one accepted.
		quitter();
		try {
			fc.verify("client", "client");
			fail();
		} catch (FactException e) {
			assertEquals("parametres incorrects", e.getMessage());
		}
		connecter("client", "nouveau");
		quitter();
	}

	@Test
	public void f_commandeDuMenuPuisFermer() throws Exception {
		connecter("client", "nouveau");
		// The "Horloge" command starts an external process, which the frame keeps in lastProcess.
		Ecran.choisir(fc.appliFrame.getMenuBar(), "Horloge");
		for (int i = 0; i < 50 && fc.appliFrame.lastProcess == null; i++)
			Thread.sleep(100);
		Process p = (Process) fc.appliFrame.lastProcess;
		Thread.sleep(500);
		assertTrue(p.isAlive());
		// "Fermer" ends that process and clears lastProcess.
		Ecran.choisir(fc.appliFrame.getMenuBar(), "Fermer");
		assertTrue(p.waitFor(5, java.util.concurrent.TimeUnit.SECONDS) || !p.isAlive());
		assertNull(fc.appliFrame.lastProcess);

		// un outil modal ferme par Fermer se rouvre par son item
		Ecran.choisir(fc.appliFrame.getMenuBar(), "Outil");
		// This time lastProcess holds the OutilModal instance created from the operation's class
		// name.
		for (int i = 0; i < 50 && !(fc.appliFrame.lastProcess instanceof OutilModal); i++)
			Thread.sleep(100);
		OutilModal outil = (OutilModal) fc.appliFrame.lastProcess;
		assertTrue(outil.isVisible());
		Ecran.choisir(fc.appliFrame.getMenuBar(), "Fermer");
		for (int i = 0; i < 50 && outil.isVisible(); i++)
			Thread.sleep(100);
		// The same instance is shown again, rather than a new one being created.
		Ecran.choisir(fc.appliFrame.getMenuBar(), "Outil");
		for (int i = 0; i < 50 && !outil.isVisible(); i++)
			Thread.sleep(100);
		assertTrue(outil.isVisible());
		Ecran.choisir(fc.appliFrame.getMenuBar(), "Fermer");
		quitter();
	}

	/** Un outil modal lance du menu par son nom de classe. */
	public static class OutilModal implements Closable {
		/**
		 * Volatile because the menu code sets it on one thread and the test polls it on another.
		 */
		private volatile boolean visible;

		public void close() {
			visible = false;
		}

		public boolean isModal() {
			return true;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean b) {
			visible = b;
		}
	}

	@Test
	public void g_sautDHorlogeSignale() throws Exception {
		ByteArrayOutputStream sortie = new ByteArrayOutputStream();
		PrintStream avant = System.out;
		System.setOut(new PrintStream(sortie, true));
		try {
			// takeSaut runs on its own thread so the test can wait for the "Message" window while
			// the call is in progress.
			Thread t = new Thread() {
				public void run() {
					fc.takeSaut(3600000);
				}
			};
			t.start();
			assertEquals("tentative de fraude enregistrée", Ecran.texte(Ecran.attendre(Frame.class, "Message")));
			t.join();
		} finally {
			System.setOut(avant);
		}
		// The client sends the jump to the server, which prints it with the value in milliseconds.
		assertTrue(sortie.toString().contains("saut d'horloge signale par un poste : 3600000 ms"));
	}

	@Test
	public void h_creditEpuiseFermeLaSession() throws Exception {
		// A credit of 0.3 lasts about 3 s at 0.1 per second, so the client closes the session by
		// itself.
		fb.con.createStatement().execute("update CONSOMMATION set montant=0.3 where codeutilisateur=2");
		double sessions = Base.valeur(fb, "select count(*) from SESSION");
		connecter("client", "nouveau");
		Base.attendre(fb, "select count(*) from SESSION", sessions + 1);
		assertEquals(0, Base.valeur(fb, "select count(*) from SESSIONACTIVE where codeutilisateur=2"), 0);
		// The billed time can take the credit to zero or below.
		assertTrue(Base.valeur(fb, "select montant from CONSOMMATION where codeutilisateur=2") <= 0);
	}
}
