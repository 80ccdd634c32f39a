/*
 * A lightweight canvas element of a Joko view, identified by gako and shaped by a string of
 * one-letter flags in ezaugarriak that choose how it is drawn, hit-tested, enabled and shown. An
 * element either belongs to a Talde or sits at one indexed position of a Multzo (ku). Mouse events
 * go to the controller through its gako or its group's gako, and presses and releases also reach
 * Joko.pressed and Joko.released. Its own paint methods do nothing; margotu draws it into an Irudi
 * and, when no point is given, also sets its location and size.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.Cursorable;
import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;
import org.torsaza.lw.event.LwMouseMotionEvent;
import org.torsaza.lw.event.LwMouseMotionListener;

public class Alor extends LwCanvas
implements LwMouseListener, LwMouseMotionListener, Cursorable {
	
	protected Joko joko;
	public Talde talde;
	protected Talde tzen;
	
	/**
	 * Flag letters, appended by horrelaDa; any digit among them marks the owner seat read by jabe.
	 */
	String ezaugarriak = "";
	
	public String gako;
	
	public static final String INFO_POSICION = "P";	/* posizioak ezkutatzean koloreak kendu */
	public static final String BOROBIL = "B";	/* borobil */
	public static final String KARRATU = "K";	/* karratu */
	public static final String DADO = "D";		/* dado */
	protected static final String KARTA = "N";	/* karta */
	public static final String IZEN = "I";		/* izena */
	protected static final String IKON = "O";	/* ikona */
	protected static final String ERTZ = "E";	/* letrek ertza duten ala ez */
	public static final String ERTZTURN = "T";	/* idem, baina uneko txanda denean bakarrik */
	public static final String INFO = "F";		/* letrak */
	public static final String AGINTE = "A";	/* aginte botoia */
	public static final String AGIRUDI = "G";	/* irudi aginte */

	public static final String XAGURIKEZ = "X";	/* xaguak ez du harrapatzen */
	/**
	 * Drags arriving within this many KErab.ordu units after joko.azkenDrag are ignored.
	 */
	static final long BETADRAG = 100;	/* azken dragetik denbora hau igaro ez bada, ez egin ezer */
	
	public Color kolore;
	public double zabal;
	public double altua;	/* hau osatu behar da aginte botoiei */
	Rectangle krop;		/* ebakia irudia erantsi aurretik */
	/**
	 * In margotu, with no group the location is erdi minus half the size; inside a group it is
	 * shifted by the group's luze().erdi() minus its erdi().
	 */
	public Kokapen erdi = new Kokapen();	/* tartean dagoenaren erdigunearekiko */
	
	public String marraski;
	public boolean margotuGero;
	public boolean lodi;
	
	/* posizio kate bereziak - non: */
	public Multzo ku;
	/**
	 * Index into ku of the current position; rot advances it.
	 */
	private int non;	/* ku-n zenbatgarren posizioan dagoen */
	
	public int balio;
	public String esan;		/* aginte botoi edo kutxarentzat */
	public Color koloreEsan;
	
	boolean cursor;
	/**
	 * Pending target while joko.dantza animates; tokitu() copies it into erdi and clears it.
	 */
	Kokapen nora;
	/**
	 * Set when jarri moves the element between groups; tokitu() clears it.
	 */
	public boolean aldaTalde;
	
	public Alor(String g, String s, String m) {
		gako = g;
		horrelaDa(s);
		marraski = m;
	}
	
	public Alor(String g, Talde t, String s) {
		this(g, t, s, null);
	}
	
	public Alor(String g, Talde t, String s, String m) {
		this(g, s, m);
		if (t != null) {
			joko = t.joko;
			jarri(t);
		}
	}
	
	public Alor(String g, Joko j, Kokapen k, String s, String m) {
		this(g, j, new Multzo(k), 0, s, m);
	}
	
	/**
	 * Adds itself to joko and takes position x of mu at once, so mu must have a position x.
	 */
	public Alor(String g, Joko j, Multzo mu, int x, String s, String ma) {
		this(g, s, ma);
		
		joko = j;
		joko.add(this);
		ku = mu;
		tokitu(x);
	}
	
	@Override
	public boolean skipPaint() {
		return joko.skipPaint();
	}
	
	/**
	 * Empty, so drawing happens only through margotu.
	 */
	public void repaint(int a, int b, int c, int d) {}
	
	@Override
	public void update(Graphics g) {}
	
	@Override
	public void paint(Graphics g) {}
	
	@Override
	public void mouseDragged(LwMouseMotionEvent me) {
		if (KErab.ordu() - joko.azkenDrag < BETADRAG)
			return;
		
		try {
			cursor = false;
			// Local coordinates become joko coordinates by adding this element's and its group's
			// locations; the component under the pointer is resolved to a Talde, directly or
			// through an Alor's group, and mouseFly fires only if one is found.
			Point pnon = non(me.getX(), me.getY());
			Object ob = joko.getLwComponentAt(pnon.x, pnon.y);
			Talde t = ob instanceof Talde ? (Talde) ob : ob instanceof Alor ? ((Alor) ob).talde : null;
			if (t != null)
				joko.cont().mouseFly(mgako(), t.gako);
		}
		catch (Exception e) {
			KErab.akats(e);
		}
	}

	@Override
	public void endDragged(LwMouseMotionEvent e) {}
	
	@Override
	public void startDragged(LwMouseMotionEvent e) {}

	@Override
	public void mouseMoved(LwMouseMotionEvent e) {}

	@Override
	public void mouseClicked(LwMouseEvent e) {}

	@Override
	public void mouseEntered(LwMouseEvent e) {
		joko.cont().mouseIn(mgako());
	}

	@Override
	public void mouseExited(LwMouseEvent e) {
		joko.cont().mouseOut(mgako());
	}

	@Override
	public void mousePressed(LwMouseEvent e) {
		joko.cont().mouseOn(mgako());
		joko.pressed(this);
	}
	
	@Override
	public void mouseReleased(LwMouseEvent e) {
		// Passes the key of the group under the pointer, which may be null, not this element's own
		// key.
		joko.cont().mouseOff(mgako(e));
		joko.released(this);
	}
	
	public String mgako(LwMouseEvent e) {
		Point pnon = non(e.getX(), e.getY());
		Object ob = joko.getLwComponentAt(pnon.x, pnon.y);
		Talde t = ob instanceof Talde ? (Talde) ob : ob instanceof Alor ? ((Alor) ob).talde : null;
		return t != null ? t.gako : null;
	}
	public String mgako() {
		// Own gako when non-empty, else the group's gako, else null.
		return gako != null && gako.length() > 0 ? gako : talde != null ? talde.gako : null;
	}
	
	@Override
	public int getCursorType(int x, int y) {
		return (! cursor && (talde == null || ! talde.cursor)) ? Cursor.DEFAULT_CURSOR : Cursor.HAND_CURSOR; 
	}
	
	@Override
	public LwComponent getLwComponentAt(int xx, int yy) {
		return dentro(xx, yy) ? super.getLwComponentAt(xx, yy) : null;
	}
	
	boolean dentro(int x, int y) {
		// X never hits; B hits only inside the inscribed circle in normalised coordinates: on a
		// 21x21 element, point (20, 10) maps to (1.0, 0.5), distance 0.5, so it hits.
		if (! horrelaDen(XAGURIKEZ) && (! horrelaDen(BOROBIL) ||
				KErab.dist(x / (double) (getSize().width - 1), y / (double) (getSize().height - 1), 0.5, 0.5) <= 0.5))
			return true;
		return false;
	}
	
	void rot() {
		if (ku == null)
			return;
		// Wraps around: with 3 positions, index 2 moves to 0.
		tokitu((non + 1) % ku.zenbat());
	}
	
	Point non(int x, int y) {
		return new Point(x + getLocation().x + (talde == null ? 0 : talde.getLocation().x),
				y + getLocation().y + (talde == null ? 0 : talde.getLocation().y));
	}
	
	void tokitu(Kokapen k, int m) {
		// Nothing happens when the target equals erdi and no move is pending; during an animation
		// the target goes to dantza with m instead of erdi.
		if (k.berdin(erdi) && nora == null)
			return;
		if (joko.dantza == null) {
			erdi = k;
		}
		else {
			nora = k;
			joko.dantza.jarri(this, m);
		}
	}
	void tokitu() {
		if (nora != null)
			erdi = nora;
		nora = null;
		aldaTalde = false;
	}
	
	public void tokitu(int n) {
		non = n;
		erdi = ku.zein(n);
	}
	
	Kokapen non() {
		return erdi;
	}
	
	boolean horrelaDen(int n) {
		return horrelaDen(n + "");
	}
	
	/**
	 * First digit 0 to 9 found among the flags, so "F3" gives 3; -1 when there is none.
	 */
	public int jabe() {
		for (int i=0; i<10; i++)
			if (horrelaDen(i))
				return i;
		return -1;
	}
	
	public void horrelaDa(String s) {
		ezaugarriak = ezaugarriak.concat(s);
	}
	
	void horrelaEzDa(String s) {
		ezaugarriak = KErab.kenduCh(ezaugarriak, s);
	}
	
	public boolean horrelaDen(String s) {
		return KErab.baDitu(ezaugarriak, s);
	}
	
	void argitu(boolean b) {
		joko.argiAlor(this, b);
		cursor = b;
	}
	
	public void jarri(Talde t) {
		jarri(t, false);
	}
	void jarri(Talde t, int x) {
		jarri(t, false, x);
	}
	void jarri(Talde t, boolean ok) {
		jarri(t, ok, -1);
	}
	void jarri(Talde t, boolean ok, int non) {
		// Leaving a different group removes it there first; ok = true skips registering with the
		// new group, and non -1 is passed when no index is given.
		if (talde != null && talde != t) {
			talde.kendu(this);
			aldaTalde = true;
		}
		talde = t;
		if (! ok)
			talde.jarri(this, true, non);
	}
	
	public boolean hasiBehar() {
		return ! horrelaDen(IZEN) && ! horrelaDen(INFO) && ! horrelaDen(IKON);
	}
	
	void margotu(Irudi ir) {
		margotu(ir, null);
	}
	
	@Override
	public boolean isEnabled() {
		// Command elements (A or G) are disabled whenever the game reports their gako command as
		// disabled.
		if (! super.isEnabled() ||
				((horrelaDen(AGINTE) || horrelaDen(AGIRUDI)) && ! joko.txoko.game().isCommandEnabled(gako)))
			return false;
		return true;
	}
	@Override
	public boolean isVisible() {
		// A buttons are hidden when the game hides their command or the controller is in clip
		// mode.
		if (! super.isVisible() ||
				(horrelaDen(AGINTE) && (! joko.txoko.game().isCommandVisible(gako) || joko.cont().isClipMode())))
			return false;
		return true;
	}
	private String decolora(String s) {
		// Each comma part starting with "kol" becomes "kolGo": "bank,kolX,S" gives "bank,kolGo,S".
		if (s == null)
			return null;
		String ss[] = Kit.split(s, ",");
		String ret = "";
		for (String si : ss)
			ret += (ret.length() == 0 ? "" : ",") + (si.startsWith("kol") ? "kolGo" : si);
		return ret;
	}
	void margotu(Irudi ir, Kokapen k) {
		// Nothing is drawn when hidden, when the group has no leku, or when a free element has no
		// positions.
		if (! isVisible() || (talde != null && talde.leku == null) || (talde == null && ku == null))
			return;
		
		if (joko.semiTransp(this))
			ir.opacity(0.5f);
		try {
			joko.margoAurretik(this, ir, k == null ? non() : k);
			
			/* tankera eta neurriak */
			final Tankera tk = joko.bilaTankera(horrelaDen(INFO_POSICION) && joko.cont().hidePositions() ? decolora(marraski) : marraski);
			// Size comes from the shape in scale units; without one it is zabal by altua, and
			// altua 0 makes it square.
			final double z = tk == null ? zabal : tk.x() / joko.eskala;
			final double w = tk == null ? (altua > 0 ? altua : z) : tk.y() / joko.eskala;
			
			// Only without an explicit point are location and size updated; a given k just draws
			// there.
			if (k == null) {
				final Kokapen kken = new Kokapen(z / 2, w / 2);
				joko.lok(this, talde == null ? erdi.ken(kken) : erdi.gehi(talde.luze().erdi()).ken(talde.erdi().gehi(kken)));
				
				setSize(isVisible() ? joko.luze(z) : 0, isVisible() ? joko.luze(w) : 0);
				k = non();
			}
			
			// Lit when the mouse is over its key or the game lights gako ahead.
			final boolean argi = joko.cont().isMouseLighted(mgako()) || joko.cont().game.isAheadLighted(gako);
			// Command buttons take aurreKol when it is not this player's turn.
			Color kol = horrelaDen(AGINTE) && ! joko.nireTxanda() ? joko.aurreKol : kolore;
			kol = argi ? KErab.satbri(kol, 1, 1) : kol;
			if (tk != null && ir != null) {
				// Secret elements use the back image, when present, and no crop; others use aukera
				// when lit, beti otherwise.
				ir.margotu(joko.sekretu(this) && tk.aldrebes != null ?
						tk.aldrebes : (argi ? tk.aukera : tk.beti),
						k.x, k.y, joko.sekretu(this) ? null : krop);
			}
			
			// The marked square wins over the last-moved cross; neither is drawn during an
			// animation or unless lastInAlor is set.
			if (joko.lastInAlor && joko.dantza == null && joko.cont().isMarked(mgako()))
				joko.kutxa(ir, joko.kolMark(jabe(), true), null, erdi, Math.sqrt(0.45 * zabal / joko.eskala));
			else if (joko.lastInAlor && joko.dantza == null && joko.cont().isLastMoved(mgako()))
				joko.gurutze(ir, erdi, joko.kolMark(jabe(), true), Math.sqrt(0.7 * zabal / joko.eskala));
			
			if (horrelaDen(BOROBIL) && tk == null)
				joko.borobil(ir, kol, k, z / 2);
			if (horrelaDen(KARRATU) && tk == null)
				joko.kutxa(ir, kol, Color.black, k, z);
			// Box is z wide and altua tall around k, gray when disabled, with text at three
			// quarters of altua.
			if (horrelaDen(AGINTE)) {
				final Kokapen k0 = new Kokapen(z / 2, altua / 2);
				joko.kutxa(ir, isEnabled() ? kol : Color.gray, Color.black, k.ken(k0), k.gehi(k0));
				ir.mezu(k, altua * 0.75, esan, koloreEsan, null, false);
			}
			if (horrelaDen(IKON) && ir != null)
				ir.margotu(joko.cont().getIcon(jabe() % joko.zk()), k, joko.lIkon, 21);
			
			if ((horrelaDen(IZEN) || horrelaDen(INFO)) && ir != null) {
				// Border with E, or with T on the owner's turn (owner taken modulo seat count).
				boolean orainErtz = horrelaDen(ERTZ) || (horrelaDen(ERTZTURN) && joko.txanda() == jabe() % joko.zk());
				boolean plain = ! lodi && (horrelaDen(INFO) || joko.txanda() != jabe() % joko.zk());
				ir.mezu(k, zabal > 0 ? zabal : z, esan,
						kolore != null ? kolore : joko.tapete() && ! orainErtz ? (plain ? Color.white : Joko.koloreIzenTB) : (plain ? Joko.koloreIzenE : KErab.kol(orainErtz ? "ttit" : "adi")),
						orainErtz ? KErab.kol(plain ? "ttit" : "adi") : null, ! plain);
			}
			joko.margoOndoren(this, ir, k);
		}
		catch (Exception e) {
			KErab.akats(e);
		}
		// Opacity is restored even after a drawing exception, since this runs after the catch.
		if (joko.semiTransp(this))
			ir.opacity(1.0f);
	}
}
