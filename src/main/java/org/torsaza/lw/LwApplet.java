/*
 * Swing panel that hosts an LwDesktop, paints its lightweight tree and turns AWT mouse and key
 * input into lw events. A press hit-tests the desktop, walks up to the outermost input-catching
 * ancestor, activates that item's top-level window, may move focus there and records it as
 * pressed. Drag and release events then go to that pressed component wherever the pointer is.
 * Moves update the hovered component, the cursor and the tooltip. Keys go to focusOwner. pressed,
 * dragging, the press point and mask, over and lastKeyCode carry state between handler calls.
 */
package org.torsaza.lw;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.torsaza.lw.event.LwFocusEvent;
import org.torsaza.lw.event.LwFocusListener;
import org.torsaza.lw.event.LwKeyEvent;
import org.torsaza.lw.event.LwKeyListener;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;
import org.torsaza.lw.event.LwMouseMotionEvent;
import org.torsaza.lw.event.LwMouseMotionListener;

// heavyweight host of a lightweight tree: paints it and turns AWT input into lw events
public class LwApplet extends JPanel {
	private static final long serialVersionUID = 1L;

	private final LwDesktop desktop;
	/**
	 * Read by LwCanvas.hasFocus and LwDesktop as well as here; changed only through setFocusOwner
	 * or cleared in key.
	 */
	volatile LwCanvas focusOwner;

	/**
	 * pressed keeps mouse capture from press to release; over is the component that last got
	 * MOUSE_ENTERED.
	 */
	private LwCanvas pressed, over;
	private boolean dragging;
	/**
	 * lastKeyCode lets keyTyped pass on a real key code, because AWT key-typed events report
	 * VK_UNDEFINED.
	 */
	private int pressX, pressY, pressMask, lastKeyCode;

	public LwApplet() {
		// Null layout: the lightweight tree places itself, and the panel holds no Swing children.
		super(null);
		desktop = new LwDesktop(this);
		setFocusable(true);
		// Turned off so Tab and Shift+Tab arrive as key events rather than being taken by AWT
		// focus traversal.
		setFocusTraversalKeysEnabled(false);
		Handler h = new Handler();
		addMouseListener(h);
		addMouseMotionListener(h);
		addKeyListener(h);
	}

	public LwContainer getRoot() {
		return desktop.root;
	}

	@SuppressWarnings("deprecation")
	public void reshape(int x, int y, int w, int h) {
		super.reshape(x, y, w, h);
		desktop.setSize(w, h);
	}

	private void validateLw() {
		desktop.setSize(getWidth(), getHeight());
		desktop.validate();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Validation comes before painting so the layout matches the current panel size.
		validateLw();
		LwCanvas.paintTree(g, desktop);
	}

	/**
	 * Does nothing if c already has focus; otherwise the old owner gets focusLost before the new
	 * one gets focusGained, and both repaint to show the change.
	 */
	void setFocusOwner(LwCanvas c) {
		LwCanvas old = focusOwner;
		if (old == c)
			return;
		focusOwner = c;
		if (old != null) {
			if (old instanceof LwFocusListener)
				((LwFocusListener) old).focusLost(new LwFocusEvent(old, LwFocusEvent.FOCUS_LOST));
			old.repaint();
		}
		if (c != null) {
			if (c instanceof LwFocusListener)
				((LwFocusListener) c).focusGained(new LwFocusEvent(c, LwFocusEvent.FOCUS_GAINED));
			c.repaint();
		}
	}

	/**
	 * Returns null when no child covers the point (the hit test gives the desktop itself) or when
	 * the hit is not a canvas.
	 */
	private LwCanvas target(int x, int y) {
		LwComponent c = desktop.getLwComponentAt(x, y);
		return c == desktop || !(c instanceof LwCanvas) ? null : (LwCanvas) c;
	}

	// the outermost ancestor catching the input of t (buttons, window titles), or t
	private static LwCanvas destination(LwCanvas t) {
		LwCanvas d = t;
		for (LwComponent p = t.getLwParent(); p != null; p = p.getLwParent())
			if (p instanceof LwButton || (p instanceof LwWindow && ((LwWindow) p).catchInput(t)))
				d = (LwCanvas) p;
		return d;
	}

	/**
	 * Counts only windows whose parent is the desktop, so a window nested inside another resolves
	 * to the outer one.
	 */
	private static LwWindow windowOf(LwComponent c) {
		for (; c != null; c = c.getLwParent())
			if (c instanceof LwWindow && c.getLwParent() instanceof LwDesktop)
				return (LwWindow) c;
		return null;
	}

	/**
	 * Coordinates become local to d by subtracting its absolute location. Nothing is sent if that
	 * location is null, d is disabled or d does not listen.
	 */
	private void mouse(LwCanvas d, int id, int x, int y, int mask) {
		Point p = LwToolkit.absLocation(d);
		if (p == null || !d.isEnabled() || !(d instanceof LwMouseListener))
			return;
		LwMouseListener l = (LwMouseListener) d;
		LwMouseEvent e = new LwMouseEvent(d, id, x - p.x, y - p.y, mask);
		switch (id) {
		case LwMouseEvent.MOUSE_CLICKED:
			l.mouseClicked(e);
			break;
		case LwMouseEvent.MOUSE_ENTERED:
			l.mouseEntered(e);
			break;
		case LwMouseEvent.MOUSE_EXITED:
			l.mouseExited(e);
			break;
		case LwMouseEvent.MOUSE_PRESSED:
			l.mousePressed(e);
			break;
		// MOUSE_RELEASED and any other id end up here.
		default:
			l.mouseReleased(e);
		}
	}

	private void motion(LwCanvas d, int id, int x, int y, int mask) {
		Point p = LwToolkit.absLocation(d);
		if (p == null || !d.isEnabled() || !(d instanceof LwMouseMotionListener))
			return;
		LwMouseMotionListener l = (LwMouseMotionListener) d;
		LwMouseMotionEvent e = new LwMouseMotionEvent(d, id, x - p.x, y - p.y, mask);
		switch (id) {
		case LwMouseMotionEvent.START_DRAGGED:
			l.startDragged(e);
			break;
		case LwMouseMotionEvent.MOUSE_DRAGGED:
			l.mouseDragged(e);
			break;
		case LwMouseMotionEvent.END_DRAGGED:
			l.endDragged(e);
			break;
		// MOUSE_MOVED and any other id end up here.
		default:
			l.mouseMoved(e);
		}
	}

	/**
	 * Sends exit to the old component before enter to the new one; nothing happens when the target
	 * is unchanged.
	 */
	private void setOver(LwCanvas d, int x, int y) {
		if (d == over)
			return;
		if (over != null)
			mouse(over, LwMouseEvent.MOUSE_EXITED, x, y, 0);
		over = d;
		if (d != null)
			mouse(d, LwMouseEvent.MOUSE_ENTERED, x, y, 0);
	}

	private void key(int id, int code, char ch, int mask) {
		LwCanvas f = focusOwner;
		// A focus owner that LwToolkit no longer places under this desktop is dropped before any
		// key is delivered.
		if (f != null && LwToolkit.getDesktop(f) != desktop)
			focusOwner = f = null;
		if (f == null || !f.isEnabled() || !(f instanceof LwKeyListener))
			return;
		LwKeyEvent e = new LwKeyEvent(f, id, code, ch, mask);
		if (id == LwKeyEvent.KEY_PRESSED)
			((LwKeyListener) f).keyPressed(e);
		else if (id == LwKeyEvent.KEY_TYPED)
			((LwKeyListener) f).keyTyped(e);
		else
			((LwKeyListener) f).keyReleased(e);
	}

	private class Handler extends MouseAdapter implements KeyListener {

		public void mousePressed(MouseEvent e) {
			// Keyboard focus, tooltip hiding and window activation all happen even when the press
			// hits no component.
			requestFocusInWindow();
			LwTooltipMan.manager.hide();
			LwCanvas t = target(e.getX(), e.getY());
			LwWindow w = windowOf(t);
			if (w != null)
				desktop.activateWin(w);
			else
				desktop.deactivate();
			if (t == null || LwToolkit.getDesktop(t) != desktop)
				return;
			LwCanvas d = destination(t);
			// Plain canvases never take focus here; only components whose canHaveFocus is true do,
			// such as LwButton.
			if (d.canHaveFocus())
				setFocusOwner(d);
			pressed = d;
			dragging = false;
			pressX = e.getX();
			pressY = e.getY();
			// The button's own mask is added so it is in the mask even if the modifiers lack it.
			// The same mask is reused on release, when AWT no longer reports the button, and
			// LwButton checks it there.
			pressMask = e.getModifiersEx() | InputEvent.getMaskForButton(e.getButton());
			mouse(d, LwMouseEvent.MOUSE_PRESSED, pressX, pressY, pressMask);
		}

		public void mouseDragged(MouseEvent e) {
			LwCanvas p = pressed;
			if (p == null)
				return;
			if (!dragging) {
				dragging = true;
				// START_DRAGGED is sent once, at the press point, before the first MOUSE_DRAGGED.
				motion(p, LwMouseMotionEvent.START_DRAGGED, pressX, pressY, pressMask);
			}
			motion(p, LwMouseMotionEvent.MOUSE_DRAGGED, e.getX(), e.getY(), pressMask);
		}

		public void mouseReleased(MouseEvent e) {
			LwCanvas p = pressed;
			// pressed is cleared first so that the closing mouseMoved call is not ignored.
			pressed = null;
			if (p != null) {
				if (dragging)
					motion(p, LwMouseMotionEvent.END_DRAGGED, e.getX(), e.getY(), pressMask);
				mouse(p, LwMouseEvent.MOUSE_RELEASED, e.getX(), e.getY(), pressMask);
				// A click is reported only when no drag happened between press and release.
				if (!dragging)
					mouse(p, LwMouseEvent.MOUSE_CLICKED, e.getX(), e.getY(), pressMask);
			}
			dragging = false;
			// Hover and cursor are refreshed because moves are ignored while a button is held.
			mouseMoved(e);
		}

		public void mouseMoved(MouseEvent e) {
			// While pressed, hover, cursor and tooltip stay frozen.
			if (pressed != null)
				return;
			LwCanvas t = target(e.getX(), e.getY());
			LwCanvas d = t != null ? destination(t) : null;
			setOver(d, e.getX(), e.getY());
			if (d == null) {
				setCursor(Cursor.getDefaultCursor());
				LwTooltipMan.manager.moved(desktop, null, 0, 0, 0, 0);
				return;
			}
			motion(d, LwMouseMotionEvent.MOUSE_MOVED, e.getX(), e.getY(), e.getModifiersEx());
			Point p = LwToolkit.absLocation(d);
			if (p == null)
				return;
			int type = Cursor.DEFAULT_CURSOR;
			// Walks from the hit component up to and including d; the first Cursorable decides the
			// cursor.
			for (LwComponent c = t; c != null; c = c == d ? null : c.getLwParent())
				if (c instanceof Cursorable) {
					Point q = LwToolkit.absLocation(c);
					type = ((Cursorable) c).getCursorType(e.getX() - q.x, e.getY() - q.y);
					break;
				}
			// Types outside DEFAULT_CURSOR..MOVE_CURSOR fall back to the default cursor.
			setCursor(type >= Cursor.DEFAULT_CURSOR && type <= Cursor.MOVE_CURSOR ? Cursor.getPredefinedCursor(type) : Cursor.getDefaultCursor());
			// The tooltip manager gets coordinates local to d and coordinates on the panel.
			LwTooltipMan.manager.moved(desktop, d, e.getX() - p.x, e.getY() - p.y, e.getX(), e.getY());
		}

		public void mouseExited(MouseEvent e) {
			// When the pointer leaves during a press, hover is left until release.
			if (pressed == null) {
				setOver(null, e.getX(), e.getY());
				LwTooltipMan.manager.moved(desktop, null, 0, 0, 0, 0);
			}
		}

		public void keyPressed(KeyEvent e) {
			lastKeyCode = e.getKeyCode();
			LwTooltipMan.manager.hide();
			key(LwKeyEvent.KEY_PRESSED, lastKeyCode, e.getKeyChar(), e.getModifiersEx());
		}

		public void keyTyped(KeyEvent e) {
			key(LwKeyEvent.KEY_TYPED, lastKeyCode, e.getKeyChar(), e.getModifiersEx());
		}

		public void keyReleased(KeyEvent e) {
			key(LwKeyEvent.KEY_RELEASED, e.getKeyCode(), e.getKeyChar(), e.getModifiersEx());
		}
	}
}
