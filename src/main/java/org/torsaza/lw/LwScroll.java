/*
 * Scroll bar drawn as a single raised thumb on a grey track, whose PosController keeps the offset
 * between 0 and max and notifies the listener passed to the constructor. setRange gives max, the
 * length beyond the view, and view, the visible length; together they size and place the thumb. A
 * press before or after the thumb steps by page, and dragging the thumb maps its position back to
 * an offset.
 */
package org.torsaza.lw;

import java.awt.Color;
import java.awt.Graphics;

import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;
import org.torsaza.lw.event.LwMouseMotionEvent;
import org.torsaza.lw.event.LwMouseMotionListener;
import org.torsaza.misc.event.PosListener;

// scroll bar; its PosController offset is the number of pixels scrolled
public class LwScroll extends LwPanel implements LwMouseListener, LwMouseMotionListener {
	static final int SIZE = 14;

	/**
	 * Time in milliseconds of the last change made through user(), that is by a press or drag;
	 * setRange and direct offset changes leave it alone.
	 */
	public long lastMoved;

	final boolean vertical;
	int page = 50;
	private int max, view;
	private PosController pos;
	/**
	 * Distance from the thumb's start to the press point while the thumb is dragged; -1 when no
	 * thumb drag is active.
	 */
	private int grab = -1;

	LwScroll(boolean vertical, PosListener l) {
		this.vertical = vertical;
		pos = new PosController(l);
		setBackground(new Color(224, 224, 224));
	}

	public PosController getPosController() {
		return pos;
	}

	void setRange(int max, int view) {
		this.max = Math.max(0, max);
		this.view = view;
		pos.setMax(this.max);
		repaint();
	}

	private int len() {
		return vertical ? height : width;
	}

	private int thumbLen() {
		// Thumb is len*view/(max+view), clamped to SIZE..len: with len 200, view 100 and max 300
		// it is 50; when max+view is 0 the thumb fills the bar.
		return Math.min(len(), Math.max(SIZE, max + view > 0 ? len() * view / (max + view) : len()));
	}

	private int thumbPos() {
		// Continuing the example, offset 150 of max 300 puts the thumb at (200-50)*150/300 = 75.
		return max > 0 ? (len() - thumbLen()) * pos.getOffset() / max : 0;
	}

	public void paint(Graphics g) {
		int p = thumbPos(), l = thumbLen();
		g.setColor(new Color(160, 160, 160));
		if (vertical)
			g.fill3DRect(1, p, width - 2, l, true);
		else
			g.fill3DRect(p, 1, l, height - 2, true);
	}

	private void user(int o) {
		lastMoved = System.currentTimeMillis();
		pos.setOffset(o);
	}

	public void mousePressed(LwMouseEvent e) {
		int v = vertical ? e.getY() : e.getX(), p = thumbPos();
		if (v < p)
			user(pos.getOffset() - page);
		else if (v >= p + thumbLen())
			user(pos.getOffset() + page);
		else
			grab = v - p;
	}

	public void mouseReleased(LwMouseEvent e) {
		grab = -1;
	}

	public void mouseDragged(LwMouseMotionEvent e) {
		int room = len() - thumbLen();
		if (grab >= 0 && room > 0)
			user(((vertical ? e.getY() : e.getX()) - grab) * max / room);
	}

	public void startDragged(LwMouseMotionEvent e) {
	}

	public void endDragged(LwMouseMotionEvent e) {
		grab = -1;
	}

	public void mouseMoved(LwMouseMotionEvent e) {
	}

	public void mouseClicked(LwMouseEvent e) {
	}

	public void mouseEntered(LwMouseEvent e) {
	}

	public void mouseExited(LwMouseEvent e) {
	}
}
