/*
 * Static helpers for the lightweight components: font metrics from one off-screen graphics
 * context, walks up the parent chain to find the desktop, test ancestry or add up locations, and a
 * depth-first search for the first canvas that can take focus.
 */
package org.torsaza.lw;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

public class LwToolkit {
	public static final Color BACK_COLOR = new Color(204, 204, 204);

	/**
	 * A 1x1 image whose graphics serve only for font measurement; the synchronized accessor runs
	 * one call at a time on this shared context.
	 */
	private static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	public static synchronized FontMetrics getFontMetrics(Font f) {
		return measure.getFontMetrics(f);
	}

	public static LwDesktop getDesktop(LwComponent c) {
		while (c != null && !(c instanceof LwDesktop))
			c = c.getLwParent();
		return (LwDesktop) c;
	}

	public static boolean isAncestorOf(LwComponent p, LwComponent c) {
		// c itself counts, so a component is its own ancestor.
		for (; c != null; c = c.getLwParent())
			if (c == p)
				return true;
		return false;
	}

	// location in desktop coordinates, null when not attached to a desktop
	static Point absLocation(LwComponent c) {
		Point r = new Point();
		for (; c != null && !(c instanceof LwDesktop); c = c.getLwParent()) {
			Point p = c.getLocation();
			r.translate(p.x, p.y);
		}
		// The loop stops at null when no desktop is on the chain.
		return c != null ? r : null;
	}

	/**
	 * Depth-first in child order; a hidden component hides its whole subtree.
	 */
	static LwCanvas firstFocusable(LwComponent c) {
		if (!(c instanceof LwCanvas) || !c.isVisible())
			return null;
		if (((LwCanvas) c).canHaveFocus())
			return (LwCanvas) c;
		if (c instanceof LwPanel)
			for (LwComponent k : ((LwPanel) c).kids) {
				LwCanvas r = firstFocusable(k);
				if (r != null)
					return r;
			}
		return null;
	}
}
