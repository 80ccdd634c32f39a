/*
 * Shows one content component inside a viewport panel and shifts it by the negated offsets of an
 * optional vertical and horizontal bar. Two Lay instances share the work: the pane's own decides
 * which bars are needed, sizes the viewport, content and bars, and passes each bar its range,
 * while the viewport's only reports the content's preferred size. Each offset change reaches
 * posChanged, which moves the content and repaints.
 */
package org.torsaza.lw;

import java.awt.Dimension;
import java.awt.Insets;

import org.torsaza.misc.event.PosEvent;
import org.torsaza.misc.event.PosListener;

// children: the bar(s) first, then the viewport panel holding the scrolled object
public class LwScrollPan extends LwPanel implements PosListener {
	public LwScroll vBar;
	public LwScroll hBar;
	/**
	 * When true, every bar that exists is shown whatever the content size and counts in the
	 * preferred size.
	 */
	public boolean betiScroll;

	private LwPanel viewport;
	private LwComponent content;

	public LwScrollPan(LwComponent c, int barMask) {
		content = c;
		setLwLayout(new Lay(false));
		// Bit 2 of barMask adds the vertical bar and bit 1 the horizontal one; the bars go in
		// before the viewport.
		if ((barMask & 2) != 0)
			add(vBar = new LwScroll(true, this));
		if ((barMask & 1) != 0)
			add(hBar = new LwScroll(false, this));
		viewport = new LwPanel();
		viewport.setLwLayout(new Lay(true));
		add(viewport);
		viewport.add(c);
	}

	/**
	 * A negative page value leaves that bar's step unchanged; absent bars are skipped.
	 */
	public void setIncrements(int hu, int hp, int vu, int vp) {
		if (hBar != null) {
			if (hp >= 0)
				hBar.page = hp;
		}
		if (vBar != null) {
			if (vp >= 0)
				vBar.page = vp;
		}
	}

	/**
	 * A content location is the negative of the offset, so setSOLocation(-40, 0) sets the
	 * horizontal offset to 40, clamped by the bar.
	 */
	public void setSOLocation(int x, int y) {
		if (hBar != null)
			hBar.getPosController().setOffset(-x);
		if (vBar != null)
			vBar.getPosController().setOffset(-y);
	}

	public void scrollObjResized(int w, int h) {
		// Invalidate then validate re-runs the layout at once, so bars and ranges follow the new
		// content size.
		invalidate();
		validate();
	}

	public void posChanged(PosEvent e) {
		place();
	}

	private void place() {
		content.setLocation(hBar != null ? -hBar.getPosController().getOffset() : 0,
				vBar != null ? -vBar.getPosController().getOffset() : 0);
		viewport.repaint();
		if (vBar != null)
			vBar.repaint();
		if (hBar != null)
			hBar.repaint();
	}

	private class Lay implements LwLayout {
		private boolean port;

		Lay(boolean port) {
			this.port = port;
		}

		public void componentAdded(Object id, Layoutable lw, int index) {
		}

		public void componentRemoved(Layoutable lw, int index) {
		}

		public Dimension calcPreferredSize(LayoutContainer t) {
			if (port)
				return content.getPreferredSize();
			Dimension d = viewport.getPreferredSize();
			if (vBar != null)
				d.width += LwScroll.SIZE;
			if (hBar != null && (betiScroll || hBar.isVisible()))
				d.height += LwScroll.SIZE;
			return d;
		}

		public void layout(LayoutContainer t) {
			if (port)
				return;
			Insets in = getInsets();
			int w = width - in.left - in.right, h = height - in.top - in.bottom;
			Dimension cp = content.getPreferredSize();
			// The bar decisions depend on each other: vertical is first tested without a
			// horizontal bar, horizontal then allows for the vertical bar's width, and vertical is
			// tested again since a horizontal bar shortens the view. In a 200x100 area, content
			// 195x110 needs a vertical bar, and then, because 195 > 186, a horizontal one too.
			boolean vs = vBar != null && (betiScroll || cp.height > h);
			boolean hs = hBar != null && (betiScroll || cp.width > w - (vs ? LwScroll.SIZE : 0));
			vs = vBar != null && (vs || cp.height > h - (hs ? LwScroll.SIZE : 0));
			int vw = w - (vs ? LwScroll.SIZE : 0), vh = h - (hs ? LwScroll.SIZE : 0);
			viewport.setLocation(in.left, in.top);
			viewport.setSize(vw, vh);
			// Along an axis with a bar the content is at least as large as the viewport; along an
			// axis without one it is exactly the viewport's size.
			int cw = hBar != null ? Math.max(cp.width, vw) : vw, ch = vBar != null ? Math.max(cp.height, vh) : vh;
			content.setSize(cw, ch);
			if (vBar != null) {
				vBar.setVisible(vs);
				vBar.setLocation(in.left + vw, in.top);
				vBar.setSize(LwScroll.SIZE, vh);
				// Range max is the part of the content beyond the view, and view is the visible
				// length.
				vBar.setRange(ch - vh, vh);
			}
			if (hBar != null) {
				hBar.setVisible(hs);
				hBar.setLocation(in.left, in.top + vh);
				hBar.setSize(vw, LwScroll.SIZE);
				hBar.setRange(cw - vw, vw);
			}
			// place runs even when setRange changed no offset, so the content is at the current
			// offsets after every layout.
			place();
		}
	}
}
