/*
 * Canvas that reports a mouse press to its AginteEntzule handler, passing itself, only while the
 * public bizi flag is set. The same flag shows a hand cursor. A tooltip is built from tip through
 * KErab.hi only when tip is non-null.
 */
package ralnovik.bakar;

import java.awt.Cursor;

import ludo.beti.KErab;

import org.torsaza.lw.Cursorable;
import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.TooltipInfo;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;

public class AgCanvas extends LwCanvas implements LwMouseListener, Cursorable,
		TooltipInfo {
	String tip;
	public boolean bizi;
	public AginteEntzule aglis;

	public AgCanvas(AginteEntzule handler, String tip) {
		this.aglis = handler;
		this.tip = tip;
	}

	public void mouseClicked(LwMouseEvent e) {
	}

	public void mouseEntered(LwMouseEvent e) {
	}

	public void mouseExited(LwMouseEvent e) {
	}

	public void mousePressed(LwMouseEvent e) {
		if (this.aglis != null && this.bizi) {
			this.aglis.aginte(this);
		}
	}

	public void mouseReleased(LwMouseEvent e) {
	}

	public int getCursorType(int x, int y) {
		return this.bizi ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR;
	}

	public LwComponent getTooltip(int x, int y) {
		return this.tip != null ? new LTTip(KErab.hi(this.tip)) : null;
	}
}
