/*
 * Panel that paints a banded colour gradient across its width or height and can draw a centred,
 * scaled image over it. bg and img store settings and repaint; update draws everything. Each band
 * runs from one colour to the next, and its length is a fixed pixel part plus a share of the space
 * left after all fixed parts.
 */
package org.torsaza.lw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

// panel with a gradient background and a watermark image
public class Difu extends LwPanel {
	private boolean vertical;
	private Color[] cols;
	private int[] fixed;
	private double[] share;
	private int step = 1;
	private Image img;
	private double size, cx, cy;

	/**
	 * b picks a vertical gradient, k the colours, z the fixed pixels per band, p each band's share
	 * of the free space, n the pixel step of each colour strip (at least 1).
	 */
	public void bg(boolean b, Color[] k, int[] z, double[] p, int n) {
		vertical = b;
		cols = k;
		fixed = z;
		share = p;
		step = Math.max(1, n);
		repaint();
	}

	// image img/sijar/<s>.gif, side a*(width+height)/2, centred at (b*width, c*height)
	public void img(String s, double a, double b, double c) {
		URL u = ClassLoader.getSystemResource("img/sijar/" + s + ".gif");
		img = u != null ? new ImageIcon(u).getImage() : null;
		size = a;
		cx = b;
		cy = c;
		repaint();
	}

	/**
	 * Clears the image and gradient without repainting, so the change shows on the next paint.
	 */
	public void isola() {
		img = null;
		cols = null;
	}

	public void update(Graphics g) {
		super.update(g);
		Color[] k = cols;
		if (k != null && k.length > 1) {
			// Example: width 100, three colours, fixed {20}, share {0.5}: free is 80, band 0 is
			// 20+40=60, and band 1 takes the 40 that remain.
			int ext = vertical ? height : width, free = ext, pos = 0;
			for (int i = 0; fixed != null && i < fixed.length; i++)
				free -= fixed[i];
			for (int i = 0; i < k.length - 1 && pos < ext; i++) {
				int len = (fixed != null && i < fixed.length ? fixed[i] : 0)
						+ (int) Math.round((share != null && i < share.length ? share[i] : 0) * free);
				// The last band always fills to the end, so rounding cannot leave a gap.
				if (i == k.length - 2)
					len = ext - pos;
				for (int j = 0; j < len; j += step) {
					// f runs from 0 to 1 over the band; a one-pixel band uses only the first
					// colour.
					float f = len > 1 ? j / (float) (len - 1) : 0;
					g.setColor(new Color((int) (k[i].getRed() + f * (k[i + 1].getRed() - k[i].getRed())),
							(int) (k[i].getGreen() + f * (k[i + 1].getGreen() - k[i].getGreen())),
							(int) (k[i].getBlue() + f * (k[i + 1].getBlue() - k[i].getBlue()))));
					int l = Math.min(step, len - j);
					if (vertical)
						g.fillRect(0, pos + j, width, l);
					else
						g.fillRect(pos + j, 0, l, height);
				}
				pos += len;
			}
		}
		Image im = img;
		if (im != null) {
			// Image side is size times the average of width and height, and is centred on
			// (cx*width, cy*height).
			int t = (int) (size * (width + height) / 2);
			LwDesktop d = LwToolkit.getDesktop(this);
			g.drawImage(im, (int) (cx * width) - t / 2, (int) (cy * height) - t / 2, t, t, d != null ? d.applet : null);
		}
	}
}
