/*
 * Border layout that keeps one component per region, set by the constraint passed to add. It
 * ignores the container's child list and works only on those five references. Layout takes space
 * from the outside in: north and south at full inner width, east and west in the height left
 * between them, and center in whatever remains.
 */
package org.torsaza.lw;

import java.awt.Dimension;
import java.awt.Insets;

public class LwBorderLayout implements LwLayout {
	public static final Object NORTH = "n";
	public static final Object SOUTH = "s";
	public static final Object EAST = "e";
	public static final Object WEST = "w";
	public static final Object CENTER = "c";

	private Layoutable north, south, east, west, center;

	public LwBorderLayout() {
	}

	/**
	 * Unknown constraints are ignored; a second add to the same region replaces the earlier
	 * reference.
	 */
	public void componentAdded(Object id, Layoutable lw, int index) {
		if (NORTH.equals(id))
			north = lw;
		else if (SOUTH.equals(id))
			south = lw;
		else if (EAST.equals(id))
			east = lw;
		else if (WEST.equals(id))
			west = lw;
		else if (CENTER.equals(id))
			center = lw;
	}

	/**
	 * Checks every region, so a component stored under several regions is cleared from all of
	 * them.
	 */
	public void componentRemoved(Layoutable lw, int index) {
		if (north == lw)
			north = null;
		if (south == lw)
			south = null;
		if (east == lw)
			east = null;
		if (west == lw)
			west = null;
		if (center == lw)
			center = null;
	}

	private static Dimension ps(Layoutable c) {
		// A missing or hidden region counts as 0x0.
		return c != null && c.isVisible() ? c.getPreferredSize() : new Dimension();
	}

	public Dimension calcPreferredSize(LayoutContainer t) {
		// Example: north 100x20, west 30x50, center 40x60, east 10x10 give width max(100,
		// 30+40+10)=100 and height 20+0+60=80.
		Dimension n = ps(north), s = ps(south), e = ps(east), w = ps(west), c = ps(center);
		return new Dimension(Math.max(Math.max(n.width, s.width), w.width + c.width + e.width),
				n.height + s.height + Math.max(c.height, Math.max(w.height, e.height)));
	}

	public void layout(LayoutContainer t) {
		Dimension sz = t.getSize();
		Insets in = t.getInsets();
		// Inner bounds shrink as each region is placed: top and bottom first, then right and left.
		int top = in.top, bottom = sz.height - in.bottom, left = in.left, right = sz.width - in.right;
		if (north != null && north.isVisible()) {
			int h = north.getPreferredSize().height;
			north.setLocation(left, top);
			north.setSize(right - left, h);
			top += h;
		}
		if (south != null && south.isVisible()) {
			int h = south.getPreferredSize().height;
			south.setLocation(left, bottom - h);
			south.setSize(right - left, h);
			bottom -= h;
		}
		// East and west span only the height that north and south leave.
		if (east != null && east.isVisible()) {
			int w = east.getPreferredSize().width;
			east.setLocation(right - w, top);
			east.setSize(w, bottom - top);
			right -= w;
		}
		if (west != null && west.isVisible()) {
			int w = west.getPreferredSize().width;
			west.setLocation(left, top);
			west.setSize(w, bottom - top);
			left += w;
		}
		if (center != null && center.isVisible()) {
			center.setLocation(left, top);
			center.setSize(right - left, bottom - top);
		}
	}
}
