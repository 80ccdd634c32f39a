/*
 * Draws and animates a domino table for a DominoModel03 game: a felt with random decorative tiles,
 * one hand panel per seat, a chain panel, a deal panel and an optional bag panel. hasteko builds
 * the panel tree once and collects every piece panel in pppi, so tam() can resize them all from
 * the shared half-tile size tam. showit rebuilds every panel's pieces from the model. A "move"
 * command passed to pictit instead diffs each panel against the model, fading removed pieces out
 * and new ones in. Each piece is a Pieza: a BiZati holding two Zati halves, plus optional arrow
 * buttons that flip it or shift it within its panel.
 */
package ralnovik.jokoak;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.LinkedList;
import java.util.List;

import ludo.beti.KErab;
import ludo.model.base.ChangeTurn;
import ludo.model.base.DominoPiece;
import ludo.model.base.Kit;
import ludo.model.base.PiecePosition;
import ludo.model.games.DominoModel03;

import org.torsaza.lw.LayoutContainer;
import org.torsaza.lw.Layoutable;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwLayout;
import org.torsaza.lw.LwPanel;

import ralnovik.bakar.AgCanvas;
import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.GainPanel;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.Taulay;
import ralnovik.bakar.Tinlay;
import ralnovik.jokoview.TJoko;
import ralnovik.jokoview.TPieza;

public class Domino03 extends TJoko {
	/**
	 * Indexed by seat; kokaNeu rotates this array when the viewpoint changes.
	 */
	LwPanel pJokatu[];
	LwPanel pJarrita, pSaku, pBana;
	/**
	 * Hand panels first, then bag, chain and deal; the bag slot may be null, and tam() skips null
	 * entries.
	 */
	LwPanel pppi[];

	/**
	 * Filled by mugiPiezak during a move and emptied once that move's fade animation ends.
	 */
	List<Pieza> vborn, vdead;
	/**
	 * tam is the side of one square half-tile in pixels; txikia is a shrink step that ChainLay
	 * raises when the chain does not fit, which enlarges the divisor in tam().
	 */
	private int tam, txikia;
	private boolean koloretua;

	private PTapete ptap;
	/**
	 * When koloretua is set, koloreak is indexed by a half's pip value, so pips 0 to 6 map to
	 * entries 0 to 6.
	 */
	private static Color kolTapete = new Color(0x50a050), koloreak[] = {
			Color.black, new Color(0xa0), new Color(0x700070),
			new Color(0xa00000), new Color(0x707000), new Color(0xa000),
			new Color(0x7070) };

	DominoModel03 domino() {
		return (DominoModel03) txoko.game();
	}

	@Override
	public boolean pictit(Object komando) {
		// The turn owner is filled in from the model before the base class handles the command.
		if (komando instanceof ChangeTurn) {
			ChangeTurn ct = (ChangeTurn) komando;
			ct.turnOwner = domino().turnPlace();
		}
		if (!super.pictit(komando))
			return false;

		try {

			if (Kit.equalString(komando, "deal")) {
				invalidate();
				ptap.aldatu();
				kokaNeu();
			}

			// play(p[012]) play chain
			if (Kit.equalString(komando, "move")) {
				// Only hands for which jarriMov is true get arrow buttons on newly created pieces.
				for (int i = 0; i < pJokatu.length; i++)
					mugiPiezak(pJokatu[i],
							domino().getPieces("play" + i), jarriMov(i));
				mugiPiezak(pJarrita, domino().getPieces("chain"),
						false);
				// duplid is true when any piece left the deal panel; in that case the fade is
				// skipped entirely.
				boolean duplid = mugiPiezak(pBana, domino()
						.getPieces("deal"), false);
				mugiPiezak(pSaku, domino().getPieces("bag"), false);
				int fases = 15;
				// fade removed pieces out and new pieces in
				if (!duplid && !cont().skipAnimation)
					for (int i = 0; i <= fases; i++) {
						// There are 16 steps (i from 0 to 15); with abiadura 2, each step calls
						// Kit.sleep(15).
						Kit.sleep((long) Math.ceil(30.0 / txoko.abiadura()));
						double transLevel = (double) i / fases;
						for (Pieza pi : vdead) {
							// Dead pieces fade at twice the speed, so paintLevel runs from 1 to
							// -1. Once it is negative, Zati shrinks its preferred size, which is
							// why invalidate is needed here. At the last step paintLevel is -1 and
							// the size becomes 0.
							pi.paintLevel = 1 - transLevel * 2;
							pi.invalidate();
							pi.repaint();
						}
						for (Pieza pi : vborn) {
							// New pieces keep full size while paintLevel rises from 0 to 1, so a
							// repaint is enough.
							pi.paintLevel = transLevel;
							pi.repaint();
						}
					}
				// Dead pieces stay in their panels until the animation ends and are only removed
				// here.
				for (Pieza pi : vdead) {
					LTErab.remove(pi);
					pi.dead = false;
				}
				for (Pieza pi : vborn)
					pi.born = false;
				vdead.clear();
				vborn.clear();
				return true;
			}

			return true;

		} catch (Exception e) {
			KErab.akats(e);
			return false;
		}
	}

	@Override
	public void moldatu() {
		// Resetting txikia lets the chain try full size again after a resize; tam runs on its own
		// thread.
		txikia = 0;
		new Thread(new Runnable() {
			public void run() {
				tam(true);
				invalidate();
			}
		}).start();
		super.moldatu();
	}

	private synchronized void tam(boolean zabalDaiteke) {
		Dimension d = getSize();
		// Always odd. For 800x600 the sum is 600*3+800 = 2600, so 2600/200 = 13 and t = 27; with
		// txikia 2 the divisor is 220, giving 11 and t = 23.
		int t = (Math.min(d.height, d.width) * 3 + Math.max(d.height, d.width))
				/ (200 + txikia * 10) * 2 + 1;
		// Growing is allowed only when zabalDaiteke is set, otherwise tam can only shrink; nothing
		// happens before hasteko has filled pppi.
		if (t > 0 && t != tam && pppi != null && (zabalDaiteke || t < tam)) {
			tam = t;
			for (int i = 0; i < pppi.length; i++)
				if (pppi[i] != null) {
					LwLayout lay = pppi[i].getLwLayout();
					if (lay instanceof Hilay) {
						Hilay h = (Hilay) lay;
						// With tam 27, vertical layouts get 57 as the first argument and
						// horizontal ones get 72 as the second; the other argument is 0.
						h.dfix(h.bert ? tam * 2 + 3 : 0, h.bert ? 0 : tam * 2
								+ 5 + tam / 2);
					}
					LTErab.inv(pppi[i]);
				}
		}
		if (tam > 1)
			txoko.baDabil(5);
	}

	class PTapete extends LwPanel {
		int val[][];
		double x[], y[], siz[];
		Color kol[];
		boolean bert[];

		public PTapete() {
			diseinu();
		}

		private void diseinu() {
			val = new int[4][2];
			x = new double[4];
			y = new double[4];
			siz = new double[4];
			bert = new boolean[4];
			kol = new Color[4];
			// divx and divy split the unit square into four quadrants. Tile i sits in the left
			// column when i<2 and in the top row when i is even.
			double divx = .35 + .3 * r01(), divy = .35 + .3 * r01();
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 2; j++)
					val[i][j] = 1 + domino().freeRndInt(6);
				double tmax = Math.max(i < 2 ? divx : 1 - divx,
						i % 2 == 0 ? divy : 1 - divy);
				// Between 40% and 80% of the larger side of its quadrant.
				siz[i] = (.4 + .4 * r01()) * tmax;
				x[i] = i < 2 ? (divx - siz[i]) * r01() : divx + (1 - divx - siz[i])
						* r01();
				y[i] = i % 2 == 0 ? (divy - siz[i]) * r01() : divy
						+ (1 - divy - siz[i]) * r01();
				bert[i] = r01() < .5;
				// Each channel is drawn from 192 to 255 before being blended with the felt.
				kol[i] = new Color(192 + domino().freeRndInt(64), 192
						+ domino().freeRndInt(64), 192 + domino().freeRndInt(64));
				kol[i] = KErab.nahastu(kol[i], kolTapete, .2 + .1 * r01());
			}
		}

		void aldatu() {
			diseinu();
			repaint();
		}

		private double r01() {
			return domino().freeRandom.nextDouble();
		}

		@Override
		public void update(Graphics g) {
			g.setColor(kolTapete);
			Dimension d = getSize();
			g.fillRect(0, 0, d.width, d.height);
			for (int i = 0; i < kol.length; i++) {
				// z is the border and t becomes one face: a tile is two faces plus three borders
				// long. With siz*min = 300: z = 11, t = (300-33)/2 = 133, giving a 144x299 tile.
				int t = (int) Math.round(siz[i] * Math.min(d.width, d.height));
				int z = 1 + t / 30;
				t = (t - 3 * z) / 2;
				// The shorter side is shifted by t/2 so the tile sits centred in its square.
				int xx = (int) Math.round(x[i] * d.width) + (bert[i] ? t / 2 : 0);
				int yy = (int) Math.round(y[i] * d.height) + (bert[i] ? 0 : t / 2);
				g.setColor(kol[i]);
				g.fillRect(xx, yy, bert[i] ? t + 2 * z : 2 * t + 3 * z,
						bert[i] ? 2 * t + 3 * z : t + 2 * z);
				for (int j = 0; j < 2; j++) {
					g.setColor(kolTapete);
					g.fillRect(xx + z + (!bert[i] && j != 0 ? (z + t) : 0), yy
							+ z + (bert[i] && j != 0 ? (z + t) : 0), t, t);
					KErab.drawDice(g, xx + z + (j != 0 && !bert[i] ? (z + t) : 0),
							yy + z + (j != 0 && bert[i] ? (z + t) : 0), t, kol[i],
							kolTapete, bert[i], val[i][j]);
				}
			}
		}

		@Override
		public boolean isOpaque() {
			return true;
		}
	}

	class Pieza extends LwPanel implements AginteEntzule {
		DominoPiece dompi;
		double paintLevel;
		boolean dead, born, alreves;
		LwPanel pmugi;
		BiZati bizati;

		/**
		 * When mu is set, a row of arrows is added: left (-1), flip (0) and right (1).
		 */
		Pieza(DominoPiece dp, boolean mu) {
			super();
			dompi = dp;
			bizati = new BiZati(this);
			setLwLayout(new Hilay(true, 1, 2));
			add("e", bizati);
			if (mu)
				add("e", pmugi = Hilay.flow(false, 1,
						0, 0, new AgFlip(this, -1), "e", new AgFlip(this, 0),
						"e", new AgFlip(this, 1), "e"));
		}

		public void aginte(Object obj) {
			AgFlip gezi = (AgFlip) obj;
			// nora 0 swaps the halves. Otherwise the piece moves one slot, wrapping around: at
			// position 0 of 5 with nora -1, (0-1+5)%5 = 4 sends it to the end.
			if (gezi.nora == 0) {
				orienta(!alreves);
				repaint();
			} else {
				LwPanel papa = (LwPanel) getLwParent();
				int pos = papa.indexOf(this);
				int sum = papa.count();
				papa.remove(this);
				papa.insert((pos + gezi.nora + sum) % sum, "e", this);
			}
		}

		private boolean vertical() {
			return ((Hilay) bizati.getLwLayout()).bert;
		}

		public void orienta(boolean b) {
			// Acts only when the value changes, by moving the first Zati to the end, which swaps
			// the two halves.
			if (b != alreves) {
				alreves = b;
				Zati z = (Zati) bizati.get(0);
				bizati.remove(0);
				bizati.add("zlm", z);
			}
		}
	}

	class BiZati extends LwPanel {
		Pieza pieza;
		Zati zatiak[];
		boolean alreves;

		BiZati(Pieza p) {
			pieza = p;
			setLwLayout(new Hilay(true, 1, 1));
			setInsets(1, 1, 1, 1);
			zatiak = new Zati[2];
			for (int i = 0; i < 2; i++)
				add("zlm", zatiak[i] = new Zati(pieza));
			// New pieces start fully drawn; mugiPiezak's born pieces are faded in from 0 by
			// pictit.
			pieza.paintLevel = 1;
			values();
		}

		void values() {
			for (int i = 0; i < 2; i++)
				zatiak[i].val = i == 0 ? pieza.dompi.upLeft
						: pieza.dompi.downRight;
		}

		@Override
		public void update(Graphics g) {
			g.setColor(KErab.nahastu(Color.black, kolTapete, pieza.paintLevel));
			Dimension d = getSize();
			g.fillRect(0, 0, d.width, d.height);
			// A hidden piece gets a small drawn mark, and only when its box is larger than 10x10;
			// Zati draws nothing for it.
			if (pieza.dompi.hidden && d.width > 10 && d.height > 10) {
				g.setColor(KErab.nahastu(Color.white, kolTapete, pieza.paintLevel));
				g.fillRect(d.width / 2 - 4, d.height / 2 - 4, 2, 7);
				g.fillRect(d.width / 2 - 2, d.height / 2 + 1, 2, 2);
				g.fillRect(d.width / 2 - 1, d.height / 2 - 2, 6, 2);
				g.fillRect(d.width / 2 + 1, d.height / 2, 2, 5);
			}
		}

		@Override
		public boolean isOpaque() {
			return true;
		}

	}

	class Zati extends TPieza {
		Pieza pieza;
		int val;

		Zati(Pieza p) {
			super(Domino03.this);
			pieza = p;
		}

		@Override
		public Dimension getPreferredSize() {
			// A negative paintLevel shrinks the half: with tam 27 and paintLevel -0.5, floor(13.5)
			// = 13.
			int t = pieza.paintLevel >= 0 ? tam : Math.max(0, (int) Math
					.floor(tam * (pieza.paintLevel + 1)));
			return new Dimension(t, t);
		}

		@Override
		public String gako() {
			// This half's value comes first, then the other half's: on a 3|5 piece, the half with
			// val 5 yields "53".
			return val + "" + (pieza.dompi.upLeft == val ? pieza.dompi.downRight
					: pieza.dompi.upLeft);
		}

		@Override
		public void paint(Graphics g) {
			if (pieza.dompi.hidden)
				return;
			Color atze = Color.white;
			Color aurre = koloretua ? koloreak[val] : Color.black;
			// Tints a half blue when it is below the piece's average, red when above and magenta
			// on doubles; on 2|5 the sum is 7, so the 2 half (4<7) is blue.
			if (luz()) {
				int sum = pieza.dompi.upLeft + pieza.dompi.downRight;
				atze = KErab.nahastu(atze, val * 2 < sum ? Color.blue
						: val * 2 == sum ? Color.magenta : Color.red, .8);
			}
			if (pieza.born || pieza.dead) {
				atze = KErab.nahastu(atze, kolTapete, pieza.paintLevel);
				aurre = KErab.nahastu(aurre, kolTapete, pieza.paintLevel);
			}
			g.setColor(atze);
			g.fillRect(0, 0, tam, tam);
			KErab.drawDice(g, 0, 0, tam, aurre, atze, pieza.vertical(), val);
		}
	}

	@Override
	public boolean hasteko() {
		// A mirrored game has twice as many seats as players.
		int zposic = zk() * (domino().mirror ? 2 : 1);
		lIzen = new LTLabel[zposic];
		iIkon = new LTImg[zposic];
		lEsan = new LTLabel[zposic];
		vborn = new LinkedList<Pieza>();
		vdead = new LinkedList<Pieza>();
		tam(true);
		int x = txoko.ikuspegi();
		azkenIkuspegi = x;
		pJokatu = new LwPanel[zposic];
		setLwLayout(new Hilay(false, 1, 10));
		// With two seats the bag panel sits on the left. With three, the top row holds two
		// opponents side by side. With four, seats x+3 and x+1 flank the centre.
		LwPanel panel = pJokatu.length == 2 ? pSaku = new LwPanel() : null;
		LwPanel panel1 = pJokatu.length == 3 ? Tinlay.bi(false, 0, 10,
				zonaJugador((x + 2) % 3, 0, false), zonaJugador((x + 1) % 3, 0,
						false), 0, 0, 0.5) : zonaJugador((x + pJokatu.length / 2)
				% pJokatu.length, 0, false);
		LwPanel panel2 = pJokatu.length == 4 ? zonaJugador((x + 3) % 4, 1, true)
				: (pJokatu.length == 3) && (domino().dealPieces < 9) ? pSaku = new LwPanel()
						: null;
		LwPanel pErdi, p1 = Hilay.flow(
				false,
				1,
				3,
				3,
				panel,
				"e",
				Hilay.flow(true, 1, 0, 3, panel1, "z", Hilay.flow(false, 1, 0, 3,
						panel2, "e", pErdi = new GainPanel(), "zlm",
						pJokatu.length == 4 ? zonaJugador((x + 1) % 4, 1, true)
								: null, "e"), "zlm", Hilay.flow(false, 1, 0, 2,
						Hilay.flow(true, 1, 0, 0, zonaJugador(x, 2, false), "e"),
						"l"), "z"), "zlm");
		ptap = new PTapete();
		ptap.setLwLayout(new Hilay(true, 1, 0));
		ptap.add("zlm", p1);
		LwPanel p0;
		add("zlm", p0 = Hilay.flow(true, 1, 1, 0, ptap, "zlm"));
		LTErab.bg(p0, new Color(0x6000));
		pErdi.add(pBana = new LwPanel());
		pErdi.add(pJarrita = new LwPanel());
		pBana.setLwLayout(new Taulay(4, 7, 4, 4, 0.));
		pJarrita.setLwLayout(new ChainLay());
		if (pSaku != null)
			pSaku.setLwLayout(new GroupLay(true, 1, 4));
		pppi = new LwPanel[pJokatu.length + 3];
		for (int i = 0; i < pJokatu.length; i++)
			pppi[i] = pJokatu[i];
		pppi[pJokatu.length] = pSaku;
		pppi[pJokatu.length + 1] = pJarrita;
		pppi[pJokatu.length + 2] = pBana;
		return true;
	}

	private LwPanel zonaJugador(int x, int non, boolean bert) {
		// non chooses the order: 0 gives identity, hand, label; 1 gives hand, identity, label; 2
		// gives label, hand, identity.
		LwPanel pid = identif(x, non == 1);
		pJokatu[x] = new LwPanel();
		lEsan[x] = new LTLabel(" ", 1, true, 13, 1, 1, null);
		lEsan[x].kolore = Color.yellow;
		pJokatu[x].setLwLayout(new GroupLay(bert, 1, 4));
		LwComponent c[] = new LwComponent[3];
		c[non] = pid;
		c[non == 1 ? 0 : 1] = pJokatu[x];
		c[non == 2 ? 0 : 2] = lEsan[x];
		return Hilay.flow(true, 1, 0, 4, c, "e e e");
	}

	protected LwPanel identif(int x, boolean bert) {
		if (!bert)
			return super.identif(x % pJokatu.length);
		else
			return Hilay.flow(true, 1, 0, 1,
					iIkon[x] = new LTImg(0, cont().getIcon(x % zk()), null), "e",
					lIzen[x] = new LTLabel(cont().getName(x % zk()), 1, true, 12,
							3, 2, "ttit"), "e");
	}

	private boolean jarriMov(int x) {
		// Pieces are movable only once a leader is set and the seat's player is local; the modulo
		// maps mirrored seats back to players.
		if ((domino().leader > -1) && (cont().isLocal(x % domino().getPlayerCount())))
			return true;
		else
			return false;
	}

	public void showit() {
		kokaNeu();
		tam(false);
		for (int i = 0; i < pJokatu.length; i++)
			jarriPiezak(pJokatu[i], domino().getPieces("play" + i),
					jarriMov(i));
		jarriPiezak(pJarrita, domino().getPieces("chain"), false);
		jarriPiezak(pBana, domino().getPieces("deal"), false);
		jarriPiezak(pSaku, domino().getPieces("bag"), false);
		repaint();
	}

	@Override
	public int saltopegi() {
		// Only the "7+7" option can shift the view. With leader 2 and view 0 the parity matches,
		// 2%4 = 2 > 1, and the result is 2. With leader 3 and view 0 the result is (3+1)%4 = 0, so
		// 0.
		if (!txoko.opzioa(0).equals("7+7"))
			return 0;
		int sale = domino().leader, gui = txoko.ikuspegi();
		return (sale + (sale % 2 == (gui % 2) ? 0 : 1)) % 4 > 1 ? 2 : 0;
	}

	public void kokaNeu() {
		int z = lIzen.length, n = (txoko.ikuspegi() + saltopegi()) % z, salto = n
				- azkenIkuspegi;
		if (salto == 0)
			return;
		LwPanel pj[] = new LwPanel[pJokatu.length];
		for (int i = 0; i < pJokatu.length; i++)
			pj[(i + salto + pJokatu.length) % pJokatu.length] = pJokatu[i];
		pJokatu = pj;
		super.kokaNeu();
		pictit("changeplayer");
	}

	private void jarriPiezak(LwPanel p, DominoPiece dp[], boolean mug) {
		if (p == null)
			return;
		p.removeAll();
		// Hilay layouts take the "e" constraint; other layouts are added plain.
		boolean hil = p.getLwLayout() instanceof Hilay;
		for (int i = 0; i < dp.length; i++) {
			Pieza pi = new Pieza(dp[i], mug);
			if (hil)
				p.add("e", pi);
			else
				p.add(pi);
		}
	}

	private Pieza bilaPieza(DominoPiece dp, LwPanel p) {
		try {
			if (p != null)
				for (int i = 0; i < p.count(); i++) {
					Pieza pi;
					// Pieces are matched by identity, not by value.
					if ((pi = (Pieza) p.get(i)).dompi == dp)
						return pi;
				}
			return null;
		} catch (Exception e) {
			KErab.akats(e);
			return null;
		}
	}

	private boolean mugiPiezak(LwPanel p, DominoPiece dp[], boolean mug) {
		boolean ret = false;
		if (p == null)
			return ret;
		boolean hil = p.getLwLayout() instanceof Hilay;
		// A missing piece is inserted at its model index, so the panel order follows the model's
		// order.
		for (int i = 0; i < dp.length; i++)
			if (bilaPieza(dp[i], p) == null) {
				Pieza pi = new Pieza(dp[i], mug);
				vborn.add(pi);
				pi.born = true;
				if (hil)
					p.insert(i, "e", pi);
				else
					p.insert(i, pi);
			}
		// Pieces the model no longer lists are only marked here; pictit removes them after the
		// fade.
		for (int i = 0; i < p.count();) {
			Pieza pi;
			DominoPiece dpi = (pi = (Pieza) p.get(i)).dompi;
			boolean dago = false;
			for (int j = 0; j < dp.length; j++)
				if (dp[j] == dpi)
					dago = true;
			if (!dago) {
				vdead.add(pi);
				pi.dead = true;
				ret = true;
			}
			i++;
		}
		return ret;
	}

	class ChainLay implements LwLayout {
		public Dimension calcPreferredSize(LayoutContainer c) {
			return new Dimension(1, 1);
		}

		public void componentAdded(Object id, Layoutable lw,
				int index) {
		}

		public void componentRemoved(Layoutable lw, int index) {
		}

		public void layout(LayoutContainer c) {
			PiecePosition pp[];
			// Each failed placement raises txikia, which shrinks tam through tam(false), until the
			// chain fits, tam drops to 2 or less, or txikia reaches 24.
			do {
				tam(false);
				// The box is tam+2 wide (a 1px inset per side) and 2*tam+3 tall, which is two
				// halves plus the insets and the gap.
				Dimension dpi = new Dimension(tam + 2, 2 * tam + 3);
				pp = domino().chainPositions(c.getSize(), dpi,
						1, true);
				if (pp != null)
					for (int i = 0; i < pp.length; i++) {
						Pieza p = (Pieza) c.get(i);
						boolean vert = pp[i].vertical();
						((Hilay) p.bizati.getLwLayout()).bert = vert;
						p.orienta(pp[i].reversed());
						// A horizontal piece swaps width and height.
						p.setSize(vert ? dpi.width : dpi.height,
								vert ? dpi.height : dpi.width);
						p.setLocation(pp[i].left(), pp[i].up());
					}
				else
					txikia++;
			} while (pp == null && tam > 2 && txikia < 24);
		}
	}

	class GroupLay extends Hilay {
		public GroupLay(boolean b, int a, int g) {
			super(b, a, g);
		}

		@Override
		public void componentAdded(Object id, Layoutable lw,
				int index) {
			Pieza p = (Pieza) lw;
			((Hilay) p.bizati.getLwLayout()).bert = !bert;
			super.componentAdded(id, lw, index);
		}
	}

	class AgFlip extends AgCanvas {
		Pieza pieza;
		int nora;

		AgFlip(Pieza p, int n) {
			super(p, null);
			bizi = true;
			pieza = p;
			nora = n;
		}

		@Override
		public Dimension getPreferredSize() {
			// The arrow's size follows the half-tile size, so it scales when tam changes.
			return new Dimension(tam / 3, tam / 2);
		}

		@Override
		public void paint(Graphics g) {
			g.setColor(KErab.nahastu(Color.black, KErab.kol(nora == 0 ? "adi"
					: "tit")));
			Dimension d = getSize();
			// With nora 0, triangles are drawn at both the top and bottom edges; with nora -1 only
			// the left-edge triangle is drawn, and with nora 1 only the right one.
			int t = nora == 0 ? (int) Math.round(d.height * .4)
					: ((d.height + 1) / 2);
			for (int i = 0; i < t; i++)
				for (int j = nora > 0 ? 1 : 0; j < (nora < 0 ? 1 : 2); j++)
					g.drawLine(nora == 0 ? d.width / 2 - i
							: j == 0 ? i : d.width - 1 - i,
							nora == 0 ? (j == 0 ? i : d.height - 1 - i)
									: d.height / 2 - i,
							nora == 0 ? d.width / 2 + i
									: j == 0 ? i : d.width - 1 - i,
							nora == 0 ? (j == 0 ? i : d.height - 1 - i)
									: d.height / 2 + i);
		}
	}
}
