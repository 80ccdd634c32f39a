/*
 * Callbacks for inserted, removed and updated text, each taking a TextEvent.
 */
package org.torsaza.data.event;

import java.util.EventListener;

public interface TextListener extends EventListener {
	void textInserted(TextEvent e);
	void textRemoved(TextEvent e);
	void textUpdated(TextEvent e);
}
