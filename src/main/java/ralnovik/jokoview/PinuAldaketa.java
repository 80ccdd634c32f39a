/*
 * Changes an image by passing it to KErab.rot with 2 and the game's home.
 */
package ralnovik.jokoview;

import java.awt.Image;

import ludo.beti.KErab;

/** Irudia biratzen duen aldaketa */
public class PinuAldaketa extends Aldaketa {
	Image aldatu(Image im, Joko j) { return KErab.rot(im,2,j.txoko.etxe()); }
}
