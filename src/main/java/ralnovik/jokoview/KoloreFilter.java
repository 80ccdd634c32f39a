/*
 * Recolours each pixel by looking up its lowest byte in the table and keeping its alpha byte.
 */
package ralnovik.jokoview;

import java.awt.image.RGBImageFilter;

class KoloreFilter extends RGBImageFilter {
    private KoloreAldaketa ka;
    KoloreFilter(KoloreAldaketa k){
        ka = k;
        canFilterIndexColorModel = false;
    }
    @Override
	public int filterRGB(int x, int y, int pix){
        return (pix & (~0xffffff)) | ka.zein(pix&0xff);
    }
}
