/*
 * Event whose only id, ACTION_PERFORMED, is fixed by the constructor; checkID accepts that id
 * alone.
 */
package org.torsaza.lw.event;

import org.torsaza.util.event.EvObject;

public class LwActionEvent extends EvObject {
	private static final long serialVersionUID = 1L;

	public static final int ACTION_PERFORMED = 1;

	public LwActionEvent(Object src) {
		super(src, ACTION_PERFORMED);
	}

	protected boolean checkID(int id) {
		return id == ACTION_PERFORMED;
	}
}
