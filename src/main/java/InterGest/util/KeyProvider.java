package InterGest.util;

/**
 * Fournit les cles des tables : la suivante d'une colonne, et si une cle est deja prise.
 */
public interface KeyProvider {
	public long getNext(String table, String cle, int inc) throws Exception;
	public boolean checkKey(String table, String cle, long key) throws Exception;
}
