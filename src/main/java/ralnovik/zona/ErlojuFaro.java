/*
 * Draws a small round lamp that flashes while a local chrono runs. The flashes get closer together
 * as remaining time drops, and the colour moves from khasi toward kbuka.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import ludo.beti.KErab;

class ErlojuFaro extends Erloju {
static private Color katze=KErab.kol("atze0");
static private Color khasi=KErab.kol("atze2");
static private Color kbuka=KErab.kol("adiadi");
private double inc;
static private long tik=100;
static private int diam=16;

ErlojuFaro(MahaiIkus m) { super(m); }

public Dimension getPreferredSize() {
	return new Dimension(diam,diam);
	}

public boolean isVisible() {
	if(super.isVisible()
			&& krono.limit.timeStart+krono.limit.timeAdd>0)
		return true;
	return false;
	}

public void paint(Graphics g) {
   if(krono==null || !krono.running || !krono.isLocal()) return;
   long betahasi=krono.limit.timeStart;
   // Example: timeStart 10000 gives frechasi 1000 and, with tik 100, inc = 1400000/18600 ≈ 75.3.
   long frechasi=Math.round(Math.sqrt(betahasi)*10);
   long r = krono.remainTotal;
   inc = (frechasi*frechasi+4*frechasi*tik)/(2.0*betahasi-4*tik-frechasi);
   // Inverts tx's formula for r and rounds, giving the flash step at or just above the remaining
   // time; with r 5000 this gives zx 9.
   int zx = (int)Math.round((Math.sqrt(16*tik*tik+inc*inc+8*inc*(r-tik))-4*tik)/(2.0*inc));
   double tx=2*tik*(zx+1)+zx*(zx+1)*inc/2;
   // Lit only within one tik after a step boundary; for r 5000, tx is about 5387, so the lamp
   // stays dark.
   if(tx-r>tik) {
   	return;
   	}
   // The blend fraction grows with zx, so the colour moves toward kbuka the more time is left.
   Color kol=KErab.nahastu(khasi,kbuka,zx*inc/frechasi);
   Dimension d=getSize(); int di = Math.min(d.height,Math.min(d.width,diam));
   KErab.drawPunto(g,d.width/2.0,d.height/2.0,di/2.0-1,kol,katze); 
   }
}
