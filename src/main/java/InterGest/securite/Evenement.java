package InterGest.securite;

import InterGest.util.Crypteur;

/**
 * Signature d'un evenement du journal : l'empreinte de ses champs.
 */
public class Evenement {
	public static String getSignature(int codeSession, int codeOperation, int codeTuple, String date,
			String description) throws Exception {
		return Crypteur.digest(codeSession + "|" + codeOperation + "|" + codeTuple + "|" + date + "|" + description);
	}
}
