package InterGest.util;

/**
 * Passe chaque demande de cle au fournisseur donne (le client, qui la demande au serveur).
 */
public class LocalKeyProvider implements KeyProvider {
	private KeyProvider provider;

	public LocalKeyProvider(KeyProvider kp) {
		provider = kp;
	}

	public long getNext(String table, String cle, int inc) throws Exception {
		return provider.getNext(table, cle, inc);
	}

	public boolean checkKey(String table, String cle, long key) throws Exception {
		return provider.checkKey(table, cle, key);
	}
}
