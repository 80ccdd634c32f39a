/*
 * Paints a smoothed disc of colour kol over colour atze. The disc is centred and limited to the
 * smaller of the canvas size and diam. Nothing is drawn while either colour is null.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import ludo.beti.KErab;

import org.torsaza.lw.LwCanvas;

class Bola extends LwCanvas {
	Color atze, kol;
	int diam;

	Bola(Color atzeCol, Color kolCol, int diameter) {
		atze = atzeCol;
		kol = kolCol;
		diam = diameter;
	}

	public Dimension getPreferredSize() {
		return new Dimension(diam, diam);
	}

	public void paint(Graphics g) {
		if (atze == null || kol == null) {
			return;
		}
		Dimension d = getSize();
		int di = Math.min(d.height, Math.min(d.width, diam));
		int x = (d.width - di) / 2;
		int y = (d.height - di) / 2;
		for (int i = x; i < x + di; i++) {
			for (int j = y; j < y + di; j++) {
				// prop is how far the pixel lies inside the rim. For diam 10, pixels 4.5 or more
				// from the centre get prop 0 or less and are skipped. The others blend kol and
				// atze by prop.
				double prop = (diam / 2.) - 0.5 - KErab.dist(i, j, x + (di - 1) / 2., y + (di - 1) / 2.);
				if (prop > 0) {
					g.setColor(KErab.nahastu(kol, atze, prop));
					g.fillRect(i, j, 1, 1);
				}
			}
		}

	}
}
