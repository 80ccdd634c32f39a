/*
 * Aldaketa whose filter is an AtzeFilter built from this object, its colour and the image height,
 * which AWT reports as -1 until known.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageFilter;

public class AtzeAldaketa extends Aldaketa {
	double diam;
	double lodi;
	boolean kanpora;
	Color kol;
	public AtzeAldaketa(double d, double l, boolean k, Color c) {
		diam = d;
		lodi = l;
		kanpora = k;
		kol = c;
	}
	@Override
	public ImageFilter emanFilter(Image im) {
		return new AtzeFilter(this, kol, im.getHeight(null));
	}
}
