/*
 * Computes the top-left point that places an object of a given size inside an area, choosing per
 * axis flush to the start, flush to the end, centred, or left at zero with NONE.
 */
package org.torsaza.misc;

import java.awt.Dimension;
import java.awt.Point;

public class Alignment {

	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int TOP = 4;
	public static final int BOTTOM = 8;
	public static final int CENTER = 0;
    public static final int NONE = -1;

	/**
	 * A null object yields (0,0), and any other unlisted code throws. Example: an object 40 wide
	 * in an area 100 wide gives x = 30 when centred and 60 with RIGHT; the result goes negative if
	 * the object is wider than the area.
	 */
	static public Point getLocation(Dimension alignObj, int alignX, int alignY, Dimension alignArea) {
		Point r = new Point();
		if(alignObj == null)
			return r;

		if (alignX == LEFT)
			r.x = 0;
		else if (alignX == RIGHT)
			r.x = alignArea.width - alignObj.width;
		else if (alignX == CENTER)
			r.x = (alignArea.width - alignObj.width) / 2;
		else if (alignX != NONE)
			throw new IllegalArgumentException();

		if (alignY == TOP)
			r.y = 0;
		else if (alignY == BOTTOM)
			r.y = alignArea.height - alignObj.height;
		else if (alignY == CENTER)
			r.y = (alignArea.height - alignObj.height) / 2;
		else if (alignY != NONE)
			throw new IllegalArgumentException();

		return r;
	}

}
