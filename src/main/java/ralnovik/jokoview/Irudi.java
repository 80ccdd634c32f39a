/*
 * Wraps an off-screen image the size of the Joko, together with its Graphics, and draws into it at
 * positions that joko.luze converts to pixels. Methods that draw onto g call lanpetu first, which
 * clears joko.irudip when it points to this image. atera sets joko.irudip back to this image and
 * shows it, either through repaint or by drawing straight onto the desktop graphics. itxi disposes
 * the Graphics and drops the Joko and image, after which the object is unusable.
 */
package ralnovik.jokoview;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;

import ludo.beti.KErab;

import org.torsaza.lw.LwToolkit;

import ralnovik.bakar.LTErab;

public class Irudi {
	Image im;
	public int x, y;
	private Joko joko;
	public Graphics g;
	
	public Irudi(Joko j) {
		joko= j;
		x= joko.zabal;
		y= joko.altu;
		try {
			im= joko.txoko.etxe().createImage(x, y);
			(g= im.getGraphics()).setColor(KErab.kol("atze"));
			g.fillRect(0, 0, x, y);
		}
		catch (Exception e) { KErab.akats(e); }
	}
	
	public void opacity(float opacidad) {
		Graphics2D g2= (Graphics2D) g;
		// The clamped alpha stays on g for all later drawing until it is changed.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0, Math.min(1, opacidad))));
	}
	
	synchronized void margotu(Image i, double x, double y, Rectangle r) {
		lanpetu();
		r= r == null ? new Rectangle(0,0,1,1) : r;
		// r splits the image into r.width by r.height cells and picks cell (r.x, r.y), drawn
		// centred on the point; a 200x100 image with r (1,0,2,1) draws source x 100..200.
		int w= i.getWidth(null) / r.width, h= i.getHeight(null) / r.height, x0= joko.luze(x) - w/2, y0= joko.luze(y) - h/2, srcX= w * r.x, srcY= h * r.y;
		g.drawImage(i, x0, y0, x0 + w, y0 + h, srcX, srcY, srcX + w, srcY + h, null);
	}
	
	public void margotu(Image im, Kokapen k) {
		margotu(im, k.x, k.y, null);
	}
	
	// Gehienezko diametroa 1000.
	void margotu(Image im, Kokapen k, Kokapen l) {
		margotu(im, k, l, 1000);
	}
	
	synchronized void margotu(Image im, Kokapen k, Kokapen l, int diam) {
		lanpetu();
		if (im != null) {
			if (l == null)
				margotu(im, k.x, k.y, null);
			else {
				int d, x0= joko.luze(k.x - l.x / 2.0, 1), y0= joko.luze(k.y - l.y / 2.0, 1), x1= joko.luze(k.x + l.x / 2.0, -1), y1= joko.luze(k.y + l.y / 2.0, -1);
				// Oversized boxes shrink around their centre: x0 0, x1 1200 and diam 1000 give x1
				// 1100 and x0 99.
				if ((d= x1 - x0) > diam) {
					x1-= (d - diam) / 2;
					x0= x1 - diam - 1;
				}
				if ((d= y1 - y0) > diam) {
					y1-= (d - diam) / 2;
					y0= y1 - diam - 1;
				}
            g.drawImage(im, x0, y0, x1 - x0 + 1, y1 - y0 + 1, null);
			}
        }
	}
	
	/**
	 * Kokapenaren inguruko irudi zatia bi aldiz kopiatzen du; bigarrenari c koloreko 
	 * geruza erdi gardena gainjartzen zaio. 
	 */
	Image[] argitxo(Kokapen k, double d, Color c) {
		// z is the side, in pixels, of a square centred on k.
		int z= joko.luze(d), x= joko.luze(k.x) - z/2, y= joko.luze(k.y) - z/2;
		try {
			Image[] r= new Image[2];
			for (int i= 0; i < 2; i++)
				(r[i]= joko.txoko.etxe().createImage(z, z)).getGraphics().drawImage(im, 0, 0, z, z, x, y, x + z, y + z, null);
			int[] pix= new int[z*z];
			// The test equals (2i - z) squared plus (2j - z) squared < z squared, a disc of
			// diameter z, so the overlay is half-opaque colour c inside it, or over the whole
			// square when txoCuad is set.
			for (int i= 0; i < z; i++)
				for (int j= 0; j < z; j++)
					pix[i*z + j]= ((joko.txoCuad || 4*(i*i + j*j + z*z/2 - (i + j)*z) < z*z) ? 127 : 0) << 24 | (c.getRGB() & 0xFFFFFF);
			Image t= joko.txoko.etxe().createImage(new MemoryImageSource(z, z, pix, 0, z));
			KErab.itxaroni(t, joko.txoko.etxe());
			r[1].getGraphics().drawImage(t, 0, 0, null);
			KErab.itxaroni(r, joko.txoko.etxe());
			return r;
		}
		catch (Exception e) { return null; }
	}
	
	void imErrep(Image im, Kokapen k) {
		imErrep(im, joko.ref.erdi(), k);
	}

	// Fondoa lehenengo argumentua duen irudiaz osatzearen baliokidea
	synchronized void imErrep(Image im, Kokapen kerdi, Kokapen ktam) {
		lanpetu();
      int x0= joko.luze(kerdi.x - ktam.x / 2.0), y0= joko.luze(kerdi.y - ktam.y / 2.0), x1= joko.luze(kerdi.x + ktam.x / 2.0), y1= joko.luze(kerdi.y + ktam.y / 2.0),
	 		xi= im.getWidth(null), yi= im.getHeight(null);
      // Tiles from the top-left corner, clipped to the box, then clears the clip for later
      // drawing.
      g.setClip(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
      for (int i= x0; i < x1; i+= xi)
			for (int j= y0; j < y1; j+= yi)
      		g.drawImage(im, i, j, null);
      g.setClip(null);
	}

	synchronized void margotu(Irudi i) {
		if (i != null) {
			lanpetu();
			g.drawImage(i.im, 0, 0, null);
		}
	}
	
	void lanpetu() {
		if (joko.irudip == this)
			joko.irudip = null;
	}

	void atera() {
		if (joko.noizMoldatua == 0)
			return;
		joko.irudip= this;
		if (joko.txoko.istalita())
			joko.repaint();
		else {
			// Without istalita the image is drawn at once at the Joko's root location plus its
			// ertz offset, bypassing repaint.
			Point p= LTErab.location(joko, joko.txoko.applet().getRoot());
			synchronized (this) {
				Graphics2D g2= (Graphics2D) LwToolkit.getDesktop(joko.txoko.applet().getRoot()).getGraphics();
				g2.drawImage(im, p.x + joko.ertz.x, p.y + joko.ertz.y, null);
			}
			joko.txoko.baDabil(joko.ondoMoldatua ? 5 : 4);
		}
	}
	
	public void mezu(Kokapen k, double h, String s, boolean b) {
		mezu(k, h, s, Color.black, null, b);
	}
	
	public synchronized void mezu(Kokapen k, double h, String s, Color c, Color b, boolean neg) {
		lanpetu();
		KErab.etik(g, joko.luze(k), joko.luze(h), s, c, b, neg);
	}

	void itxi() {
		if (g != null)
			g.dispose();
		g= null;
		joko= null;
		im= null;
	}
}
