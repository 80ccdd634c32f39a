/*
 * Per-canvas holder of a border style and an optional password view; setting either refreshes the
 * owner. The border is 1 px except when it is null or br.huts: light top-left and dark
 * bottom-right for br.raised, the reverse for names starting with br.sunken, black otherwise.
 */
package org.torsaza.lw;

import java.awt.Color;
import java.awt.Graphics;

public class LwViewMan {
	private LwCanvas owner;
	private String border;
	LwPasswordText view;

	LwViewMan(LwCanvas owner) {
		this.owner = owner;
	}

	public void setBorder(String s) {
		border = s;
		owner.vrp();
	}

	public void setView(LwPasswordText v) {
		view = v;
		owner.repaint();
	}

	int borderWidth() {
		return border == null || border.equals("br.huts") ? 0 : 1;
	}

	void paintBorder(Graphics g, int w, int h) {
		if (borderWidth() == 0)
			return;
		Color tl, br;
		if (border.equals("br.raised")) {
			tl = Color.white;
			br = Color.gray;
		} else if (border.startsWith("br.sunken")) {
			tl = Color.gray;
			br = Color.white;
		} else
			tl = br = Color.black;
		g.setColor(tl);
		g.drawLine(0, 0, w - 1, 0);
		g.drawLine(0, 0, 0, h - 1);
		g.setColor(br);
		g.drawLine(0, h - 1, w - 1, h - 1);
		g.drawLine(w - 1, 0, w - 1, h - 1);
	}
}
