/*
 * Abstract canvas for one board piece that forwards mouse enter, exit, press and release to the
 * controller reached through tjoko.cont(), keyed by the subclass's gako(), and repaints after
 * each. The luz, marca and movida queries read highlight, mark and last-move state back from that
 * same controller, so subclasses can draw that state when they paint.
 */
package ralnovik.jokoview;

import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;
import org.torsaza.lw.event.LwMouseMotionEvent;
import org.torsaza.lw.event.LwMouseMotionListener;

/**
 * Mahai-tablero bateko pieza bat ordokatzen duen osagaia.
 */
public abstract class TPieza extends LwCanvas implements LwMouseListener, LwMouseMotionListener {
/**
 * Board view set in the constructor; every mouse handler and query goes through it.
 */
TJoko tjoko;

/**
 * 
 * @param tj  mahai-tableroaren ikuspegia
 */

public TPieza(TJoko tj) { tjoko=tj; }

/**
 * 
 * @return  pieza hartaren gakoa
 */

public abstract String gako(); // posizioaren gakoa

public void mouseDragged(LwMouseMotionEvent me) {
	}

public void endDragged(LwMouseMotionEvent e) {
	}

public void startDragged(LwMouseMotionEvent e) {
	}



public void mouseMoved(LwMouseMotionEvent e) { }

public void mouseClicked(LwMouseEvent e) { }

public void mouseEntered(LwMouseEvent e) { 
	tjoko.cont().mouseIn(gako());
	repaint();
	}

public void mouseExited(LwMouseEvent e) { 
	tjoko.cont().mouseOut(gako());
	repaint();
	}

public void mousePressed(LwMouseEvent e) { 
	tjoko.cont().mouseOn(gako());
	repaint(); 

	}

public void mouseReleased(LwMouseEvent e) {
	tjoko.cont().mouseOff(gako());
	repaint();
	}

protected boolean luz() {
	return tjoko.cont().isMouseLighted(gako());
	}

boolean marca() {
	return tjoko.cont().isMarked(gako());
	}

boolean movida() {
	return tjoko.cont().isLastMoved(gako());
	}

}
