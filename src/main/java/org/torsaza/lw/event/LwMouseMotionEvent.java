/*
 * Motion event reusing the position and mask: ids 11 to 13 are a drag's start, steps and end, and
 * 14 a move without a drag.
 */
package org.torsaza.lw.event;

public class LwMouseMotionEvent extends LwMouseEvent {
	private static final long serialVersionUID = 1L;

	public static final int START_DRAGGED = 11;
	public static final int MOUSE_DRAGGED = 12;
	public static final int END_DRAGGED = 13;
	public static final int MOUSE_MOVED = 14;

	public LwMouseMotionEvent(Object src, int id, int x, int y, int mask) {
		super(src, id, x, y, mask);
	}

	protected boolean checkID(int id) {
		return id >= START_DRAGGED && id <= MOUSE_MOVED;
	}
}
