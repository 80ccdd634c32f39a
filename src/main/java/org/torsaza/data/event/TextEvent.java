package org.torsaza.data.event;

import org.torsaza.util.event.EvObject;

public class TextEvent extends EvObject {
	private static final long serialVersionUID = 1L;

	public static final int INSERTED = 1;
	public static final int REMOVED = 2;
	public static final int UPDATED = 3;

	public TextEvent(Object src, int id) {
		super(src, id);
	}

	protected boolean checkID(int id) {
		return id >= INSERTED && id <= UPDATED;
	}
}
