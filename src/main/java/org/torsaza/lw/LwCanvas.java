/*
 * Base lightweight component. It keeps bounds relative to its parent, an optional fixed preferred
 * size, insets and visible, enabled and opaque flags. repaint moves a rectangle up the parent
 * chain into desktop coordinates and asks the host applet to repaint it. invalidate spreads up to
 * the parents unless a parent is laying out on this thread. paintTree draws a subtree, each
 * component into a Graphics translated and clipped to its bounds.
 */
package org.torsaza.lw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import org.torsaza.util.ValidationObject;

public class LwCanvas extends ValidationObject implements LwComponent {
	/**
	 * A negative psWidth or psHeight means that dimension is computed; 0 or more fixes it.
	 */
	protected int x, y, width, height, psWidth = -1, psHeight = -1;
	protected LwComponent parent;
	public boolean longTick;

	private boolean visible = true, enabled = true, opaque = true;
	private Color bg;
	private int top, left, bottom, right;
	LwViewMan viewMan;

	public LwCanvas() {
	}

	public Point getLocation() {
		return new Point(x, y);
	}

	public Dimension getSize() {
		return new Dimension(width, height);
	}

	public void setLocation(int nx, int ny) {
		if (nx == x && ny == y)
			return;
		int ox = x, oy = y;
		x = nx;
		y = ny;
		// Repaints the union of old and new bounds in parent coordinates, so the vacated area is
		// cleared and the new one drawn. Example: a 20x10 canvas moved from (0,0) to (5,0)
		// repaints (0,0,25,10).
		if (parent instanceof LwCanvas && isVisible()) {
			Rectangle r = new Rectangle(ox, oy, width, height).union(new Rectangle(nx, ny, width, height));
			((LwCanvas) parent).repaint(r.x, r.y, r.width, r.height);
		}
	}

	public void setSize(int w, int h) {
		if (w == width && h == height)
			return;
		// The larger of old and new size is repainted so shrinking also clears the area given up.
		int mw = Math.max(w, width), mh = Math.max(h, height);
		width = w;
		height = h;
		invalidate();
		repaint(0, 0, mw, mh);
	}

	public Dimension getPreferredSize() {
		// calcPreferredSize runs only if a dimension is not fixed. Insets are added only to
		// computed sizes. Example: psWidth 50, psHeight -1, computed 10x10, insets 2 give 50x14.
		Dimension d = (psWidth < 0 || psHeight < 0) ? calcPreferredSize() : new Dimension();
		Insets i = getInsets();
		return new Dimension(psWidth >= 0 ? psWidth : d.width + i.left + i.right,
				psHeight >= 0 ? psHeight : d.height + i.top + i.bottom);
	}

	protected Dimension calcPreferredSize() {
		return new Dimension(10, 10);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean b) {
		if (visible == b)
			return;
		// The first repaint covers hiding, since repaint returns early once invisible; the second
		// covers showing.
		repaint();
		visible = b;
		invalidate();
		repaint();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		if (enabled == b)
			return;
		enabled = b;
		repaint();
	}

	public void setBackground(Color c) {
		bg = c;
		repaint();
	}

	public boolean isOpaque() {
		return opaque;
	}

	public void setOpaque(boolean b) {
		if (opaque == b)
			return;
		opaque = b;
		repaint();
	}

	public Insets getInsets() {
		int b = viewMan != null ? viewMan.borderWidth() : 0;
		// Each side is the larger of border width and inset, not their sum: border 1 with inset 2
		// gives 2.
		return new Insets(Math.max(b, top), Math.max(b, left), Math.max(b, bottom), Math.max(b, right));
	}

	public void setInsets(int t, int l, int b, int r) {
		if (t == top && l == left && b == bottom && r == right)
			return;
		top = t;
		left = l;
		bottom = b;
		right = r;
		vrp();
	}

	public void setPSSize(int w, int h) {
		if (w == psWidth && h == psHeight)
			return;
		psWidth = w;
		psHeight = h;
		vrp();
	}

	public LwComponent getLwParent() {
		return parent;
	}

	public void setLwParent(LwComponent p) {
		parent = p;
	}

	public boolean contains(int px, int py) {
		return px >= 0 && py >= 0 && px < width && py < height;
	}

	public LwComponent getLwComponentAt(int px, int py) {
		return contains(px, py) ? this : null;
	}

	public void repaint() {
		repaint(0, 0, width, height);
	}

	public void repaint(int rx, int ry, int rw, int rh) {
		LwComponent c = this;
		// Adds each ancestor's location until the desktop; an invisible ancestor or a chain with
		// no desktop or applet cancels the repaint.
		while (c != null && !(c instanceof LwDesktop)) {
			if (!c.isVisible())
				return;
			Point p = c.getLocation();
			rx += p.x;
			ry += p.y;
			c = c.getLwParent();
		}
		if (c != null && ((LwDesktop) c).applet != null)
			((LwDesktop) c).applet.repaint(rx, ry, rw, rh);
	}

	public void paint(Graphics g) {
	}

	/**
	 * paintTree calls this only for opaque components, and the background is filled only when a
	 * colour is set.
	 */
	public void update(Graphics g) {
		if (bg != null) {
			g.setColor(bg);
			g.fillRect(0, 0, width, height);
		}
	}

	public boolean skipPaint() {
		return false;
	}

	public void requestFocus() {
		// Focus goes to whatever LwToolkit.firstFocusable returns for this component, not
		// necessarily this one.
		LwCanvas t = LwToolkit.firstFocusable(this);
		LwDesktop d = LwToolkit.getDesktop(this);
		if (t != null && d != null && d.applet != null)
			d.applet.setFocusOwner(t);
	}

	public boolean hasFocus() {
		LwDesktop d = LwToolkit.getDesktop(this);
		return d != null && d.applet != null && d.applet.focusOwner == this;
	}

	boolean canHaveFocus() {
		return false;
	}

	protected void vrp() {
		invalidate();
		repaint();
	}

	protected void recalc() {
	}

	public void invalidate() {
		isValid = false;
		// A panel in the middle of laying out on this thread is not invalidated again, so the
		// setSize calls a layout makes do not mark their parent invalid.
		if (parent != null && !(parent instanceof LwPanel && ((LwPanel) parent).laying == Thread.currentThread()))
			parent.invalidate();
	}

	public void validate() {
		// recalc runs once per invalidation, however often validate is called.
		if (!isValid) {
			isValid = true;
			recalc();
		}
	}

	public LwViewMan getViewMan(boolean autoCreate) {
		if (viewMan == null && autoCreate)
			viewMan = new LwViewMan(this);
		return viewMan;
	}

	static void paintTree(Graphics g, LwCanvas c) {
		// Hidden, empty and skipPaint components, and those outside the clip, are skipped with
		// their whole subtree.
		if (!c.isVisible() || c.width <= 0 || c.height <= 0 || c.skipPaint())
			return;
		Rectangle clip = g.getClipBounds();
		if (clip != null && !clip.intersects(c.x, c.y, c.width, c.height))
			return;
		Graphics cg = g.create(c.x, c.y, c.width, c.height);
		try {
			// Order: background, then border, then own paint, then children in list order, so
			// later children draw on top.
			if (c.isOpaque())
				c.update(cg);
			if (c.viewMan != null)
				c.viewMan.paintBorder(cg, c.width, c.height);
			c.paint(cg);
			if (c instanceof LwPanel) {
				// The children are copied to an array so changes to the list during painting do
				// not affect this loop.
				for (Object k : ((LwPanel) c).kids.toArray())
					paintTree(cg, (LwCanvas) k);
			}
		} finally {
			cg.dispose();
		}
	}
}
