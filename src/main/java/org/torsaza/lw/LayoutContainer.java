/*
 * Layoutable whose indexed children a layout can read.
 */
package org.torsaza.lw;

public interface LayoutContainer extends Layoutable {
	Layoutable get(int i);
	int count();
}
