/*
 * Image filter that gives every pixel the hue of one colour while keeping the pixel's own
 * saturation, brightness and alpha, then blends the result with that colour by prop through
 * KErab.nahastu.
 */
package ralnovik.bakar;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

import ludo.beti.KErab;

/** matiz handia.  kol honekin matizatuta gelditzen da */
class MatizFilter extends RGBImageFilter {

 float matiz; int kol; double prop;  
 public MatizFilter(String kol, double prop) {
   Color col = KErab.kol(kol);
   matiz = Color.RGBtoHSB(col.getRed(), col.getGreen(), col.getBlue(), null)[0];
   this.prop = prop; this.kol = col.getRGB(); canFilterIndexColorModel=true;
 }
 
 public int filterRGB(int x, int y, int pix) {
   Color col = new Color(pix);
   float[] f = Color.RGBtoHSB(col.getRed(), col.getGreen(), col.getBlue(), null);
   // The source alpha byte is kept, and the HSBtoRGB alpha is masked off before blending.
   return (pix & 0xFF000000) | KErab.nahastu(kol, Color.HSBtoRGB(matiz, f[1], f[2]) & 0xFFFFFF, prop);
 }
 
}
