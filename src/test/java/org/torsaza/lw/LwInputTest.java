/*
 * Tests input routing in the lw toolkit inside a 400x300 LwApplet that setUp rebuilds, with its
 * root panel and desktop, before each test. Mouse and key events are built by hand and handed
 * straight to the applet's first AWT listener, which must route them to nested components,
 * buttons, text fields and desktop windows. Each test body runs on the event dispatch thread
 * through edt, which rethrows failures so JUnit reports them.
 */
package org.torsaza.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;
import org.torsaza.lw.event.LwKeyEvent;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;
import org.torsaza.lw.event.LwWinEvent;

public class LwInputTest {
	/**
	 * Press and click record coordinates in the Probe's own space, as the asserts show, while
	 * release records a bare word and enter and exit record nothing.
	 */
	static class Probe extends LwCanvas implements LwMouseListener {
		List<String> got = new ArrayList<String>();

		public void mouseClicked(LwMouseEvent e) { got.add("click " + e.getX() + "," + e.getY()); }
		public void mousePressed(LwMouseEvent e) { got.add("press " + e.getX() + "," + e.getY()); }
		public void mouseReleased(LwMouseEvent e) { got.add("release"); }
		public void mouseEntered(LwMouseEvent e) { }
		public void mouseExited(LwMouseEvent e) { }
	}

	static class Win extends LwWindow {
		List<String> got = new ArrayList<String>();

		Win(String t) { super(t); }
		/**
		 * Calls the superclass first so the window's own activation handling still runs, then logs
		 * the event for the order checks.
		 */
		public void winActivated(LwWinEvent e) { super.winActivated(e); got.add("act"); }
		public void winDeactivated(LwWinEvent e) { super.winDeactivated(e); got.add("deact"); }
	}

	LwApplet applet;
	LwPanel root;
	LwDesktop desk;

	// the toolkit validates on the EDT; the tests act there too
	static void edt(Runnable r) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			// invokeAndWait wraps whatever r throws in InvocationTargetException, and rethrowing
			// the cause makes a failed assert inside r fail the test with its own message.
			throw e.getCause();
		}
	}

	@Before
	public void setUp() throws Throwable {
		edt(this::init);
	}

	void init() {
		applet = new LwApplet();
		applet.setSize(400, 300);
		root = (LwPanel) applet.getRoot();
		desk = LwToolkit.getDesktop(root);
	}

	void mouse(int id, int x, int y) {
		// Button 1 is reported held for press and drag and free for release.
		int mod = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		MouseEvent e = new MouseEvent(applet, id, System.currentTimeMillis(), mod, x, y, 1, false, MouseEvent.BUTTON1);
		// Any id other than press or drag goes to mouseReleased.
		MouseAdapter h = (MouseAdapter) applet.getMouseListeners()[0];
		if (id == MouseEvent.MOUSE_PRESSED)
			h.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED)
			h.mouseDragged(e);
		else
			h.mouseReleased(e);
	}

	void click(int x, int y) {
		// No MOUSE_CLICKED event is sent, so the "click" a Probe records must come from the
		// toolkit pairing press and release.
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	void key(int id, int code, char c) {
		KeyEvent e = new KeyEvent(applet, id, System.currentTimeMillis(), 0, code, c);
		KeyListener h = applet.getKeyListeners()[0];
		if (id == KeyEvent.KEY_PRESSED)
			h.keyPressed(e);
		else if (id == KeyEvent.KEY_TYPED)
			h.keyTyped(e);
		else
			h.keyReleased(e);
	}

	void type(int code, char c) {
		// Follows AWT's order: a press with no char, a typed event only when there is a char, then
		// a release.
		key(KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED);
		if (c != KeyEvent.CHAR_UNDEFINED)
			key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c);
		key(KeyEvent.KEY_RELEASED, code, KeyEvent.CHAR_UNDEFINED);
	}

	@Test
	public void clickReachesNestedComponentAndButtonFires() throws Throwable {
		edt(this::clickReachesNestedComponentAndButtonFiresOnEdt);
	}

	void clickReachesNestedComponentAndButtonFiresOnEdt() {
		LwPanel p = new LwPanel();
		Probe inner = new Probe(), other = new Probe(), inButton = new Probe();
		root.add(p);
		p.setLocation(50, 40);
		p.setSize(200, 100);
		p.add(inner);
		inner.setLocation(10, 20);
		p.add(other);
		other.setSize(200, 100);
		// p's origin in the root is (50,40) and inner sits at (10,20) inside it, while other,
		// added after inner, covers all of p.
		inner.setSize(50, 50);
		LwButton b = new LwButton(inButton);
		root.add(b);
		b.setLocation(300, 200);
		b.setSize(60, 30);
		final List<Object> fired = new ArrayList<Object>();
		b.addActionListener(e -> fired.add(e.getSource()));
		desk.validate();

		// (65,67) minus p's (50,40) is (15,27), minus inner's (10,20) is (5,7). That is what inner
		// records, while other, which also covers the point, gets nothing.
		click(65, 67);
		assertEquals("[press 5,7, release, click 5,7]", inner.got.toString());
		assertTrue(other.got.isEmpty());

		// (310,210) falls inside b at (300,200) with size 60x30, so the action fires with b as
		// source while the Probe given to b's constructor gets no mouse events.
		click(310, 210);
		assertEquals(1, fired.size());
		assertSame(b, fired.get(0));
		assertTrue(inButton.got.isEmpty());
		b.setEnabled(false);
		click(310, 210);
		assertEquals(1, fired.size());
	}

	@Test
	public void textFieldTakesTypingAndFiresOnEnter() throws Throwable {
		edt(this::textFieldTakesTypingAndFiresOnEnterOnEdt);
	}

	void textFieldTakesTypingAndFiresOnEnterOnEdt() {
		final List<Integer> codes = new ArrayList<Integer>();
		LwTextField t = new LwTextField("", 8) {
			public void keyTyped(LwKeyEvent e) {
				codes.add(e.getKeyCode());
				super.keyTyped(e);
			}
		};
		root.add(t);
		t.setLocation(10, 10);
		t.setSize(100, 20);
		desk.validate();
		// This click is what gives t the focus the following keys need.
		click(20, 15);
		assertTrue(t.hasFocus());
		type(KeyEvent.VK_H, 'h');
		type(KeyEvent.VK_X, 'x');
		type(KeyEvent.VK_BACK_SPACE, '\b');
		type(KeyEvent.VK_I, 'i');
		// h, x, backspace and i leave "hi" with the cursor at column 2. The typed events are built
		// with VK_UNDEFINED, yet keyTyped sees VK_ENTER last.
		type(KeyEvent.VK_ENTER, '\n');
		assertEquals("hi", t.getText());
		assertEquals(2, t.getPosController().getCurrentCol());
		assertEquals(Integer.valueOf(KeyEvent.VK_ENTER), codes.get(codes.size() - 1));
		// A password view over the same text model shows one star per character, so "**" for "hi",
		// while getText still returns the model's text.
		t.getViewMan(true).setView(new LwPasswordText(t.getTextModel()));
		assertEquals("**", t.shownText());
		assertEquals("hi", t.getText());
	}

	@Test
	public void popupOpensComesToFrontMovesAndCloses() throws Throwable {
		edt(this::popupOpensComesToFrontMovesAndClosesOnEdt);
	}

	void popupOpensComesToFrontMovesAndClosesOnEdt() {
		Win a = new Win("a"), b = new Win("b");
		desk.openWin(a, null, 3);
		a.setLocation(20, 20);
		a.setSize(150, 100);
		desk.activateWin(a);
		desk.openWin(b, null, 3);
		b.setLocation(100, 50);
		b.setSize(150, 100);
		desk.activateWin(b);
		desk.validate();
		// The root panel stays at desktop index 0 below the windows, and activating b deactivated
		// a, hence a's "[act, deact]".
		assertSame(root, desk.get(0));
		assertEquals("[act, deact]", a.got.toString());
		assertEquals("[act]", b.got.toString());
		// (120,60) lies in both a (20 to 170, 20 to 120) and b (100 to 250, 50 to 150), and b,
		// opened last, is on top there.
		assertTrue(LwToolkit.isAncestorOf(b, desk.getLwComponentAt(120, 60)));

		// pressing a's title (visible part) brings it to front
		click(30, 25);
		assertSame(a, desk.get(desk.count() - 1));
		assertTrue(LwToolkit.isAncestorOf(a, desk.getLwComponentAt(120, 60)));
		assertEquals("[act, deact, act]", a.got.toString());

		// dragging the title moves the window
		mouse(MouseEvent.MOUSE_PRESSED, 30, 25);
		mouse(MouseEvent.MOUSE_DRAGGED, 40, 35);
		mouse(MouseEvent.MOUSE_DRAGGED, 60, 45);
		mouse(MouseEvent.MOUSE_RELEASED, 70, 55);
		// The press at (30,25) and the release at (70,55) differ by (40,30), and a moves from
		// (20,20) to (60,50), so the release position also moves the window.
		assertEquals(new java.awt.Point(60, 50), a.getLocation());

		// Closing a clears its parent without logging another event, and openWin puts it back
		// under the desktop.
		desk.closeWin(a);
		assertNull(a.getLwParent());
		assertEquals("[act, deact, act]", a.got.toString());
		desk.openWin(a, null, 3);
		assertSame(desk, a.getLwParent());
	}
}
