/*
 * Filter for each pixel: pixels within epsilon of the src colour are moved toward dst, and the
 * rest are left as they are.
 */
package ralnovik.jokoview;

import java.awt.image.RGBImageFilter;

import ludo.beti.KErab;

class RGBFilter extends RGBImageFilter {
	private RGBAldaketa rgba;
	RGBFilter(RGBAldaketa a) {
		rgba=a;
		canFilterIndexColorModel=true;
	}
	public int filterRGB(int x, int y, int rgb) {
		double dist=KErab.distRGB(rgba.src,rgb);
		// Pixels that are changed get full alpha, and the mix weight is dist/epsilon.
		return dist>rgba.epsilon? rgb: (255<<24)|KErab.nahastu(rgb,rgba.dst,dist/rgba.epsilon);
	}
}
