/*
 * Gives the tooltip for a pointer position; a null return shows no tip.
 */
package org.torsaza.lw;

public interface TooltipInfo {
	LwComponent getTooltip(int x, int y);
}
