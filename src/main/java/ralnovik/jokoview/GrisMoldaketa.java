/*
 * Builds a grey Moldaketa: a zero-saturation base colour whose brightness, 0.65 at zuri = beltz =
 * 0, rises with zuri and falls with beltz, plus three KoloreAldaketa layers weighted by both.
 */
package ralnovik.jokoview;

import java.awt.Color;

@SuppressWarnings("serial")
class GrisMoldaketa extends Moldaketa {
	public GrisMoldaketa(double zuri, double beltz) {
		kol= Color.getHSBColor(0, 0, (float) (0.65 - beltz * 0.65 + zuri * 0.35));
		ald= new Aldaketa[] { new KoloreAldaketa(0.40, 0.15, zuri, beltz),
							  new KoloreAldaketa(0.00, 0.60, zuri * 0.7, beltz),
							  new KoloreAldaketa(0.00, 0.25 + 0.3 * zuri - 0.3 * beltz, zuri, beltz * 1.3)
							};
	}
}
