package org.torsaza.misc.event;

import org.torsaza.util.event.EvObject;

public class PosEvent extends EvObject {
	private static final long serialVersionUID = 1L;

	public static final int POS_CHANGED = 1;

	private int prevOffset;

	public PosEvent(Object src, int prevOffset) {
		super(src, POS_CHANGED);
		this.prevOffset = prevOffset;
	}

	public int getPrevOffset() { return prevOffset; }

	protected boolean checkID(int id) {
		return id == POS_CHANGED;
	}
}
