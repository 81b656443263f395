package InterGest.util;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Ce qu'il faut pour se connecter a la base : url, login, mot de passe et pilote.
 */
public class DataDescriptor implements Serializable {
	public String url;
	public String login;
	public String passWord;
	public String driver;

	public DataDescriptor(String url, String login, String passWord, String driver) {
		this.url = url;
		this.login = login;
		this.passWord = passWord;
		this.driver = driver;
	}

	public Connection getConnection() throws Exception {
		Class.forName(driver);
		return DriverManager.getConnection(url, login, passWord);
	}
}
