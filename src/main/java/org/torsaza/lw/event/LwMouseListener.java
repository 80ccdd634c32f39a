/*
 * Receives LwMouseEvent notifications, one method per id from clicked to released.
 */
package org.torsaza.lw.event;

import java.util.EventListener;

public interface LwMouseListener extends EventListener {
	void mouseClicked(LwMouseEvent e);
	void mouseEntered(LwMouseEvent e);
	void mouseExited(LwMouseEvent e);
	void mousePressed(LwMouseEvent e);
	void mouseReleased(LwMouseEvent e);
}
