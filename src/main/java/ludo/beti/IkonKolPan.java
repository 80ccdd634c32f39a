/*
 * A 10-pixel square showing one palette colour whose code is row*13+column; pressing it hands the
 * cell to the owning IkonEdit, which sets the auk flag that paint reads.
 */
package ludo.beti;

import java.awt.Dimension;
import java.awt.Graphics;

import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;

/** kolore bakar baten panela */

class IkonKolPan extends LwCanvas implements LwMouseListener
{
	private static final int zabal = 10;
	boolean auk = false;
	final IkonEdit ied;
	int zKol;

	IkonKolPan(IkonEdit ie, int f, int c)
	{
		ied = ie;
		zKol = f * 13 + c;
	}

	public void mouseExited(LwMouseEvent me)
	{
	}

	public void mouseEntered(LwMouseEvent me)
	{
	}

	public void mouseClicked(LwMouseEvent me)
	{
	}

	public void mouseReleased(LwMouseEvent me)
	{
	}

	public void mousePressed(LwMouseEvent me) // LwMouseListener
	{
		ied.aginte(this);
	}

	public void paint(Graphics g)
	{
		g.setColor(Ikono.koloreak[zKol]);
		g.fillRect(0, 0, zabal, zabal);
		// A selected cell gets an inner 6-pixel square in a contrasting colour.
		if (auk)
		{
			g.setColor(KErab.contraste(Ikono.koloreak[zKol]));
			g.fillRect(2, 2, zabal - 4, zabal - 4);
		}
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(zabal, zabal);
	}
}
