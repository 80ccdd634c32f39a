package org.torsaza.lw;

import java.awt.Dimension;
import java.awt.Graphics;

import org.torsaza.lw.event.LwWinEvent;

// top of the lightweight tree: the root is the last child, the windows and the tooltip lie above it (child 0 on top)
public class LwDesktop extends LwPanel {
	final LwApplet applet;
	final LwPanel root = new LwPanel();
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

			public void layout(LayoutContainer t) {
				root.setLocation(0, 0);
				root.setSize(width, height);
			}
		});
		add(root);
		applet = a;
	}

	public void invalidate() {
		super.invalidate();
		if (applet != null)
			applet.revalidateLw();
	}

	public void openWin(LwWindow w, Object o, int i) {
		if (w.getLwParent() != this)
			insert(0, w);
		w.setVisible(true);
		w.repaint();
	}

	public void closeWin(LwWindow w) {
		if (active == w)
			active = null;
		if (applet.focusOwner != null && LwToolkit.isAncestorOf(w, applet.focusOwner))
			applet.setFocusOwner(null);
		if (w.getLwParent() == this)
			remove(w);
	}

	public void activateWin(LwWindow w) {
		if (w.getLwParent() != this)
			return;
		if (kids.indexOf(w) != 0) {
			kids.remove(w);
			kids.add(0, w);
			w.repaint();
		}
		if (active != w) {
			LwWindow old = active;
			active = w;
			if (old != null)
				old.winDeactivated(new LwWinEvent(old, LwWinEvent.WIN_DEACTIVATED));
			w.winActivated(new LwWinEvent(w, LwWinEvent.WIN_ACTIVATED));
		}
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

	public Graphics getGraphics() {
		return applet.getGraphics();
	}
}
