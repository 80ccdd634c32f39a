/*
 * Pixel filter that recolours pixels whose hue lies within epsilon of the source hue, keeping
 * alpha.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

import ludo.beti.KErab;

class TrukaFilter extends RGBImageFilter {
 
private TrukaAldaketa ta;

TrukaFilter(TrukaAldaketa t) {
	ta=t;
    canFilterIndexColorModel = true;
  }
  
public int filterRGB(int x,int y,int pix) { 
		float hsb[]=KErab.hsb(pix);
    // Hue distance wraps around the circle: hues 0.95 and 0.05 are 0.1 apart, not 0.9.
    float dist=Math.abs(hsb[0]-ta.src); dist=Math.min(dist,1-dist);
  	return pix&0xff000000 | (dist>ta.epsilon? pix:KErab.satbri(new Color(Color.HSBtoRGB(ta.dst,hsb[1],hsb[2])),ta.sat,ta.bri).getRGB())&0xffffff;
		}
	
}
