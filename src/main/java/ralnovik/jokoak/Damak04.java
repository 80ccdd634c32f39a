/*
 * Sets up and draws a draughts board for several rule variants, picked in prestatu by comparing
 * txoko.izjoko() with fixed codes. prestatu stores per-variant flags (size, which colour of square
 * is unused, colour scheme, number direction, map) that the square and piece hooks read when
 * drawing. showit and a "position" pictit both run kokaNeu before showPiezak, so any board flip
 * and label swap happen before pieces are shown.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.model.base.Kit;
import ludo.model.games.DraughtsModel02;

import ralnovik.jokoview.Aldaketa;
import ralnovik.jokoview.Alor;
import ralnovik.jokoview.AtzeAldaketa;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.KoloreMoldaketa;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Damak04 extends Joko {
	private static final String
		DAMA = "d";

	private static final double
		zabalAlor = 0.8;

	private static final String
		imKoroiaZ = "koroia,.35,D,moldaNull",
		imKoroiaB = "koroia,.35,D,kolMuyBlancas,kolAmarillas";

	/**
	 * Kings get a 1.1 times wider disc (0.8 becomes 0.88), hidden pieces take kolGo instead of the
	 * owner colour, and owner 0 is darkened when red is set.
	 */
	String marr(int jabe,boolean dama,boolean ezkuta) {
		return "borobilbi,"+decBi(zabalAlor * (dama ? 1.1 : 1))+",D,"+(ezkuta ? "kolGo" : koloreFi(jabe))+(jabe == 0 && red ? ",ilundu" : "")+",borKanpoChek"+txoko.izjoko();
	}

	boolean joko(String j) { return j.equals(txoko.izjoko()); }

	private boolean dcLeft;
	private boolean whiteLeft;
	private boolean flipColours;
	private boolean mapReversed;
	private boolean showMap;
	private boolean checkered;
	private boolean red;
	private boolean flipped;
	private int size;
	private Multzo[] mizen;
	private Multzo[] mikon;

	@Override public void prestatu() {
		boolean esp = joko("ches");
		boolean che = joko("chch");
		boolean inter = joko("chin");
		boolean pol = inter && bgame().rows == 10;
		boolean can = inter && bgame().rows == 12;
		boolean sri = false;
		boolean ita = joko("chit");
		boolean pool = joko("chpo");
		boolean rus = joko("chru");
		boolean tur = joko("chtu");
		boolean tai = joko("chta");
		boolean fri = joko("chfr");

		// An inter game gives 12 with 12 rows or 10 with 10 rows; chfr also gives 10; every other
		// case is 8.
		size = can || sri ? 12 : pol || fri ? 10 : 8;
		dcLeft = esp || sri || ita;
		whiteLeft = sri || ita || tur;
		flipColours = dcLeft ^ whiteLeft;
		showMap = tur;
		mapReversed = inter || ita || fri;
		checkered = !tur;
		red = che;
		flipped = che || pool;

		kolFi = new String[]{
			"kolMuy"+(pool ? "Negras" : che ? "Rojas" : "Blancas"),
			"kolMuy"+(pool || che ? "Blancas" : "Negras") };

		Aldaketa darkChange, lightChange;

		aldaketak.put("kolChek"+txoko.izjoko()+"Ilun", darkChange=
				che ? new KoloreMoldaketa(1,0.5,0,0.3) :
				inter ? new KoloreMoldaketa(0.3,0.3,0.1,0.2) :
				ita ? new KoloreMoldaketa(0.9,0.35,0.1,0.2) :
				fri ? new KoloreMoldaketa(2,0.4,0.2,0.1) :
				pool ? new KoloreMoldaketa(0.35,0.55,0.1,0.2) :
				rus ? new KoloreMoldaketa(2.4,0.2,0.2,0.2) :
				tai ? new KoloreMoldaketa(2.99,0.4,0.2,0.1) :
				aldaketak.get("kolEgIlun")
				);
		aldaketak.put("kolChek"+txoko.izjoko()+"Argi", lightChange=
				che ? new KoloreMoldaketa(0.5,0.7,0.1,0.1) :
				inter ? new KoloreMoldaketa(0.3,0.3,0.35,0) :
				ita ? new KoloreMoldaketa(0.9,0.3,0.5,0) :
				fri ? new KoloreMoldaketa(2,0.4,0.5,0) :
				pool ? new KoloreMoldaketa(0.35,0.5,0.5,0) :
				rus ? new KoloreMoldaketa(2.4,0.2,0.6,0.05) :
				tai ? new KoloreMoldaketa(2.99,0.4,0.65,0) :
				aldaketak.get("kolEgArgi")
				);

		// The cast needs the chosen entry to be a KoloreMoldaketa, including the kolEgIlun or
		// kolEgArgi fallback.
		aldaketak.put("borKanpoChek"+txoko.izjoko(), new AtzeAldaketa(1,0.05,true,((KoloreMoldaketa)(flipColours ? lightChange : darkChange)).kol));

		double margin = 1.2;
		// For example, size 8 gives 9.0 and size 10 gives 10.65.
		double boardSize = size * (size == 8 ? 1.125 : 1.065);

		neurtu(boardSize,boardSize + 2 * margin);
		malla(size,size,new Kokapen((ref.x - size + 1) / 2,(ref.y - size + 1) / 2),1,1,"","");
		lastInTalde = true;
		atzekoa(null,null,null,size == 8 ? "ertzakarr" : "ertzahamar",ref.erdi(),boardSize);
		berriMarraski(imKoroiaZ);
		berriMarraski(imKoroiaB);
		// i = 0 and 1 register king pieces for owners 0 and 1, i = 2 and 3 plain pieces, and i = 4
		// and 5 hidden plain pieces.
		for (int i=0;i<6;i++) berriMarraski(marr(i%2,i<2,i>3));

		double[] dd = new double[]{margin / 2,ref.y - margin / 2};
		// Both players share x, but their y pairs are swapped, so one label sits in the top margin
		// and the other in the bottom.
		mizen = new Multzo[]{new Multzo(ref.x / 2, dd), new Multzo(ref.x / 2,new double[]{dd[1],dd[0]})};
		mikon = new Multzo[]{new Multzo(ref.x * 0.15, dd), new Multzo(ref.x * 0.15,new double[]{dd[1],dd[0]})};
		lekuIzen(mizen[0],ref.x * 0.045,false,mikon[0],margin * 0.75);
	}

	@Override public boolean pictit(Object obj) {
		if (Kit.equalString(obj,"position")) {
			kokaNeu();
			showPiezak();
		}
		return super.pictit(obj);
	}

	@Override protected void kokaNeu() {
		// The board is flipped when the parity of viewpoint plus game count equals the non value
		// of square (0,0), so the view alternates with each new game.
		if ((txoko.ikuspegi() + ((DraughtsModel02)bgame()).gameCount) % 2 == tlh(0,0).non) {
			iraulizen();
			irauli(false);
		}
	}

	private void iraulizen() {
		// An odd game count moves each player's name and icon to the other margin, keeping them
		// next to their side after a flip.
		boolean vuelta = ((DraughtsModel02)bgame()).gameCount % 2 == 1;
		for (int i=0;i<2;i++) {
			alorGako("izen"+i).ku = mizen[vuelta ? 1 : 0];
			alorGako("ikono"+i).ku = mikon[vuelta ? 1 : 0];
		}
	}

	@Override public void showit() {
		kokaNeu();
		showPiezak();
	}

	@Override protected String ezauValue(int v) {
		// Values above 1 get the king marker, so 2 adds "Pd" and 1 adds only "P".
		return super.ezauValue(v) + "P" + (v > 1 ? DAMA : "");
	}

	boolean alferrik(Talde t) { return alferrik(t.lerro,t.habe); }

	boolean alferrik(int lerro,int habe) {
		// Squares whose row plus column parity matches dcLeft are unused; with dcLeft false, (0,0)
		// is unused and (0,1) is playable.
		if ((lerro + habe) % 2 == (dcLeft ? 1 : 0)) return true;
		return false;
	}

	@Override protected void hasiTalde(Talde t) {
		// When checkered is false every square is light and outlined, and rows at or above 0 get
		// an edge.
		t.marraski = "lauki,1.,F,kolChek"+txoko.izjoko()+(((t.lerro + t.habe)%2 != (whiteLeft ? 1 : 0)) && checkered ? "Ilun" : "Argi");
		t.ertz = !checkered && t.lerro >= 0;
	}

	@Override protected void hasiAlor(Alor a) {
		if (a.hasiBehar()) {
			a.marraski = marr(a.jabe(),a.horrelaDen(DAMA),false);
			a.zabal = zabalAlor * (a.horrelaDen(DAMA) ? 1.1 : 1);
		}
	}

	@Override protected void margoAurrean(Irudi ir) {
		if (showMap) margoMapa(ir,Color.black,(ref.x - size - 0.5) / 2,(ref.y + size + 0.5) / 2,0.35);
	}

	@Override protected void margoOndoren(Talde t,Irudi ir) {
		// Numbers go only on playable squares, slightly offset from the centre, and only when no
		// coordinate map is drawn.
		if (!showMap && txoko != null && txoko.maparik() && t != null && t.habe >= 0 && !alferrik(t)) ir.mezu(t.erdi().gehi(0.38),0.24, t.gako, false);
	}

	@Override protected String gakoLH(int lerro,int habe) {
		if (showMap) return super.gakoLH(lerro,habe);
		// Numbering counts playable squares in row order; size 8, row 2, column 5 gives 1 + 8 + 2
		// = 11, or 32 + 1 - 11 = 22 when reversed.
		int z = 1 + (lerro * size / 2) + (habe / 2);
		return (alferrik(lerro,habe) ? "alferrik" : "")+ (mapReversed ? size * size / 2 + 1 - z : z);
	}

	void hasiDenak() { for (int i=0;i<zenbatAlor();i++) hasiAlor(zeinAlor(i)); }

	@Override protected void margoOndoren(Alor a,Irudi ir,Kokapen k) {
		// Uses the first crown style for owner 0, or for owner 1 when flipped, so the crown
		// contrasts with the piece colour.
		if (a.horrelaDen(DAMA)) ir.margotu(bilaTankera(a.jabe() == (flipped ? 1 : 0) ? imKoroiaZ : imKoroiaB).beti,k);
	}
}
