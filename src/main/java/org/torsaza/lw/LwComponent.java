/*
 * Lightweight node: layout geometry plus parent link, visibility, background and repaint.
 */
package org.torsaza.lw;

import java.awt.Color;

import org.torsaza.util.Validationable;

public interface LwComponent extends Layoutable, Validationable {
	LwComponent getLwParent();
	void setLwParent(LwComponent p);
	void setVisible(boolean b);
	void setBackground(Color c);
	void repaint();
}
