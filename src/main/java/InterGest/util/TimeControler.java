package InterGest.util;

/**
 * Prevenu d'un saut de l'horloge, de temps millisecondes.
 */
public interface TimeControler {
	public void takeSaut(long temps);
}
