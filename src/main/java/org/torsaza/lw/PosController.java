/*
 * Integer position in 0..max that notifies its one listener whenever setOffset changes it. max
 * starts at Integer.MAX_VALUE, and lowering it through setMax pulls the offset down, with
 * notification. The column methods ignore rows and work on the same offset.
 */
package org.torsaza.lw;

import org.torsaza.misc.event.PosEvent;
import org.torsaza.misc.event.PosListener;

public class PosController {
	private int offset, max = Integer.MAX_VALUE;
	private PosListener listener;

	PosController(PosListener l) {
		listener = l;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int o) {
		// With max 5, setOffset(9) gives 5 and setOffset(-2) gives 0; an unchanged value sends no
		// event.
		o = Math.max(0, Math.min(o, max));
		if (o == offset)
			return;
		offset = o;
		if (listener != null)
			listener.posChanged(new PosEvent(this));
	}

	void setMax(int m) {
		max = Math.max(0, m);
		setOffset(offset);
	}

	public int getCurrentCol() {
		return offset;
	}

	public void setRowCol(int r, int c) {
		setOffset(c);
	}
}
