/*
 * Root panel of the lightweight tree, owned by an LwApplet. Its layout only sizes the root panel
 * to the desktop; windows keep the bounds they are given. Stacking is the order of the child list:
 * activateWin moves a window to the end, fires deactivated and activated, and moves focus into it.
 * closeWin drops the active window and clears focus if it was inside the window.
 */
package org.torsaza.lw;

import java.awt.Dimension;
import java.awt.Graphics;

import org.torsaza.lw.event.LwWinEvent;

// top of the lightweight tree: child 0 is the root, then the windows and the tooltip, the last one on top
public class LwDesktop extends LwPanel {
	final LwApplet applet;
	final LwPanel root = new LwPanel();
	/**
	 * Last activated window; null after deactivate or after that window closes.
	 */
	LwWindow active;

	LwDesktop(LwApplet a) {
		setLwLayout(new LwLayout() {
			public void componentAdded(Object id, Layoutable lw, int index) {
			}

			public void componentRemoved(Layoutable lw, int index) {
			}

			public Dimension calcPreferredSize(LayoutContainer t) {
				return root.getPreferredSize();
			}

			// Only root is placed; other children keep their own bounds.
			public void layout(LayoutContainer t) {
				root.setLocation(0, 0);
				root.setSize(width, height);
			}
		});
		// Added first so it is child 0, painted under every window and hit last.
		add(root);
		applet = a;
	}

	public void openWin(LwWindow w, Object o, int i) {
		// A window that is already a child is not added again, so it keeps its place in the stack.
		if (w.getLwParent() != this)
			add(w);
		w.setVisible(true);
		w.repaint();
	}

	public void closeWin(LwWindow w) {
		if (active == w)
			active = null;
		// Focus is cleared before removal so it does not stay on a component that has left the
		// tree.
		if (applet.focusOwner != null && LwToolkit.isAncestorOf(w, applet.focusOwner))
			applet.setFocusOwner(null);
		if (w.getLwParent() == this)
			remove(w);
	}

	public void activateWin(LwWindow w) {
		if (w.getLwParent() != this)
			return;
		// Moving the window to the end puts it on top for both painting and hit testing.
		if (kids.indexOf(w) != kids.size() - 1) {
			kids.remove(w);
			kids.add(w);
			w.repaint();
		}
		// Deactivated fires on the old window before activated fires on the new one.
		if (active != w) {
			LwWindow old = active;
			active = w;
			if (old != null)
				old.winDeactivated(new LwWinEvent(old, LwWinEvent.WIN_DEACTIVATED));
			w.winActivated(new LwWinEvent(w, LwWinEvent.WIN_ACTIVATED));
		}
		// Focus already inside w stays where it is; otherwise it goes to the window's first
		// focusable component, if there is one.
		if (applet.focusOwner == null || !LwToolkit.isAncestorOf(w, applet.focusOwner)) {
			LwCanvas f = LwToolkit.firstFocusable(w);
			if (f != null)
				applet.setFocusOwner(f);
		}
	}

	void deactivate() {
		LwWindow old = active;
		active = null;
		if (old != null)
			old.winDeactivated(new LwWinEvent(old, LwWinEvent.WIN_DEACTIVATED));
	}

	// unlike a panel, whose first child is hit first, the window painted last is hit first
	public LwComponent getLwComponentAt(int px, int py) {
		// Hidden children are skipped, and a child whose own hit test gives null lets the search
		// go on below it. With no hit the desktop itself is returned, which LwApplet.target turns
		// into null.
		Object[] ks = kids.toArray();
		for (int i = ks.length - 1; i >= 0; i--) {
			LwCanvas k = (LwCanvas) ks[i];
			if (k.isVisible() && px >= k.x && py >= k.y && px < k.x + k.width && py < k.y + k.height) {
				LwComponent r = k.getLwComponentAt(px - k.x, py - k.y);
				if (r != null)
					return r;
			}
		}
		return this;
	}

	public Graphics getGraphics() {
		return applet.getGraphics();
	}
}
