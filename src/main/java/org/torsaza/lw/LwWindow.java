/*
 * Window component built from a title bar, a root panel for content and a status panel, held in a
 * border layout and framed by a plain border. Activation events recolour the title bar. A drag
 * that starts on the title bar moves the window; any other drag resizes it by the pointer's
 * travel, down to 50x30.
 */
package org.torsaza.lw;

import java.awt.Color;

import org.torsaza.lw.event.LwMouseMotionEvent;
import org.torsaza.lw.event.LwMouseMotionListener;
import org.torsaza.lw.event.LwWinEvent;

// children: 0 title panel, 1 root, 2 status panel (all with border layouts but the root)
public class LwWindow extends LwPanel implements LwMouseMotionListener {
	private static final Color ACTIVE = new Color(40, 70, 140), INACTIVE = Color.gray;

	protected LwLabel title;

	private LwPanel titlePanel, root, status;
	private boolean resizing;
	/**
	 * Pointer position and window size at the start of a drag.
	 */
	private int gx, gy, gw, gh;

	public LwWindow(String t) {
		setLwLayout(new LwBorderLayout());
		getViewMan(true).setBorder("br.plain");
		titlePanel = new LwPanel();
		titlePanel.setLwLayout(new LwBorderLayout());
		titlePanel.setBackground(INACTIVE);
		title = new LwLabel(t);
		title.fg = Color.white;
		title.setInsets(2, 4, 2, 4);
		titlePanel.add(LwBorderLayout.CENTER, title);
		root = new LwPanel();
		status = new LwPanel();
		status.setLwLayout(new LwBorderLayout());
		status.setInsets(2, 2, 2, 2);
		add(LwBorderLayout.NORTH, titlePanel);
		add(LwBorderLayout.CENTER, root);
		add(LwBorderLayout.SOUTH, status);
	}

	public LwContainer getRoot() {
		return root;
	}

	public boolean catchInput(LwComponent c) {
		// True for components in the title or status panel, false for the root's content.
		return LwToolkit.isAncestorOf(titlePanel, c) || LwToolkit.isAncestorOf(status, c);
	}

	public void winActivated(LwWinEvent e) {
		titlePanel.setBackground(ACTIVE);
	}

	public void winDeactivated(LwWinEvent e) {
		titlePanel.setBackground(INACTIVE);
	}

	public boolean isSizeable() {
		return true;
	}

	public void startDragged(LwMouseMotionEvent e) {
		gx = e.getX();
		gy = e.getY();
		gw = width;
		gh = height;
		// The title-bar test applies only while titlePanel is still a child of this window; if
		// isSizeable is false, every drag moves it.
		resizing = isSizeable() && !(titlePanel.getLwParent() == this && gy < titlePanel.y + titlePanel.height);
	}

	public void mouseDragged(LwMouseMotionEvent e) {
		if (resizing)
			setSize(Math.max(50, gw + e.getX() - gx), Math.max(30, gh + e.getY() - gy));
		else
			setLocation(x + e.getX() - gx, y + e.getY() - gy);
	}

	public void endDragged(LwMouseMotionEvent e) {
		// The drag's last position is applied once more.
		mouseDragged(e);
	}

	public void mouseMoved(LwMouseMotionEvent e) {
	}
}
