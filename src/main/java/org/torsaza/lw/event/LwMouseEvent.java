/*
 * Mouse event with a position and a mask, valid for ids 1 to 5. LwMouseMotionEvent extends it and
 * overrides checkID with its own range, 11 to 14, which does not overlap this one.
 */
package org.torsaza.lw.event;

import org.torsaza.util.event.EvObject;

public class LwMouseEvent extends EvObject {
	private static final long serialVersionUID = 1L;

	public static final int MOUSE_CLICKED = 1;
	public static final int MOUSE_ENTERED = 2;
	public static final int MOUSE_EXITED = 3;
	public static final int MOUSE_PRESSED = 4;
	public static final int MOUSE_RELEASED = 5;

	private int x, y, mask;

	public LwMouseEvent(Object src, int id, int x, int y, int mask) {
		super(src, id);
		this.x = x;
		this.y = y;
		this.mask = mask;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getMask() { return mask; }

	protected boolean checkID(int id) {
		return id >= MOUSE_CLICKED && id <= MOUSE_RELEASED;
	}
}
