/*
 * Loads database connection settings from config.properties in the working directory and turns
 * them into a DataDescriptor. Call readParams first, then isValid before getDataDescriptor:
 * isValid only checks that url, driver and login are present.
 */
package InterGest.securite;

import InterGest.util.DataDescriptor;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Parametres de connexion lus dans config.properties du repertoire courant.
 */
public class ConfigParam {
	public static final String FICHIER = "config.properties";
	private Properties params = new Properties();

	public static ConfigParam readParams() throws Exception {
		ConfigParam cp = new ConfigParam();
		FileInputStream in = new FileInputStream(FICHIER);
		try {
			cp.params.load(in);
		} finally {
			in.close();
		}
		return cp;
	}

	public boolean isValid() {
		return params.getProperty("url") != null && params.getProperty("driver") != null
				&& params.getProperty("login") != null;
	}

	public DataDescriptor getDataDescriptor() {
		// A missing password becomes an empty string, while an absent url, login or driver stays
		// null.
		return new DataDescriptor(params.getProperty("url"), params.getProperty("login"),
				params.getProperty("password", ""), params.getProperty("driver"));
	}
}
