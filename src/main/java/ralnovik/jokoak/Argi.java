/*
 * Stores a position, two double arrays and a colour split into red, green and blue.
 */
package ralnovik.jokoak;

import java.awt.Color;

class Argi {
	  double x,y,d[],p[];
	  int rgb[];
	  public Argi(Color k, double xx, double yy, double dd[], double pp[]) {
	    x = xx; y = yy; d = dd; p = pp;
	    rgb = new int[] {k.getRed(), k.getGreen(), k.getBlue()};
	  }
}
