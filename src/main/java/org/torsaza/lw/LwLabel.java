/*
 * Single-line text canvas in a fixed 12-point Dialog font. Its preferred size is text width by
 * font height, and LwCanvas adds the insets. Text is centred vertically in the inner area and
 * drawn gray when disabled.
 */
package org.torsaza.lw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

public class LwLabel extends LwCanvas {
	static final Font FONT = new Font("Dialog", Font.PLAIN, 12);

	private String text;
	Color fg = Color.black;

	public LwLabel() {
		this("");
	}

	public LwLabel(String s) {
		text = s != null ? s : "";
	}

	public void setText(String s) {
		// null becomes an empty string; vrp then re-lays out and repaints, since the preferred
		// width depends on the text.
		text = s != null ? s : "";
		vrp();
	}

	public String getText() {
		return text;
	}

	/**
	 * Size and paint both read the text through this method, so an override changes both together.
	 */
	String shownText() {
		return getText();
	}

	protected Dimension calcPreferredSize() {
		FontMetrics fm = LwToolkit.getFontMetrics(FONT);
		return new Dimension(fm.stringWidth(shownText()), fm.getHeight());
	}

	int textX() {
		return getInsets().left;
	}

	public void paint(Graphics g) {
		FontMetrics fm = LwToolkit.getFontMetrics(FONT);
		Insets in = getInsets();
		g.setFont(FONT);
		g.setColor(isEnabled() ? fg : Color.gray);
		// Baseline: height 20, no insets, font height 15 and ascent 12 give (20-15)/2+12 = 14.
		int ty = in.top + (height - in.top - in.bottom - fm.getHeight()) / 2 + fm.getAscent();
		g.drawString(shownText(), textX(), ty);
	}
}
