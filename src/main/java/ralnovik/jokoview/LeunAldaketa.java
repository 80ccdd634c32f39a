/*
 * Keeps a colour, its HSB values and a proportion, and gives out a LeunFilter that reads them for
 * each pixel.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageFilter;

import ludo.beti.KErab;

class LeunAldaketa extends Aldaketa {
	double prop;
	Color kol;
	float[] fkol;
	LeunAldaketa(Color k, double p) { kol=k; prop=p; fkol=KErab.hsb(kol.getRGB()); }
	public ImageFilter emanFilter(Image im) { return new LeunFilter(this); }
}
