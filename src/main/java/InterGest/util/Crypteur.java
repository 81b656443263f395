package InterGest.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Empreinte SHA-1 des mots de passe, rendue sous forme de chaine comme elle est stockee.
 */
public class Crypteur {
	public static String digest(String password) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA");
		byte[] digest = md.digest(password.getBytes(StandardCharsets.UTF_8));
		return new String(digest, StandardCharsets.UTF_8);
	}
}
