/*
 * Window activation event with id WIN_ACTIVATED or WIN_DEACTIVATED; checkID accepts no other.
 * LwWindow recolours its title bar on each.
 */
package org.torsaza.lw.event;

import org.torsaza.util.event.EvObject;

public class LwWinEvent extends EvObject {
	private static final long serialVersionUID = 1L;

	public static final int WIN_ACTIVATED = 1;
	public static final int WIN_DEACTIVATED = 2;

	public LwWinEvent(Object src, int id) {
		super(src, id);
	}

	protected boolean checkID(int id) {
		return id == WIN_ACTIVATED || id == WIN_DEACTIVATED;
	}
}
