package general.factbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import InterGest.util.Crypteur;

import java.sql.ResultSet;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Le compteur personnel tel que son main le demarre, avec le fournisseur 127.0.0.1 de la base
 * (stubs/bin/ping en tete du PATH).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PersonnalCounterTest {
	static Factbase fb;
	static PersonnalCounter pc;

	@BeforeClass
	public static void demarrer() throws Exception {
		fb = Base.nouvelle();
		pc = new PersonnalCounter(Base.DD.url, Base.DD.login, Base.DD.passWord, Base.DD.driver);
	}

	@AfterClass
	@SuppressWarnings("removal")
	public static void arreter() {
		System.setSecurityManager(null);
	}

	@Test
	public void a_demarreAvecSonMenu() {
		assertTrue(pc.appliFrame.isVisible());
		assertEquals("Navigation", pc.appliFrame.getMenuBar().getMenu(0).getLabel());
		assertNotNull(Ecran.item(pc.appliFrame.getMenuBar(), "Choisir un provider..."));
		assertNotNull(Ecran.item(pc.appliFrame.getMenuBar(), "Quitter"));
	}

	@Test
	public void b_factureLaConnexionPuisFerme() throws Exception {
		// le ping repond : une session pour le compte du compteur, une pour le client du groupe
		Base.attendre(fb, "select count(*) from SESSIONACTIVE", 2);
		for (int i = 0; i < 100 && Base.valeur(fb, "select montant from CONSOMMATION where codeutilisateur=2") == 500; i++)
			Thread.sleep(100);
		Thread.sleep(1500);
		pc.connectionModify(new Date(), false);

		assertEquals(0, Base.valeur(fb, "select count(*) from SESSIONACTIVE"), 0);
		assertEquals(2, Base.valeur(fb, "select count(*) from SESSION"), 0);
		double duree = Base.valeur(fb, "select (fin-debut)/1000 from SESSION where codeutilisateur=2");
		double credit = Base.valeur(fb, "select montant from CONSOMMATION where codeutilisateur=2");
		assertTrue(duree >= 2);
		// 0.1 la seconde : le credit a baisse du temps facture, a une demi-seconde pres
		assertEquals(500 - 0.1 * duree, credit, 0.06);
		assertEquals(Math.floor(duree), Base.valeur(fb, "select tempsconso from CONSOMMATION where codeutilisateur=2"), 1);
		assertEquals(10000 - 0.1 * duree, Base.valeur(fb, "select montant from CONSOMMATION where codeutilisateur=1"), 0.06);
	}

	@Test
	public void bb_reconnecterNeFactureQueLaNouvelleConnexion() throws Exception {
		Thread.sleep(1000);
		String conso = " from CONSOMMATION where codeutilisateur=2";
		double avant = Base.valeur(fb, "select montant" + conso);
		double tempsAvant = Base.valeur(fb, "select tempsconso" + conso);
		pc.connectionModify(new Date(), true);
		Thread.sleep(2500);
		// la perte est datee d'avant les derniers rafraichissements du ControlThread
		pc.connectionModify(new Date(System.currentTimeMillis() - 1000), false);

		String derniere = " from SESSION where codeutilisateur=2 order by code desc limit 1";
		double montant = Base.valeur(fb, "select montant" + derniere);
		double duree = Base.valeur(fb, "select (fin-debut)/1000" + derniere);
		assertEquals(0.1 * duree, montant, 0.001);
		assertEquals(avant - montant, Base.valeur(fb, "select montant" + conso), 0.001);
		assertEquals(tempsAvant + Math.floor(duree), Base.valeur(fb, "select tempsconso" + conso), 0);
	}

	@Test
	public void bc_changerLeMotDePasse() throws Exception {
		// les blancs autour sont ignores, comme a la connexion
		pc.changePassword(" manager ", " secret ");
		ResultSet rs = fb.getUser(1);
		rs.next();
		assertEquals(Crypteur.digest("secret"), rs.getString("password"));
		rs.close();
	}

	@Test
	public void c_quitterDemandeConfirmation() throws Exception {
		Ecran.interdireSortie();
		Ecran.choisir(pc.appliFrame.getMenuBar(), "Quitter");
		Ecran.repondre("Avertissement!", "Non");
		Thread.sleep(500);
		assertEquals(0, Ecran.sorties);
		assertTrue(pc.appliFrame.isVisible());

		Ecran.choisir(pc.appliFrame.getMenuBar(), "Quitter");
		Ecran.repondre("Avertissement!", "Oui");
		for (int i = 0; i < 50 && Ecran.sorties == 0; i++)
			Thread.sleep(100);
		assertEquals(1, Ecran.sorties);
		// la sortie refusee ici laisse ExitListener continuer vers l'arret du serveur : on dit non
		Ecran.repondre("Avertissement!", "Non");
		assertFalse(Ecran.sorties > 1);
	}
}
