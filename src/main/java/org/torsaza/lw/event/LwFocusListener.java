/*
 * Receives focus events, one method per LwFocusEvent id.
 */
package org.torsaza.lw.event;

import java.util.EventListener;

public interface LwFocusListener extends EventListener {
	void focusGained(LwFocusEvent e);
	void focusLost(LwFocusEvent e);
}
