package InterGest.util;

/**
 * Ce que la fenetre de connexion demande au client.
 */
public interface PasswordControler {
	public void verify(String login, String password) throws Exception;
	public void cancel();
	public void changePassword(String lastPassword, String newPassword) throws Exception;
	public void closeSession() throws Exception;
	public void stopClient() throws Exception;
}
