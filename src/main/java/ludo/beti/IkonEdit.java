/*
 * Screen for editing an icon: a scrolling strip lists the sheet icons in the fixed kolFix colours,
 * three IkonKolAuk pickers set the three colours, and two buttons rotate or mirror. Every press
 * from a cell, icon or button reaches aginte, which updates the Ikono k, re-encodes it and redraws
 * the preview; save sends k's code out.
 */
package ludo.beti;

import java.awt.Color;

import org.torsaza.lw.LwButton;
import org.torsaza.lw.LwLabel;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTImg;
import ralnovik.zona.Ekikus;

/** Ikonoak editatzeko pantaila */

public class IkonEdit extends LwPanel implements AginteEntzule
{

	Ikono k; // editatuta dagoena
	LwPanel scIkon; // ikonoen iskrola
	IkonKolAuk [] kAuk; // koloreak hautatzea
	Color kAdi = KErab.kol("kadi");
	LTImg iresul;

	static int [] kolFix = {
	   	34, 16, 13
	};

	LwButton [] rotisp;
	LTImg [] iik; // ikonoak aukeratzeko
	LwButton bsave;

	public IkonEdit()
	{
		setLwLayout(new Hilay(true, 1, 5));
		setInsets(6, 6, 6, 6);
		kAuk = new IkonKolAuk[3];
		LwScrollPan sp = new LwScrollPan(scIkon = new LwPanel(), 1);
		scIkon.setInsets(1, 1, 2, 1);
		sp.setBackground(new Color(0xa0a0a0));
		sp.setIncrements(25, 300, 0, 0);
		sp.setPSSize(400, -1);
		scIkon.setLwLayout(new Hilay(false, 1, 2));
		iik = new LTImg[Ikono.luzeIkon];
		// Index 0 is skipped, so the strip holds icons 1 to luzeIkon-1; selImg walks the same
		// range.
		for(int i = 1; i < iik.length; i++)
		{
			scIkon.add("e", Hilay.flow(false, 1, 1, 0,
				(iik[i] = new LTImg(1, new Ikono(Ikono.kodif(i, kolFix, 0)).eginImg(), this))
			, "e"));
		}
		add("z", sp);

		for(int i=0; i < 3; i++)
		{
			// Loop steps 0, 1, 2 fill slots 1, 0, 2, and each picker is built with its own slot,
			// so slot i matches colour k.zKol[i].
			kAuk[i == 2? 2: 1-i] = new IkonKolAuk(this, i == 2? 2: 1-i);
		}
		LwPanel lth;
		add("z", lth = Hilay.flow(false, 1, 0, 5,
			kAuk[1], "e",
			kAuk[0], "e",
			kAuk[2], "e"
		));
		rotisp = new LTButton[2];
		for(int i=0; i < 2; i++)
		{
			rotisp[i] = new LTButton(KErab.hi("aginteIcono" + 
				new String[]{"Rotar", "Espejo"}[i]), null, this);
		}
		k = new Ikono(Ekikus.ek.bb.neu.zIkon);
		add("e", Hilay.flow(false, 1, 0, 20, rotisp, "e"));
		bsave = new LTButton(KErab.hi("aginte.gorde"), null, this);
		add("e", Hilay.flow(false, 1, 10, 8, new LwLabel(KErab.hi("tuIcono") + ":"), "e",
			 iresul = new LTImg(4, k.eginImg(), null), "e",
			 bsave, "e"
		));
		// Marks each colour's current cell: code c sits in row c/13, column c%13, so 30 is row 2,
		// column 4.
		for(int i = 0; i < 3; i++)
		{
			kAuk[i].pk[k.zKol[i] / 13][k.zKol[i] % 13].auk = 
				true;
		}
		selImg();
	}

	void selImg()
	{
		for(int i=1; i < iik.length; i++)
		{
			iik[i].getLwParent().setBackground(
			  i == k.zIkon? new Color(0xc00000): null);
		}
	}

	public void aginte(Object x) /* AginteEntzule */
	{
		if(x == bsave)
		{
			Ekikus.ek.bb.sare.bezSaveIkon(null, k.zAuk);
			Ekikus.ek.bb.neu.jarriIkon(k.zAuk);
			Ekikus.ek.bb.neu.obser("iko");
			return;
		} else
		{
			for(int i=0; i < 2; i++)
			{
				if(x == rotisp[i])
				{
					// Rotate advances only the low two bits inside the group of four (5 becomes 6,
					// 7 becomes 4); mirror swaps the pairs 0-5, 1-4, 2-7, 3-6, so pressing it
					// twice restores the value.
					k.zRot = i == 0? (k.zRot / 4) * 4 + (k.zRot + 1) % 4:
						  (k.zRot % 4 < 2? 1 + 4: 1 + 8) - k.zRot;
				}
			}
			int pk = -1;
			for(int i=0; i < 3; i++)
			{
				for(int f = 0; f < 4; f++) for(int c = 0; c < 13; c++)
				{
					if(x == kAuk[i].pk[f][c])
					{
						k.zKol[i] = f * 13 + c;
						pk = i;
					}
				}
			}
			if(pk > -1)
			{
				// Only the pressed cell stays marked in that picker.
				for(int f = 0; f < 4; f++) for(int c = 0; c < 13; c++)
				{
					kAuk[pk].pk[f][c].auk = 
					x == kAuk[pk].pk[f][c];
				}
				kAuk[pk].repaint();
			}
			for(int i=1; i < Ikono.luzeIkon; i++)
			{
				if(x == iik[i])
				{
					// A newly chosen icon starts unrotated.
					k.zRot = 0;
					k.zIk(i);
					selImg();
				}
			}
		}
		// Reached for every input but save; kodif must run before eginImg, whose cached image is
		// keyed on zAuk.
		k.kodif();
		iresul.jarri(k.eginImg());
	}
}
