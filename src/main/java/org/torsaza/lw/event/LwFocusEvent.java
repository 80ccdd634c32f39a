/*
 * Focus change event with id FOCUS_GAINED or FOCUS_LOST, passed through to EvObject; checkID
 * accepts only those two.
 */
package org.torsaza.lw.event;

import org.torsaza.util.event.EvObject;

public class LwFocusEvent extends EvObject {
	private static final long serialVersionUID = 1L;

	public static final int FOCUS_GAINED = 1;
	public static final int FOCUS_LOST = 2;

	public LwFocusEvent(Object src, int id) {
		super(src, id);
	}

	protected boolean checkID(int id) {
		return id == FOCUS_GAINED || id == FOCUS_LOST;
	}
}
