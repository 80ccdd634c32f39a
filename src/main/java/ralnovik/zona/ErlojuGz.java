/*
 * Shows a chrono's total remaining time as text on a coloured bar. When kontuz holds, the text
 * switches to seconds with blinking arrows and the component asks for 100 more pixels of width.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import ludo.beti.KErab;

class ErlojuGz extends Erloju {

ErlojuGz(MahaiIkus m) { super(m);
	altu=18;
	}

/**
 * Warning mode needs a local running chrono with under 20500 left, and a lehia whose
 * bald.azal.zorteDuen is false.
 */
private boolean kontuz() {
	if(krono!=null
			&& mahai.lehia!=null
			&& !mahai.lehia.bald.azal.zorteDuen
			&& krono.isLocal() && krono.running
			&& krono.remainTotal<20500)
		return true;
	return false;
	}

public Dimension getPreferredSize() {
	return new Dimension(50+(kontuz()?100:0),altu);
	}

public Dimension getMinimumSize() {
	return new Dimension(40+(kontuz()?100:0),altu);
	}

public void paint(Graphics g) {
   Dimension d=getSize();
   Color kol=kolore();
   // bombilla apagada, margo bat marrazten dio
   int hh = Math.min(d.height,altu);
   KErab.margoRect(g,0,(d.height-hh)/2,d.width,hh,kol,KErab.kol("lin"));
   boolean ast=false;
   // Blinks once per period below 10000, twice below 10000 and four times below 5000; ast is true
   // in the first half of each period. Example: 7300 left gives frq 2, and 14600 % 1000 = 600, so
   // no arrows.
   if(kontuz()) { long frq=krono.remainTotal<5000?4:krono.remainTotal<10000?2:1;
      ast=(krono.remainTotal*frq)%1000<500;
      }
   // Nothing is written when kolore() is null.
   if(kol!=null) KErab.etik(g,new Point(d.width/2,d.height/2),
       hh*2/3,kontuz()?
            ((ast?">>>>>>>> ":"")+krono.secs()+(ast?" <<<<<<<<":""))
            :krono.mmss(),KErab.kol("ttit"),null,true);
   }

public boolean isVisible() {
	if(super.isVisible() && krono.limit.timeStart+krono.limit.timeAdd>0) return true;
	return false;
	}
}
