/*
 * Notified by a PosController after its offset changes.
 */
package org.torsaza.misc.event;

import java.util.EventListener;

public interface PosListener extends EventListener {
	void posChanged(PosEvent e);
}
