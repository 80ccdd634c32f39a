/*
 * Filter for each pixel: it keeps the pixel's alpha byte and mixes its RGB with a colour taken
 * from its LeunAldaketa.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

import ludo.beti.KErab;

class LeunFilter extends RGBImageFilter {
	private LeunAldaketa la;
	LeunFilter(LeunAldaketa l) {
		la=l;
		canFilterIndexColorModel=true;
	}
	public int filterRGB(int x, int y, int rgb) {
		// The pixel's HSB is computed only when prop is negative.
		float[] fhsb=la.prop<0?KErab.hsb(rgb):null;
		return (rgb&(255<<24))|(la.prop>0 ? KErab.nahastu(la.kol.getRGB(),rgb&0xffffff,la.prop):KErab.nahastu(Color.getHSBColor(la.fkol[0],la.fkol[1]*(1-fhsb[2]),la.fkol[2]+fhsb[2]*(1-la.fkol[2])).getRGB(),rgb&0xffffff,-la.prop));
	}
}
