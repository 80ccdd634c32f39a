/*
 * Receives key events, one method for each LwKeyEvent id.
 */
package org.torsaza.lw.event;

import java.util.EventListener;

public interface LwKeyListener extends EventListener {
	void keyPressed(LwKeyEvent e);
	void keyReleased(LwKeyEvent e);
	void keyTyped(LwKeyEvent e);
}
