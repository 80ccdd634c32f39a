/*
 * Receives drag start, drag steps, drag end and plain moves.
 */
package org.torsaza.lw.event;

import java.util.EventListener;

public interface LwMouseMotionListener extends EventListener {
	void startDragged(LwMouseMotionEvent e);
	void mouseDragged(LwMouseMotionEvent e);
	void endDragged(LwMouseMotionEvent e);
	void mouseMoved(LwMouseMotionEvent e);
}
