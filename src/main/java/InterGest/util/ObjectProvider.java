package InterGest.util;

/**
 * Fournit un objet (une connexion) et le reprend apres usage.
 */
public interface ObjectProvider {
	public Object get() throws Exception;
	public void release(Object o);
}
