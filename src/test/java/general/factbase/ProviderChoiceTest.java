package general.factbase;

import static org.junit.Assert.assertEquals;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import org.junit.Test;

/**
 * Deux fournisseurs a la meme adresse : le compteur ne sait lequel facturer tant que
 * l'utilisateur ne l'a pas choisi dans ProviderChoiceFrame.
 */
public class ProviderChoiceTest {

	@Test
	public void choisirUnProviderLanceLaFacturation() throws Exception {
		Factbase fb = Base.nouvelle();
		fb.con.createStatement().execute("insert into PROVIDER values (2, 1, 'autre', '1111', '', '', '127.0.0.1')");
		PersonnalCounter pc = new PersonnalCounter(Base.DD.url, Base.DD.login, Base.DD.passWord, Base.DD.driver);
		Thread.sleep(4000);
		assertEquals(0, Base.valeur(fb, "select count(*) from SESSIONACTIVE"), 0);

		Ecran.choisir(pc.appliFrame.getMenuBar(), "Choisir un provider...");
		ProviderChoiceFrame pcf = Ecran.attendre(ProviderChoiceFrame.class, null);
		List grille = (List) pcf.gridControl1.getComponent(1);
		assertEquals(2, grille.getItemCount());
		int ligne = grille.getItem(0).startsWith("1 ") ? 0 : 1;
		grille.select(ligne);
		for (ItemListener il : grille.getItemListeners())
			il.itemStateChanged(new ItemEvent(grille, ItemEvent.ITEM_STATE_CHANGED, ligne, ItemEvent.SELECTED));
		Ecran.appuyer(pcf, "Valider");

		// le fournisseur 1 (groupe 2) : le compte du compteur et le client
		Base.attendre(fb, "select count(*) from SESSIONACTIVE", 2);
		assertEquals(1, Base.valeur(fb, "select count(*) from SESSIONACTIVE where codeutilisateur=2"), 0);
		pc.connectionModify(new Date(), false);
		assertEquals(0, Base.valeur(fb, "select count(*) from SESSIONACTIVE"), 0);
	}
}
