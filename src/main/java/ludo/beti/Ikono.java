/*
 * Builds recoloured, rotated 21-pixel icons cut from one shared sheet image, and packs each icon
 * into a single int. prestatu must run first, since it sets the sheet, grid size and 52-colour
 * palette every decode and render reads. An int is split by numbits into icon, colours and
 * rotation, re-packed by kodif into zAuk, and drawn by eginImg, which crops the cell, recolours it
 * with aldaIkon and rotates it.
 */
package ludo.beti;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

public class Ikono
{

	public static String gif = "ikonoak";

	public static int luzeIkon;
	public static int habeak;
	public static int lerroak;
	/**
	 * Field widths from the low bit: icon 8, three colours 6 each, rotation 3, 29 bits in all.
	 */
	static int [] bits = { 8, 6, 6, 6, 3 };
	public static Color[] koloreak;

	static final int zabal = 21;
	public static final Dimension tam = new Dimension(zabal, zabal);
	public int zIkon;	// iride posizioteko ikono zenbakia
	public int azkenZ; // azken eginimg() dei-eko ints
	public int zAuk;	// ikonoaren ints osoa
	public int zHabe;	// habea, irudira erasteko
	public int zLerro;	// lerroa, irudira erasteko
	public int zRot;	// rotaziopartea
	public int[] zKol;	// 3 koloreak, arete garrantzitsuena lehenengoa
	public static Component kom;
	public Image img;
	public static Image[] ldtk;
	public static Image irudia;
	static boolean prestatua = false;

	public static void prestatu(Component k, Image im)
	{
		kom = k;
		irudia = im;
		// kom and irudia are replaced on every call, but sizes and palette are computed once;
		// after an exception prestatua stays false, so the next call retries.
		if (prestatua)
		{
			return;
		}
		try
		{
			habeak = irudia.getWidth(null) / zabal;
			lerroak = irudia.getHeight(null) / zabal;
			luzeIkon = habeak * lerroak;

			koloreak = new Color[52];
			// Each row of 13 starts with a gray (255, 170, 85, 0 for rows 0 to 3) followed by 12
			// hues; by row, saturation is 1, 1/3, 2/3, 1 and brightness is 1, 1, 0.66, 0.5.
			for (int i = 0; i < 4; i++)
			{
				koloreak[i * 13] = new Color(
					((3 - i) * 255) / 3,
					((3 - i) * 255) / 3,
					((3 - i) * 255) / 3);
				for (int j = 0; j < 12; j++)
					koloreak[i * 13 + 1 + j] = Color.getHSBColor(
						(float) (j / 12.0),
						(float) (i == 0.0 ? 1.0 : (float) i / 3.0),
						(float) (i < 2 ? 1.0 : i == 2 ? 0.66 : 0.5));
			}
			ldtk = new Image[kLT.length];
			for (int i = 0; i < kLT.length; i++)
				ldtk[i] = new Ikono(ltik(i)).img;
			prestatua = true;
		} catch (Exception e)
		{
			KErab.akats(e);
		}
	}

	private static int[] kLT = { 0x22, 0x27, 0x22, 0x0c, 0x1f, 0x1b, 0x26 };

	public static int ltik(int lt)
	{
		return 256 * 256 * 4 + kLT[lt] * 256 * 256 * 4 * 4;
	}

	/** ikonoa eraiki ints bat emanda */

	public Ikono(int n)
	{
		dekodif(n);
	}

	public static int zorte(int x)
	{
		Random rnd = new Random(System.currentTimeMillis() + x * 997);

		int[] r = new int[3];

		for (int i = 0; i < 3; i++)
		{
			r[i] = Math.abs(rnd.nextInt()) % (koloreak.length);
		}
		return kodif(1 + Math.abs(rnd.nextInt()) % 7, r, Math.abs(rnd.nextInt()) % 8);
	}

	/** ints bat ikonoa eraiki */

	public void dekodif(int z)
	{
		int[] iz = numbits(z);
		balioak(iz[0], new int[] { iz[3], iz[2], iz[1] }, iz[4]);
	}

	void balioak(int zIk, int[] k, int r)
	{
		// Without prestatu the object stays empty, with zKol and img null.
		if (luzeIkon == 0)
			return;
		zIk(zIk % luzeIkon);
		zKol = new int[3];
		for (int i = 0; i < 3; i++)
		{
			zKol[i] = k[i] % (koloreak.length);
		}
		zRot = r;
		kodif();
		eginImg();
	}

	static int kodif(int zIk, int[] k, int r)
	{
		for (int i = 0; i < 3; i++)
		{
			// The shift is 2+6*(3-i) because + binds tighter than <<, placing zKol[0] at bit 20,
			// zKol[1] at 14 and zKol[2] at 8, matching numbits fields 3, 2 and 1.
			zIk |= (k[i] << 2 + 6 * (3 - i));
		}
		return zIk |= (r << 26);
	}

	public void zIk(int z)
	{
		zIkon = z;
		// With 10 columns, icon 23 is column 3, row 2.
		zHabe = z % habeak;
		zLerro = z / habeak;
	}

	public int kodif()
	{
		return (zAuk = kodif(zIkon, zKol, zRot));
	}

	static int [] numbits(int z)
	{
		int [] r = new int[5];
		int sum = 0;
		for(int i = 0; i < 5; i++)
		{
			// For z = 3 | 5<<8 this gives {3, 5, 0, 0, 0}; bits above 28 are dropped.
			r[i] = (z >> sum) & ((int) Math.pow(2, bits[i]) - 1);
			sum += bits[i];
		}
		return r;
	}

	public Image eginImg()
	{
		// The cache is checked against zAuk, so after changing fields kodif must run first or the
		// old image comes back.
		if (img != null && azkenZ == zAuk)
		{
			return img;
		}
		img = aldaIkon(
			klip(irudia, zHabe * zabal, zLerro * zabal, zabal, zabal, kom),
			zKol, kom);
		azkenZ = zAuk;
		return img = KErab.rot(img, zRot, kom);
	}

	static Image klip(Image im, int x, int y, int w, int h, Component c)
	{
		Image r = null;
		int[] pix = new int[w * h];
		try
		{
			new PixelGrabber(im, x, y, w, h, pix, 0, w).grabPixels();
			r = c.createImage(new MemoryImageSource(w, h, pix, 0, w));
		} catch (Exception e)
		{
			KErab.akats(e);
		}
		KErab.itxaroni(r, c);
		return r;
	}

	public static Image aldaIkon(Image im, int[] k, Component j)
	{
		Color[] kol = new Color[k.length];
		for (int i = 0; i < k.length; i++)
			kol[i] = koloreak[k[i]];
		try
		{
			int x = im.getWidth(null);
			int y = im.getHeight(null);
			int pix[] = new int[x * y];
			PixelGrabber pg = new PixelGrabber(im, 0, 0, x, y, pix, 0, x);
			pg.grabPixels();
			for (int i = 0; i < x * y; i++)
			{
				float[] fk = KErab.hsb(pix[i]);
				fk[0] = fk[0] * 3; // errainetan 3 tarte
				int zati = (int) Math.floor(fk[0]);
				// The scaled hue picks one of three segments, each blending two neighbouring icon
				// colours by the hue's fraction; the result is then mixed with a gray of the
				// pixel's brightness, weighted by its saturation.
				Color k1 = KErab.nahastu(kol[(zati + 1) % 3], kol[zati % 3], fk[0] - zati);
				int p = k1.getRGB();
				int b = (int) (255 * fk[2]);
				int rgb = KErab.nahastu(p, b | b << 8 | b << 16, fk[1]);
				// Corner pixels get alpha 0; opaque pixels whose colour is 0 are stored as
				// 0x010101.
				pix[i] = (transp(i)? 0: 0xff000000) | (rgb == 0 && !transp(i)? 0x010101 : 0x00ffffff & rgb);
			}
			Image r = j.createImage(new MemoryImageSource(x, y, pix, 0, x));
			if (j instanceof Applet)
			{
				KErab.itxaroni(r, j);
				return r;
			}
			// irudia prest egon arte itxaron
			while (r.getWidth(null) <= 0)
				Thread.sleep(20);
			return r;
		} catch (Exception e)
		{
			e.printStackTrace();
			KErab.akats(e);
		}
		return im;
	}

	static boolean transp(int z)
	{
        int x = (z / zabal) % zabal;
		int y = z % zabal;
		// ertzetako puntuak transparenteak
		if(Math.min(x, zabal - x - 1) + Math.min(y, zabal - y - 1) < 2) return true;
		return false;
	}
}
