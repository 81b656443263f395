/*
 * A menu bar that also carries the logged-in user's code, status, consumption and regime, so one
 * object gives both the menu and the user data.
 */
package InterGest.util;

import general.factbase.Consommation;
import general.factbase.Regime;

import java.awt.MenuBar;

/**
 * Barre de menu d'un utilisateur, avec son code, son statut, sa consommation et son regime.
 */
public class SerializableMenuBar extends MenuBar {
	private Regime userRegime;
	private int userStatut;
	private int userCode;
	private Consommation userConso;

	public void setUserRegime(Regime r) {
		userRegime = r;
	}

	public Regime getUserRegime() {
		return userRegime;
	}

	public void setUserStatut(int statut) {
		userStatut = statut;
	}

	public int getUserStatut() {
		return userStatut;
	}

	public void setUserCode(long code) {
		// The long code is narrowed to int, so a value outside the int range wraps.
		userCode = (int) code;
	}

	public int getUserCode() {
		return userCode;
	}

	public void setUserConso(Consommation conso) {
		userConso = conso;
	}

	public Consommation getUserConso() {
		return userConso;
	}
}
