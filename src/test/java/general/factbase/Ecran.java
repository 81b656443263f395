package general.factbase;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Permission;

/**
 * Ce que fait l'utilisateur a l'ecran : choisir un item de menu, repondre a un dialogue.
 */
class Ecran {

	/** Lance l'item de menu de ce libelle, sur le thread des evenements, sans attendre. */
	static void choisir(MenuBar mb, String libelle) {
		final MenuItem mi = item(mb, libelle);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				for (ActionListener al : mi.getActionListeners())
					al.actionPerformed(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand()));
			}
		});
	}

	static MenuItem item(MenuBar mb, String libelle) {
		for (int i = 0; i < mb.getMenuCount(); i++) {
			MenuItem mi = item(mb.getMenu(i), libelle);
			if (mi != null)
				return mi;
		}
		return null;
	}

	private static MenuItem item(Menu m, String libelle) {
		for (int i = 0; i < m.getItemCount(); i++) {
			MenuItem mi = m.getItem(i);
			if (libelle.equals(mi.getLabel()))
				return mi;
			MenuItem sous = mi instanceof Menu ? item((Menu) mi, libelle) : null;
			if (sous != null)
				return sous;
		}
		return null;
	}

	/** Attend une fenetre visible de cette classe (et de ce titre, s'il est donne). */
	static <T extends Window> T attendre(Class<T> classe, String titre) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (classe.isInstance(w) && w.isShowing() && (titre == null || titre.equals(titre(w))))
					return classe.cast(w);
			Thread.sleep(100);
		}
		throw new AssertionError("pas de fenetre " + classe.getSimpleName() + " " + titre);
	}

	private static String titre(Window w) {
		return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
	}

	/** Le texte du premier Label de la fenetre. */
	static String texte(Container c) {
		for (Component comp : c.getComponents())
			if (comp instanceof Label)
				return ((Label) comp).getText();
		return null;
	}

	/** Remplit les deux premiers champs (login, mot de passe) et appuie sur OK. */
	static void connecter(Container c, String login, String password) {
		java.util.List<TextField> champs = new java.util.ArrayList<TextField>();
		for (Component comp : c.getComponents())
			if (comp instanceof TextField)
				champs.add((TextField) comp);
		champs.get(0).setText(login);
		champs.get(1).setText(password);
		appuyer(c, "OK");
	}

	/** Appuie sur le bouton de ce libelle dans la fenetre. */
	static void appuyer(Container c, String libelle) {
		Button b = bouton(c, libelle);
		for (ActionListener al : b.getActionListeners())
			al.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, libelle));
	}

	static Button bouton(Container c, String libelle) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof Button && libelle.equals(((Button) comp).getLabel()))
				return (Button) comp;
			Button sous = comp instanceof Container ? bouton((Container) comp, libelle) : null;
			if (sous != null)
				return sous;
		}
		return null;
	}

	/** Repond au dialogue de ce titre par le bouton donne. */
	static void repondre(String titre, String bouton) throws Exception {
		appuyer(attendre(Dialog.class, titre), bouton);
	}

	/** Empeche System.exit et compte les appels. */
	static int sorties;

	@SuppressWarnings("removal")
	static void interdireSortie() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				sorties++;
				throw new SecurityException("sortie " + status);
			}
		});
	}
}
