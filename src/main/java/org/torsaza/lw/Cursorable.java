/*
 * Picks a cursor type for a point in component-local coordinates.
 */
package org.torsaza.lw;

public interface Cursorable {
	int getCursorType(int x, int y);
}
