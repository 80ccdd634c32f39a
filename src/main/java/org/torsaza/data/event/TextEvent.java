/*
 * Text event whose checkID accepts every id value.
 */
package org.torsaza.data.event;

import org.torsaza.util.event.EvObject;

public class TextEvent extends EvObject {
	private static final long serialVersionUID = 1L;

	public TextEvent(Object src, int id) {
		super(src, id);
	}

	protected boolean checkID(int id) {
		return true;
	}
}
