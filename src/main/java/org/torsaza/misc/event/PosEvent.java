/*
 * Event with the single id POS_CHANGED; PosController sends it with itself as source after each
 * offset change.
 */
package org.torsaza.misc.event;

import org.torsaza.util.event.EvObject;

public class PosEvent extends EvObject {
	private static final long serialVersionUID = 1L;

	public static final int POS_CHANGED = 1;

	public PosEvent(Object src) {
		super(src, POS_CHANGED);
	}

	protected boolean checkID(int id) {
		return id == POS_CHANGED;
	}
}
