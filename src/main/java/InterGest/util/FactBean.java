package InterGest.util;

/**
 * Etat partage du poste : le statut de l'utilisateur connecte.
 */
public class FactBean {
	private static FactBean bean = new FactBean();
	private int userStatus = -1;

	public static FactBean getFactBean() {
		return bean;
	}

	public void setUserStatus(int status) {
		userStatus = status;
	}
}
