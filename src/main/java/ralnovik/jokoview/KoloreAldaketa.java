/*
 * Colour change that maps a pixel's intensity through a 256-entry table of colours sharing one hue
 * and saturation.
 */
package ralnovik.jokoview;

import java.awt.Image;
import java.awt.image.ImageFilter;

import ludo.beti.KErab;

public class KoloreAldaketa extends Aldaketa {
    private int retKol[] = new int[256];
    KoloreAldaketa(double mat, double sat, double zuri, double beltz){
        // Lightness runs from zuri at index 0 to 1-beltz at index 255; alpha bits are masked off.
        for(int i = 0; i < 256; i++) retKol[i] = KErab.koloreMSL(mat, sat, zuri+(1-zuri-beltz)*i/255).getRGB() & 0xffffff;
    }
    @Override
	public ImageFilter emanFilter(Image im){ return new KoloreFilter(this); }
    int zein(int i){ return retKol[i]; }
}
