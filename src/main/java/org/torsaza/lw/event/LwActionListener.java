/*
 * Receiver of LwActionEvent notifications.
 */
package org.torsaza.lw.event;

import java.util.EventListener;

public interface LwActionListener extends EventListener {
	void actionPerformed(LwActionEvent e);
}
