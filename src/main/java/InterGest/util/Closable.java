package InterGest.util;

/**
 * Une application lancee du menu, que "Fermer" peut clore.
 */
public interface Closable {
	public void close();
	public boolean isModal();
	public boolean isVisible();
	public void setVisible(boolean b);
}
