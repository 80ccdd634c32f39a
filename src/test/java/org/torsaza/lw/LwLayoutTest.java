/*
 * Checks layout, paint order and scrolling of lw panels, mostly without an applet. box gives fixed
 * preferred sizes, and the asserts compare positions and sizes from Hilay, GainPanel and
 * LwScrollPan with worked numbers. One test also bounds how often a panel that invalidates itself
 * from another thread is validated.
 */
package org.torsaza.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.torsaza.misc.event.PosEvent;

import ralnovik.bakar.GainPanel;
import ralnovik.bakar.Hilay;

public class LwLayoutTest {
	static LwCanvas box(int w, int h) {
		LwCanvas c = new LwCanvas();
		c.setPSSize(w, h);
		return c;
	}

	@Test
	public void overlayPaintsItsLastChildOnTop() {
		GainPanel p = new GainPanel();
		LwCanvas under = box(10, 10), over = box(10, 10);
		under.setBackground(Color.red);
		over.setBackground(Color.blue);
		p.add(under);
		p.add(over);
		p.setSize(10, 10);
		p.validate();
		BufferedImage im = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		LwCanvas.paintTree(im.getGraphics(), p);
		// Both canvases cover the same 10x10 area, and the pixel at (5,5) must be the blue of
		// over, the child added last.
		assertEquals(Color.blue.getRGB(), im.getRGB(5, 5));
	}

	@Test
	public void hilayPanelPlacesChildren() {
		LwPanel p = new LwPanel();
		p.setLwLayout(new Hilay(false, 0, 5));
		LwCanvas a = box(30, 20), b = box(40, 20), c = box(20, 20);
		p.add("e", a);
		p.add("lz", b);
		p.add("d", c);
		p.setInsets(1, 1, 1, 1);
		// Preferred width is 30+40+20, plus 5 between each pair of neighbours, plus insets 1+1,
		// giving 102, and the height is 20+2, giving 22.
		assertEquals(new Dimension(102, 22), p.getPreferredSize());
		p.setSize(202, 52);
		p.validate();
		assertEquals(new Point(1, 16), a.getLocation());
		assertEquals(new Point(36, 1), b.getLocation());
		assertEquals(new Dimension(140, 50), b.getSize());
		// At 202x52, "e" is centred in the 50 height (y 1+15), "lz" takes the 200-30-20-10 = 140
		// left over and the full height, and "d" sits at the bottom (y 1+30) at x 36+140+5.
		assertEquals(new Point(181, 31), c.getLocation());
	}

	// as the letter-soup board ("lz") and the lobby menu's spacers ("l"): a canvas that sets no size of its own
	@Test
	public void hilayStretchesCanvasOfNoOwnSize() {
		LwPanel p = new LwPanel();
		p.setLwLayout(new Hilay(false, 0, 0));
		LwCanvas board = new LwCanvas();
		p.add("lz", board);
		p.add("e", box(20, 20));
		p.setSize(100, 50);
		p.validate();
		// 100 wide minus the 20 of the fixed box leaves 80 for the board, which also gets the full
		// 50 height.
		assertEquals(new Dimension(80, 50), board.getSize());
	}

	// the sizes a layout gives its children do not invalidate it again: one validation leaves the tree valid
	@Test
	public void layoutOfChildrenLeavesTreeValid() {
		LwPanel outer = new LwPanel(), inner = new LwPanel();
		outer.setLwLayout(new Hilay(false, 0, 0));
		inner.setLwLayout(new Hilay(false, 0, 0));
		inner.add("lz", box(20, 20));
		outer.add("lz", inner);
		outer.setSize(100, 50);
		outer.validate();
		assertTrue(outer.isValid());
	}

	// as TJoko.recalc -> moldatu: a thread that lays out, then invalidates
	@Test
	public void selfInvalidatingRecalcIsValidatedBoundedTimes() throws Exception {
		final AtomicInteger n = new AtomicInteger();
		LwApplet a = new LwApplet();
		final LwPanel p = new LwPanel() {
			protected void recalc() {
				n.incrementAndGet();
				// Each recalc starts a thread that invalidates p again, so validation would repeat
				// without end unless the toolkit limits it, and the assert allows at most 4.
				new Thread(this::invalidate).start();
			}
		};
		a.getRoot().add(p);
		a.setSize(100, 100);
		p.invalidate();
		a.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
		Thread.sleep(500);
		// The empty invokeAndWait returns only after everything already queued on the EDT, so
		// validations set off by the invalidations have run before counting.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(n.get() + " validations", n.get() <= 4);
	}

	@Test
	public void scrollPaneMovesContent() {
		final int[] changes = new int[1];
		LwCanvas content = box(100, 500);
		LwScrollPan sp = new LwScrollPan(content, 2) {
			public void posChanged(PosEvent e) {
				super.posChanged(e);
				changes[0]++;
			}
		};
		assertTrue(sp.get(0) == sp.vBar && sp.get(1) instanceof LwPanel);
		sp.setSize(120, 100);
		sp.validate();
		assertTrue(sp.vBar.isVisible());
		// content keeps its 500 height and gets the pane's 120 width minus the bar's
		// LwScroll.SIZE.
		assertEquals(new Dimension(120 - LwScroll.SIZE, 500), content.getSize());

		sp.vBar.getPosController().setOffset(150);
		assertEquals(new Point(0, -150), content.getLocation());
		sp.setSOLocation(0, -50);
		assertEquals(new Point(0, -50), content.getLocation());
		sp.vBar.getPosController().setOffset(1000);
		// Offset 150 puts content at y -150, and setSOLocation moves it straight to -50. Offset
		// 1000 is held to 400, the 500 content height minus the 100 shown. Each of the three moves
		// counts one posChanged.
		assertEquals(new Point(0, -400), content.getLocation());
		assertEquals(3, changes[0]);
		assertEquals(0, sp.vBar.lastMoved);

		content.setPSSize(100, 50);
		sp.scrollObjResized(0, 0);
		assertFalse(sp.vBar.isVisible());
		assertEquals(new Point(0, 0), content.getLocation());
		// With a preferred height of 50 inside a height of 100 the bar hides, and content goes
		// back to (0,0) with the full 120x100.
		assertEquals(new Dimension(120, 100), content.getSize());
	}
}
