/*
 * Keyboard event carrying a key code, a character and a mask, with ids 1 to 3 for pressed,
 * released and typed. LwTextField reads the character on typed events and the code on pressed
 * ones.
 */
package org.torsaza.lw.event;

import org.torsaza.util.event.EvObject;

public class LwKeyEvent extends EvObject {
	private static final long serialVersionUID = 1L;

	public static final int KEY_PRESSED = 1;
	public static final int KEY_RELEASED = 2;
	public static final int KEY_TYPED = 3;

	private int code, mask;
	private char ch;

	public LwKeyEvent(Object src, int id, int code, char ch, int mask) {
		super(src, id);
		this.code = code;
		this.ch = ch;
		this.mask = mask;
	}

	public int getKeyCode() { return code; }
	public char getKeyChar() { return ch; }
	public int getMask() { return mask; }

	protected boolean checkID(int id) {
		return id >= KEY_PRESSED && id <= KEY_TYPED;
	}
}
