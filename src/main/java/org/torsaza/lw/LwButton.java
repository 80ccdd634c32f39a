/*
 * Panel with a raised border that wraps one component in its center. LwApplet routes input from
 * anything inside a button to the button itself, so presses, releases and keys land here. fire
 * notifies action listeners when button 1 is released inside the bounds or Enter or Space is
 * pressed, and only while enabled.
 */
package org.torsaza.lw;

import java.awt.event.KeyEvent;
import java.util.EventListener;
import java.util.EventObject;

import org.torsaza.lw.event.LwActionEvent;
import org.torsaza.lw.event.LwActionListener;
import org.torsaza.lw.event.LwKeyEvent;
import org.torsaza.lw.event.LwKeyListener;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;
import org.torsaza.util.event.ListenerSupport;

// container that catches the input of its content and fires actions
public class LwButton extends LwPanel implements LwMouseListener, LwKeyListener {
	/**
	 * When false, the button neither takes focus on press nor reacts to Enter or Space.
	 */
	public boolean acceptKeyboard = true;

	private final ListenerSupport actions = new ListenerSupport() {
		public void perform(EventListener el, EventObject ev) {
			((LwActionListener) el).actionPerformed((LwActionEvent) ev);
		}
	};

	public LwButton(LwComponent c) {
		setLwLayout(new LwBorderLayout());
		getViewMan(true).setBorder("br.raised");
		// getInsets uses the larger of this inset and the border width on each side.
		setInsets(2, 2, 2, 2);
		add(LwBorderLayout.CENTER, c);
	}

	public void addActionListener(LwActionListener l) {
		actions.addListener(l);
	}

	public void removeActionListener(LwActionListener l) {
		actions.removeListener(l);
	}

	boolean canHaveFocus() {
		return acceptKeyboard && isEnabled() && isVisible();
	}

	void fire() {
		if (isEnabled())
			actions.perform(new LwActionEvent(this));
	}

	public void mouseReleased(LwMouseEvent e) {
		// Coordinates are local, so a release outside the button cancels the action. The mask is
		// the one recorded at press.
		if (contains(e.getX(), e.getY()) && (e.getMask() & java.awt.event.InputEvent.BUTTON1_DOWN_MASK) != 0)
			fire();
	}

	public void mouseClicked(LwMouseEvent e) {
	}

	public void mouseEntered(LwMouseEvent e) {
	}

	public void mouseExited(LwMouseEvent e) {
	}

	public void mousePressed(LwMouseEvent e) {
	}

	public void keyPressed(LwKeyEvent e) {
		if (acceptKeyboard && (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE))
			fire();
	}

	public void keyReleased(LwKeyEvent e) {
	}

	public void keyTyped(LwKeyEvent e) {
	}
}
