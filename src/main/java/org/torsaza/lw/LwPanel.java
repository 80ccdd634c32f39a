/*
 * Keeps an ordered list of child components and hands their sizing and placement to a pluggable
 * layout, which by default is a raster layout that leaves children where they are. Each insert and
 * remove updates the child's parent link, the kids list and the layout's bookkeeping together,
 * then invalidates this panel. recalc runs the layout with laying set to the current thread and
 * then validates each child. Hit testing walks the children in list order and descends into the
 * first visible canvas whose bounds hold the point.
 */
package org.torsaza.lw;

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LwPanel extends LwCanvas implements LwContainer {
	/**
	 * When true, a point inside the panel that no child claims gives null, so the panel itself is
	 * never the hit.
	 */
	public boolean kristala;

	/**
	 * Copy-on-write, so the loops in recalc and getLwComponentAt walk a snapshot and do not fail
	 * when children change during the loop.
	 */
	final List<LwComponent> kids = new CopyOnWriteArrayList<LwComponent>();
	private LwLayout layout = new LwRasterLayout();
	// the thread laying out the children now: what its layout changes in them is validated right after, not upwards
	Thread laying;

	public LwPanel() {
	}

	public void add(LwComponent c) {
		insert(kids.size(), null, c);
	}

	public void add(Object s, LwComponent c) {
		insert(kids.size(), s, c);
	}

	public void insert(int i, LwComponent c) {
		insert(i, null, c);
	}

	public void insert(int i, Object s, LwComponent c) {
		if (c == null)
			return;
		// A component found in another panel is first taken out of it, so it belongs to one child
		// list at a time.
		if (c.getLwParent() instanceof LwPanel)
			((LwPanel) c.getLwParent()).remove(c);
		c.setLwParent(this);
		kids.add(i, c);
		if (layout != null)
			layout.componentAdded(s, c, i);
		invalidate();
		c.repaint();
	}

	public void remove(int i) {
		LwComponent c = kids.get(i);
		// The repaint is requested while the child is still attached, before its parent link is
		// cleared below.
		c.repaint();
		kids.remove(i);
		if (layout != null)
			layout.componentRemoved(c, i);
		c.setLwParent(null);
		invalidate();
	}

	public void remove(LwComponent c) {
		int i = kids.indexOf(c);
		if (i >= 0)
			remove(i);
	}

	public void removeAll() {
		// Removing from the end means no remaining child's index shifts between steps.
		while (!kids.isEmpty())
			remove(kids.size() - 1);
		repaint();
	}

	public int indexOf(LwComponent c) {
		return kids.indexOf(c);
	}

	public Layoutable get(int i) {
		return kids.get(i);
	}

	public int count() {
		return kids.size();
	}

	public void setLwLayout(LwLayout m) {
		if (layout == m)
			return;
		layout = m;
		vrp();
	}

	public LwLayout getLwLayout() {
		return layout;
	}

	protected Dimension calcPreferredSize() {
		return layout != null ? layout.calcPreferredSize(this) : new Dimension();
	}

	protected void recalc() {
		if (layout != null) {
			laying = Thread.currentThread();
			try {
				layout.layout(this);
			} finally {
				laying = null;
			}
		}
		for (LwComponent c : kids)
			c.validate();
	}

	public LwComponent getLwComponentAt(int px, int py) {
		if (!contains(px, py))
			return null;
		for (LwComponent c : kids) {
			if (!c.isVisible() || !(c instanceof LwCanvas))
				continue;
			LwCanvas k = (LwCanvas) c;
			// Half-open bounds, with the point passed down relative to the child: a child at
			// (10,20) sized 30x40 gets (5,5) for the point (15,25), while x = 40 falls outside it.
			if (px >= k.x && py >= k.y && px < k.x + k.width && py < k.y + k.height) {
				LwComponent r = k.getLwComponentAt(px - k.x, py - k.y);
				if (r != null)
					return r;
			}
		}
		return kristala ? null : this;
	}
}
