/*
 * Draws a thin bar whose filled part shows how much of the current turn's time is left. It is
 * visible only when the limit has a per-turn time.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import ludo.beti.KErab;

class ErlojuTx extends Erloju {

ErlojuTx(MahaiIkus m) { super(m); altu=9; }

public boolean isVisible() {
	if(super.isVisible() && krono.limit.timeTurn>0) return true;
	return false;
	}

public Dimension getPreferredSize() {
	return new Dimension(300,altu);
	}

public Dimension getMinimumSize() {
	return new Dimension(100,altu);
	}

public void paint(Graphics g) {
	Dimension d=getSize();
	long r=krono.remainTurn;
	// Falls back to limit.timeTurn as the full length when timeThisTurn is zero.
	long t=krono.timeThisTurn==0?krono.limit.timeTurn:krono.timeThisTurn;
	Color kol=kolore();
	// bombilla apagada, margo bat marrazten dio
	int hh = Math.min(d.height,altu);
	// The empty track is always painted in kolEz, so the bar stays visible even before the chrono
	// has a colour.
	KErab.margoRect(g,0,(d.height-hh)/2,d.width,hh,kolEz,KErab.kol("lin"));
	if(kol!=null) {
   	// Example: r 15000 out of t 30000 on a 302-pixel-wide bar fills 150 pixels.
   	g.setColor(kol);
   	// txandan geratzen den denboraren zatia
   	g.fillRect(1,1+(d.height-hh)/2,(int)(r*(d.width-2)/t),hh-2);
   	}
	}
}
