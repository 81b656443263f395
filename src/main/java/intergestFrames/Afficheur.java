package intergestFrames;

import java.awt.Frame;

/**
 * Une application du menu qui sait donner la fenetre a imprimer.
 */
public interface Afficheur {
	public Frame getFrame();
}
