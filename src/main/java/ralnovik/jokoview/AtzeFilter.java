/*
 * Fades pixels across a ring around the image centre toward a background colour (grey when none is
 * given) and makes pixels on the ring's far side transparent, using radii fixed once in the
 * constructor.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

import ludo.beti.KErab;

// Erradioa kalkulatu eta barrura eta kanporako mugak aurretik gordetzen ditugu.
@SuppressWarnings("serial")
class AtzeFilter extends RGBImageFilter {
	private AtzeAldaketa ea;
	private int atzean= 0;
	private double erdi= 0, mugabarru= 0, mugakanpo= 0, ertza= 0;
	
	AtzeFilter(AtzeAldaketa ald, Color atz, int altu) {
		ea= ald;
		erdi= (altu - 1) / 2.0;
		atzean= (atz == null ? 0x808080 : atz.getRGB()) & 0xFFFFFF;
		// Radii scale with the half-height: altu 101, diam 0.8 and lodi 0.2 give 35 and 45.
		mugabarru= (ea.diam - ea.lodi / 2.0) * erdi;
		mugakanpo= (ea.diam + ea.lodi / 2.0) * erdi;
		ertza= mugakanpo - mugabarru;
	}
	
	public int filterRGB(int x, int y, int pix) {
		int b= pix & 0xFFFFFF;
		boolean trans= false;
		// Negative coordinates come from colour-model filtering and pass through unchanged.
		if (x >= 0 && y >= 0) {
			double d= KErab.dist(erdi, erdi, x, y), propor;
			if ((ea.kanpora ? d > mugabarru : d < mugakanpo))
				if ((trans= (propor= (ea.kanpora ? mugakanpo - d : d
															- mugabarru) / ertza) < 0))
					;
				else
					b= KErab.nahastu(b, atzean, propor);
		}
		return (trans ? 0 : pix) & 0xFF000000 | b;
	}
}
