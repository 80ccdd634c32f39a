/*
 * Layout rule: told of added and removed children, it computes the preferred size and places the
 * children.
 */
package org.torsaza.lw;

import java.awt.Dimension;

public interface LwLayout {
	void componentAdded(Object id, Layoutable lw, int index);
	void componentRemoved(Layoutable lw, int index);
	Dimension calcPreferredSize(LayoutContainer target);
	void layout(LayoutContainer target);
}
