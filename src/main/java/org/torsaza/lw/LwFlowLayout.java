/*
 * Lays out the visible children in a single row, left to right, each at its preferred size, with
 * no wrapping. Alignment.getLocation places the whole row in the inner area using ax and ay, then
 * places each child vertically within the row's height using ay.
 */
package org.torsaza.lw;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import org.torsaza.misc.Alignment;

public class LwFlowLayout implements LwLayout {
	private int ax, ay;

	public LwFlowLayout() {
		this(Alignment.LEFT, Alignment.TOP);
	}

	public LwFlowLayout(int ax, int ay) {
		this.ax = ax;
		this.ay = ay;
	}

	public void componentAdded(Object id, Layoutable lw, int index) {
	}

	public void componentRemoved(Layoutable lw, int index) {
	}

	public Dimension calcPreferredSize(LayoutContainer t) {
		// Width is the sum and height the maximum of the visible children's sizes: 30x10 and 20x16
		// give 50x16.
		Dimension r = new Dimension();
		for (int i = 0; i < t.count(); i++) {
			Layoutable c = t.get(i);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				r.width += d.width;
				r.height = Math.max(r.height, d.height);
			}
		}
		return r;
	}

	public void layout(LayoutContainer t) {
		Dimension ps = calcPreferredSize(t), sz = t.getSize();
		Insets in = t.getInsets();
		Dimension area = new Dimension(sz.width - in.left - in.right, sz.height - in.top - in.bottom);
		Point p = Alignment.getLocation(ps, ax, ay, area);
		int cx = in.left + p.x;
		for (int i = 0; i < t.count(); i++) {
			Layoutable c = t.get(i);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				// Each child is aligned in a box as wide as itself and as tall as the row.
				Point q = Alignment.getLocation(d, Alignment.LEFT, ay, new Dimension(d.width, ps.height));
				c.setLocation(cx, in.top + p.y + q.y);
				c.setSize(d.width, d.height);
				cx += d.width;
			}
		}
	}
}
