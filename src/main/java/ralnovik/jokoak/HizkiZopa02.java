/*
 * Runs a word-search game view with three parts: a board canvas where the local player drags from
 * one letter cell to another, a column of clue rows built with one label per character, and a
 * background of scattered letters. Platera's mouse handlers turn a press and a release into two
 * grid cells, which go out as an encoded string through cont().fireFromView. The model from zopa()
 * supplies the letters, which words are found or impossible, and the remaining fails. pictit
 * reacts to updates by playing a fading highlight for an int[] or rebuilding on "newsoup", and it
 * restyles the clues on every call. hasiZopa must fill lta and plta before pistak or tam index
 * them.
 */
package ralnovik.jokoak;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.model.games.LetterSoupModel02;

import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;
import org.torsaza.lw.event.LwMouseMotionEvent;
import org.torsaza.lw.event.LwMouseMotionListener;

import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTLabel;
import ralnovik.jokoview.TJoko;

public class HizkiZopa02 extends TJoko {

	private LwPanel pHitzak;
	private LwScrollPan pscHitz;
	private Platera platera;
	private LTLabel ltit, lSaiakerak;
	/**
	 * Highlight animated by pictit, holding from x, from y, to x, to y and a flag. A flag of 1
	 * blends red toward the "tit" colour at full opacity, and any other value fades red out. It is
	 * null when no animation runs.
	 */
	private int[] unekoa;
	private float propUnekoa;
	/**
	 * lta[i][j] is the label for character j of clue i, and plta[i][j] is the panel wrapping it.
	 * hasiZopa rebuilds both together, so they always have the same shape.
	 */
	private LTLabel[][] lta; // letren labelak
	private LwPanel[][] plta; // honen "lagun"ak.
	private PTapete ptap;

	/**
	 * Clue cell size set by tam(), clamped to 6..17. Below 10, panels shrink and lose their
	 * borders.
	 */
	private int tam;

	LetterSoupModel02 zopa() {
		return (LetterSoupModel02) txoko.game();
	}

	@Override
	public boolean pictit(Object obj) {
		super.pictit(obj);
		if (obj instanceof int[]) {
			unekoa = (int[]) obj;
			// Ten frames, 100 ms apart. propUnekoa stays 1.0 for i from 0 to 4, then drops by 0.2
			// per frame, from 0.9 at i=5 to 0.1 at i=9. A 500 ms hold follows before the highlight
			// is cleared.
			for (int i = 0; i < 10; i++) {
				propUnekoa = i < 5 ? 1.0f : 1.9f - .2f * i;
				platera.repaint();
				Kit.sleep(100L);
			}
			Kit.sleep(500L);
			unekoa = null;
		}
		if (Kit.equalString(obj, "newsoup")) {
			ptap.diseinu();
			hasiZopa();
		}
		// Runs for every update object, so clue styling and the tries label follow the model even
		// when neither branch matched.
		pistak();
		return true;
	}

	@Override
	public boolean hasteko() {
		setLwLayout(new Hilay(true, 0, 2));

		add("zlm", ptap = new PTapete());
		ptap.setLwLayout(new Hilay(true, 0, 2));
		ptap.add("z", ltit = new LTLabel("", 1, true, 16, 2, 2, "berde"));
		ptap.add("zlm", Hilay.flow(false, 1, 5, 5, platera = new Platera(), "lz",
				Hilay.flow(true, 1, 0, 3, lSaiakerak = new LTLabel("", 1, true, 11, 5, 4, "adi"), "em", pscHitz = new LwScrollPan(
						pHitzak = new LwPanel(), 2), "em"), "e"));

		lSaiakerak.eginBotoi(KErab.kol("tit"), null, null);
		lSaiakerak.kolore("adi", "menu", 1);
		pHitzak.setLwLayout(new Hilay(true, 0, 1));
		lSaiakerak.setVisible(false);
		pscHitz.setVisible(false);
		LTErab.ertza(pscHitz, "plain", 1);
		LTErab.bg(pHitzak, "atze0");

		return true;
	}

	@Override
	public void moldatu() {
		// tam() runs off the calling thread. It and hasiZopa are synchronized on this view, so
		// resizing cannot interleave with replacing the arrays.
		new Thread(new Runnable() {
			@Override
			public void run() {
				tam();
				invalidate();
			}
		}).start();
		txoko.baDabil(5);
	}

	@Override
	public void ertza(int e) {
		// Sets the same inset on all four sides, half the border plus one: e=5 gives 3.
		setInsets(e / 2 + 1, e / 2 + 1, e / 2 + 1, e / 2 + 1);
	}

	private synchronized void tam() {
		Dimension d = getSize();
		// Limited by width per column (10 plus 3 per column) and by height per clue row. Example:
		// 400x300 with 10 columns and 5 words gives 400/40=10 and 270/7-5=33, so tam=10.
		tam = Math.max(
				6,
				Math.min(
						17,
						Math.min(d.width / (10 + zopa().cols() * 3),
								(d.height - 30) / (1 + zopa().countWords() * 6 / 5) - 5)));
		if (plta != null) {
			for (int i = 0; i < plta.length; i++) {
				for (int j = 0; j < plta[i].length; j++) {
					// Small sizes shave 2 pixels off each panel. The label font is tam (plus one
					// below 8), capped at 13.
					plta[i][j].setPSSize(tam - (tam < 10 ? 2 : 0),
							tam * 6 / 5 - (tam < 10 ? 2 : 0));
					lta[i][j].tam = Math.min(13, tam < 8 ? tam + 1 : tam);
				}
			}

		}
	}

	private synchronized void hasiZopa() {
		pHitzak.removeAll();
		pscHitz.setVisible(zopa().countWords() > 0);
		ltit.esan = zopa().soupTitle();
		lta = new LTLabel[zopa().countWords()][];
		plta = new LwPanel[zopa().countWords()][];
		for (int i = 0; i < zopa().countWords(); i++) {
			String s = zopa().clue(i);
			lta[i] = new LTLabel[s.length()];
			plta[i] = new LwPanel[s.length()];
			for (int j = 0; j < s.length(); j++) {
				lta[i][j] = new LTLabel("", 1, false, 13, 0, 0, "lin");
				plta[i][j] = Hilay.flow(true, 1, 0, 0, lta[i][j], "zlm");
			}
			pHitzak.add("i", Hilay.flow(false, 0, 2, 2, plta[i], "em"));
		}
		// Sizes the freshly built panels right away.
		tam();
	}

	private void pistak() {
		int[] lc = zopa().lastClue;
		for (int i = 0; i < zopa().countWords(); i++) {
			String s = zopa().clue(i);
			boolean aurki = zopa().found(i);
			for (int j = 0; j < s.length(); j++) {
				// Spaces get a darker background, so word gaps stay visible while a word is
				// unfound.
				boolean ikusgai = !Character.isSpaceChar(s.charAt(j));
				LTErab.ertza(plta[i][j], tam < 10 ? "huts"
						: aurki ? "sunken2" : "raised", tam < 10 ? 0
						: 1);
				LTErab.bg(plta[i][j], aurki ? null : ikusgai ? new Color(0xfff8eb)
						: new Color(0xf8d18d));
				lta[i][j].setText(s.charAt(j) + "");
				// The cell at lastClue (clue index, character index) is marked "adi". A found word
				// overrides this with "tit".
				lta[i][j].kolore(aurki ? "tit" : lc != null && lc[0] == i
						&& lc[1] == j ? "adi" : "lin", null, aurki || tam < 10 ? -1 : 1);
			}
		}
		int x = zopa().remainFails();
		// The tries counter shows only while 1 to 5 failures remain.
		lSaiakerak.setVisible(x < 6 && x > 0);
		lSaiakerak.setText(KErab.hi("zopa.tries") + ": " + x);
		repaint();
	}

	@Override
	public void showit() {
		hasiZopa();
		pistak();
	}

	private boolean aktibo() {
		return cont().isLocalTurn();
	}

	private String comm(Point p, Point q) {
		// Encodes p.x, p.y, q.x, q.y in that order, each passed through KErab.str0 with 2. Returns
		// empty when either point is null.
		return p != null && q != null ? KErab.str0(p.x, 2) + KErab.str0(p.y, 2)
				+ KErab.str0(q.x, 2) + KErab.str0(q.y, 2) : "";
	}

	class Platera extends LwCanvas implements LwMouseListener,
			LwMouseMotionListener {
		FontMetrics fm;
		double laukiT;
		int altuera, // platera altuera neurtu
		zabalera; // platera zabalera neurtu
		double x0, y0; // platera zehazteko, beharrezkoak.
		private int borde = 2; // borde zabalera neurtu

		/**
		 * Cell side in whole pixels, because both divisions are integer before widening. Example:
		 * 300x200 with c=10, r=8 gives min(196/8, 296/10)=24, x0=28 and y0=2, which centres the
		 * grid inside the border.
		 */
		private void neurriakHartu(Dimension d, int c, int r) {
			zabalera = d.width;
			altuera = d.height;
			laukiT = Math.min((altuera - borde * 2) / r,
					(zabalera - borde * 2) / c);
			x0 = (zabalera - laukiT * c) / 2.0 - borde;
			y0 = (altuera - laukiT * r) / 2.0 - borde;
		}

		public void paintLoop(Graphics g, Dimension d, Point from, Point to,
				Color col, int r, int c, float prop) {
			if (from == null || to == null) {
				return;
			}
			Graphics2D g2 = (Graphics2D) g;
			// Zehatza bihurtze aldera (antialias)
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			neurriakHartu(d, c, r);
			int[] burb =  {from.x, from.y, to.x, to.y} ;
			drawLoop(g2, burb, col, prop);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);

		}

		/**
		 * Bi gelaxken arteko lerroaren angelua, gradutan.
		 */
		public int angeluaNeurtu(int x1, int y1, int x2, int y2) {
			// Degrees counterclockwise from +x with y treated as upward, truncated to int.
			// (0,0)->(3,0) gives 0 and (3,0)->(0,0) gives 180. (0,0)->(3,3) gives atan(-1), about
			// -45, plus 360 = 315. The vertical (0,0)->(0,3) divides by 0.0, so atan gives 90,
			// plus 180 = 270.
			double ang = Math.atan((y2 - y1) / (double) (x1 - x2));
			int rad = (int) (ang * 180 / Math.PI);
			if (x2 > x1) {
				if (y1 == y2) {
					rad = 0;
				} else if (y2 > y1) {
					rad += 360;
				}
			} else {
				rad += 180;
			}
			return rad;
		}

		private void drawLoop(Graphics2D g2, int[] coords, Color color,
				float prop) {
			int x1 = coords[0];
			int y1 = coords[1];
			int x2 = coords[2];
			int y2 = coords[3];
			int ang = angeluaNeurtu(x1, y1, x2, y2);
			int rot = (ang + 90) % 360;
			double rad = rot * Math.PI / 180;
			// radius is laukiT/3, so the capsule is two thirds of a cell thick. Both endpoints
			// shift by the same perpendicular vector, so their distance equals the distance
			// between cell centres.
			double radius = laukiT / 2 - laukiT / 6;
			double  cx1 = x1* laukiT + laukiT / 2 + Math.cos(rad)
					* radius,
					cy1 = y1* laukiT + laukiT / 2 - Math.sin(rad)
							* radius,
							cx2 = x2* laukiT + laukiT / 2 + Math.cos(rad)
									* radius,
									cy2 =  y2 * laukiT + laukiT / 2 - Math.sin(rad)
											* radius;
			// Built horizontally from the start cell, then rotated by 360-ang about that cell's
			// centre. Example with laukiT=30 from column 0 to 3: the length is 90+20=110, running
			// from 5 px inside cell 0 to 5 px before cell 3's right edge.
			RoundRectangle2D rr = new RoundRectangle2D.Double(
					x0 +borde+  x1* laukiT + laukiT / 6, 
					y0 +borde+ y1 * laukiT + laukiT / 6, 
					Math.sqrt(Math.pow(cx1 - cx2, 2) + Math.pow(cy1 - cy2, 2)) + radius
							* 2, radius * 2, radius * 2, radius * 2);
			AffineTransform at = AffineTransform.getRotateInstance(
					Math.toRadians(360.0 - ang), x0 +borde+ x1* laukiT + laukiT / 2, y0 +borde+ y1 * laukiT + laukiT / 2);
			Shape sh = at.createTransformedShape(rr);
			synchronized (this) {
			// Fills with alpha of a quarter of prop, outlines in dark gray, then restores the
			// previous composite for later drawing.
			AlphaComposite ac = AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, .25f * prop);
			Composite defcon = g2.getComposite();
			g2.setComposite(ac);
			g2.setColor(color);
			g2.fill(sh);
			g2.setColor(Color.DARK_GRAY);
			g2.draw(sh);
			g2.setComposite(defcon);
			}
		}

		/*
		 * Puntu batetik zein ilaratan dagoen jakiteko
		 */
		public Point getRowCol(int x, int y, int r, int c) {
			// Picks the cell under the point, clamped to the last row and column. It accepts that
			// cell only within 0.42 cells of its centre, so points near edges or corners return
			// null. With laukiT=30 and x0+borde=30, x=50 maps to column 0, whose centre is 45.
			Point candidato = new Point((int) Math.min(c - 1, (x - x0-borde) / laukiT),
					(int) Math.min(r - 1, (y - y0 -borde)/ laukiT));
			double dist = Math.sqrt(Math.pow(candidato.x * laukiT + x0 + borde + laukiT / 2 - x,
					2) + Math.pow(candidato.y * laukiT + y0 + borde+ laukiT / 2 - y, 2));
			return dist <= laukiT * .42 ? candidato : null;
		}

		@Override
		public void paint(Graphics g) {
			// Draw order: board, then loops for found words ("tit") or impossible ones ("adi"),
			// then the drag preview, then the animated highlight on top.
			paint(g, getSize(), zopa().getLetters(), aktibo());
			for (int i = 0; i < zopa().countWords(); i++) {
				if (zopa().found(i) || zopa().impossible(i)) {
					paintLoop(g, getSize(),
							zopa().buble(i)[0], zopa().buble(i)[1],
							KErab.kol(zopa().impossible(i) ? "adi" : "tit"),
							zopa().rows(), zopa().cols(), 1.0f);
				}
			}
			if (start != null && aktibo()) {
				// The red preview reaches the end cell only when isLine accepts the pair;
				// otherwise it is a dot on the start cell.
				paintLoop(g, getSize(), start, end != null
						&& zopa().isLine(start.x, start.y, end.x, end.y) ? end
						: start, Color.red, zopa().rows(), zopa().cols(), 1.0f);
			}
			if (unekoa != null) {
				paintLoop(g, getSize(), new Point(unekoa[0], unekoa[1]), new Point(
						unekoa[2], unekoa[3]),
						unekoa[4] == 1 ? KErab.nahastu(Color.red, KErab.kol("tit"),
								propUnekoa)
								: Color.red
						, zopa().rows(), zopa().cols(),
						(float) (unekoa[4] == 1 ? 1.0 : propUnekoa));
			}
		}

		public void paint(Graphics g, Dimension d, char[][] hiz, boolean turno) {
			if (hiz == null || hiz.length == 0 || hiz[0].length == 0) {
				return;
			}
			// Platera atzealdea eta ertza
			int x = (int) Math.round(x0);
			int y = (int) Math.round(y0);
			int w = (int) Math.round(borde * 2 + laukiT * hiz.length);
			int h = (int) Math.round(borde * 2 + laukiT * hiz[0].length);
			g.setColor(new Color(turno ? 0xfefaf0 : 0xf4e7cd));
			g.fillRect(x + 1, y + 1, w - 2, h - 2);
			g.setColor(Color.black);
			g.drawRect(x, y, w - 1, h - 1);
			Graphics2D g2 = (Graphics2D) g;
			// Zehatza bihurtze aldera (antialias)
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// Letrak margotu
			g2.setColor(new Color(0x525288));
			// hiz is indexed [column][row]: hiz.length is the column count, and i moves along x.
			neurriakHartu(d, hiz.length, hiz[0].length);
			g2.setFont(new Font("Verdana", Font.BOLD, (int) (laukiT / 2)));
			fm = g2.getFontMetrics();
			for (int i = 0; i < hiz.length; i++) {
				for (int j = 0; j < hiz[0].length; j++) {
					// Each letter is centred horizontally using charWidth. Its baseline sits at
					// three quarters of the cell, raised by a fifteenth of the font height.
					g2.drawString(hiz[i][j] + "", (float) (x0 + borde + laukiT * i
							+ (laukiT - fm.charWidth(hiz[i][j])) / 2), (float) (y0
							+ borde + laukiT * j + laukiT * 3.0 / 4 - fm
							.getHeight()
							/ 15));
				}
			}
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);

		}

		Point start, end;

		@Override
		public void mousePressed(LwMouseEvent e) {
			if (!aktibo()) {
				return;
			}
			// A press that misses every cell centre leaves start null, so the following drag and
			// release are ignored.
			start = end = getRowCol(e.getX(), e.getY(), zopa().rows(),
					zopa().cols());
			repaint();
		}

		@Override
		public void mouseReleased(LwMouseEvent e) {
			if (!aktibo() || start == null) {
				end = null;
				start = null;
				return;
			}
			end = getRowCol(e.getX(), e.getY(), zopa().rows(), zopa().cols());
			if (end != null) {
				// A move is sent only when the release lands on a cell.
				cont().fireFromView(comm(start, end));
			}
			end = null;
			start = null;
			repaint();
		}

		@Override
		public void mouseDragged(LwMouseMotionEvent me) {
			// If the turn is lost mid-drag, the selection is dropped.
			if (!aktibo() || start == null) {
				end = null;
				start = null;
				return;
			}
			end = getRowCol(me.getX(), me.getY(), zopa().rows(), zopa().cols());
			repaint();
		}

		@Override
		public void mouseClicked(LwMouseEvent e) {
		}

		@Override
		public void mouseEntered(LwMouseEvent e) {
		}

		@Override
		public void mouseExited(LwMouseEvent e) {
		}

		@Override
		public void endDragged(LwMouseMotionEvent e) {
		}

		@Override
		public void startDragged(LwMouseMotionEvent e) {
		}

		@Override
		public void mouseMoved(LwMouseMotionEvent e) {
		}

	}

	/**
	 * Atzealdea, letra sakabanatuekin.
	 */
	class PTapete extends LwPanel {

		int[] val;
		double[][] puntuak;
		double[] tam;
		Color[] kol;
		private double DIST = .1, MG = .02;
		private int SIMB = 52;

		public PTapete() {
			diseinu();
		}

		private void diseinu() {
			val = new int[SIMB];
			tam = new double[SIMB];
			// Draws from the model's freeRandom, so zopa() must already work when the constructor
			// calls this.
			puntuak = KErab.puntuRnd(SIMB, DIST, MG, zopa().freeRandom);
			kol = new Color[SIMB];
			for (int i = 0; i < SIMB; i++) {
				// Each size is DIST*sqrt(2) times a factor from 0.75 to 1. Each letter appears
				// twice: the first 26 are tinted from "tit" and the rest from "adi", each mixed
				// with "atze" by 0.05 to 0.10.
				tam[i] = DIST * Math.sqrt(2.) * (3. + r01()) / 4;
				val[i] = i % 26;
				kol[i] = KErab.nahastu(KErab.kol(i < 26 ? "tit" : "adi"), KErab.kol("atze"),
						0.05 + 0.05 * r01());
			}
		}

		private double r01() {
			return zopa().freeRandom.nextDouble();
		}

		void aldatu() {
			diseinu();
			repaint();
		}

		@Override
		public void update(Graphics g) {
			g.setColor(KErab.kol("atze"));
			Dimension d = getSize();
			g.fillRect(0, 0, d.width, d.height);
			// Scale grows as the smaller side to the power 0.9. puntuak holds fractions of width
			// and height, and each letter is centred on its point.
			double esk = Math.pow(Math.min(d.width, d.height), .9);
			int siz, px, py;
			for (int i = 0; i < SIMB; i++) {
				siz = (int) Math.round(esk * tam[i]);
				px = (int) Math.round(d.width * puntuak[i][0]) - siz / 2;
				py = (int) Math.round(d.height * puntuak[i][1]) - siz / 2;
				KErab.etik(g, new Point(px + (siz - 1) / 2, py + (siz - 1) / 2),
						(int) Math.round((siz - 1) * .85), (char) (65 + val[i]) + "",
						kol[i], null, true);
			}
		}

		@Override
		public boolean isOpaque() {
			return true;
		}
	}
}
