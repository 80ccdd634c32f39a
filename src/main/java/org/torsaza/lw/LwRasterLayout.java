/*
 * Layout that moves nothing: children keep the bounds they were given, and the preferred size is
 * the extent of the visible children measured from the origin.
 */
package org.torsaza.lw;

import java.awt.Dimension;
import java.awt.Point;

public class LwRasterLayout implements LwLayout {

	public LwRasterLayout() {
	}

	public void componentAdded(Object id, Layoutable lw, int index) {
	}

	public void componentRemoved(Layoutable lw, int index) {
	}

	public Dimension calcPreferredSize(LayoutContainer t) {
		Dimension r = new Dimension();
		for (int i = 0; i < t.count(); i++) {
			Layoutable c = t.get(i);
			if (c.isVisible()) {
				Point p = c.getLocation();
				Dimension d = c.getSize();
				// A child at (10,5) sized 20x30 gives 30x35; an empty or all-hidden container
				// gives 0x0.
				r.width = Math.max(r.width, p.x + d.width);
				r.height = Math.max(r.height, p.y + d.height);
			}
		}
		return r;
	}

	public void layout(LayoutContainer t) {
	}
}
