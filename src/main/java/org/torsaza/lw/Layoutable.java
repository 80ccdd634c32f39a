/*
 * Position, size, insets, visibility and preferred size that a layout uses to place one item.
 */
package org.torsaza.lw;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

public interface Layoutable {
	Point getLocation();
	Dimension getSize();
	void setLocation(int x, int y);
	void setSize(int w, int h);
	Dimension getPreferredSize();
	boolean isVisible();
	Insets getInsets();
}
