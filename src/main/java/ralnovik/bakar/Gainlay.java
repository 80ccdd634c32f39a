/*
 * Puts each visible child on the same rectangle, the container's size less its insets. The
 * preferred size takes the largest preferred width and the largest preferred height of the visible
 * children, each on its own. Hidden children keep their bounds and count for nothing.
 */
package ralnovik.bakar;

import java.awt.Dimension;
import java.awt.Insets;

import org.torsaza.lw.LayoutContainer;
import org.torsaza.lw.Layoutable;
import org.torsaza.lw.LwLayout;

// overlay layout: every visible child covers the whole content area
public class Gainlay implements LwLayout {

	public Gainlay() {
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
				Dimension d = c.getPreferredSize();
				r.width = Math.max(r.width, d.width);
				// Preferred sizes 100x20 and 60x50 give 100x50.
				r.height = Math.max(r.height, d.height);
			}
		}
		return r;
	}

	public void layout(LayoutContainer t) {
		Dimension sz = t.getSize();
		Insets in = t.getInsets();
		for (int i = 0; i < t.count(); i++) {
			Layoutable c = t.get(i);
			if (c.isVisible()) {
				c.setLocation(in.left, in.top);
				c.setSize(sz.width - in.left - in.right, sz.height - in.top - in.bottom);
			}
		}
	}
}
