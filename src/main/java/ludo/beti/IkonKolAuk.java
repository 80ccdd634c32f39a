/*
 * Panel of 52 colour cells in a 4 by 13 grid, framed in the kolFix colour for its slot. auk
 * records a cell by colour code and repaints the whole grid, and aginte turns a pressed cell into
 * that code.
 */
package ludo.beti;

import java.awt.Color;

import org.torsaza.lw.LwPanel;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Taulay;

/**
 * IkoKolAuk
 * ikonoetako kolore bat hautatzen laguntzen duen classea
 * 4x13garen koloreen berri erraztasun bananduragarriak ematen dionez
 */

class IkonKolAuk extends LwPanel implements AginteEntzule {

	IkonKolPan[][] pk;
	IkonKolPan pauk;

	// identifikatzeko eta dialogaz komunikatzeko dial
	IkonEdit ikAuk;

	IkonKolAuk(IkonEdit ia, int k)
	{
		setBackground(Ikono.koloreak[IkonEdit.kolFix[k]]);
		ikAuk = ia;
		pk = new IkonKolPan[4][];
		for (int i = 0; i < 4; i++)
		{
			pk[i] = new IkonKolPan[13];
			for (int j = 0; j < 13; j++)
			{
				pk[i][j] = new IkonKolPan(ia, i, j);
			}
		}

		LwPanel p = Taulay.tau(false, 1, 1, 1, pk, 0.0);
		p.setBackground(Color.black);
		setLwLayout(new Hilay(false, 1, 0));
		setInsets(5, 5, 5, 5);
		add("z", p);
	}

	public void auk(int z)
	{
		// Code z maps back to row z/13, column z%13, so 27 gives pk[2][1].
		pauk = pk[z / 13][z % 13];
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 13; j++)
			{
				pk[i][j].repaint();
			}
		}
	}

	public void aginte(Object x) // AginteEntzule
	{
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 13; j++)
			{
				if (x == pk[i][j])
				{
					auk(i * 13 + j);
					return;
				}
			}
		}
	}
}
