/*
 * Base event carrying an integer id that each subclass vets through checkID; a rejected id makes
 * the constructor throw.
 */
package org.torsaza.util.event;

import java.util.EventObject;

public abstract class EvObject extends EventObject {
	private static final long serialVersionUID = 1L;

	private int id;

	public EvObject(Object src, int id) {
		super(src);
		if (!checkID(id))
			throw new IllegalArgumentException();	
		this.id = id;
	}
	
	public int getID() { return id; }

	protected abstract boolean checkID(int id);
}
