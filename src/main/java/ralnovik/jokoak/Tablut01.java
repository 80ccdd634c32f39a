/*
 * Sets up a 9 by 9 board view. prestatu names and places each of the 81 squares and tags it with
 * letters for goal corners, the centre, the squares beside the centre and the edge guard squares.
 * hasiTalde later turns those tags into a square drawing. Pieces are drawn as circles. A piece's
 * tag gains ERREGE when its value is 2, which makes the circle 10% wider and puts the image
 * registered in prestatu on top of it.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Talde;

public class Tablut01 extends Joko {
	private static final String KONAKIS = "k", ERREGE = "e", GUD_ERREGE = "g", GUD_BESTE = "b", HELBURU = "h"
		, imKoroia = "koroia,.35,D,moldaNull";
	private static final double zabalAlor = 0.75;
	private boolean CORNER;
	public boolean ezMugi;
	
@Override
public void prestatu() {
	neurtu(10);
	kolFi = new String[] {"kolBlancas","kolNegras"};
	aldaketak.put("swedish", aldaketak.get("kolBlancas"));
	aldaketak.put("muscovite", aldaketak.get("kolNegras"));
	// Must be set before the loop, which reads it to choose corner-only goal squares (true) or
	// whole-edge goal squares (false); hasiTalde reads it too.
	CORNER = true;
	atzekoa(null,"kolEgArgi",null,"ertzakarr",new Kokapen(5, 5), 10);
	lastInTalde = true;
	berriMarraski(imKoroia);
	boolean ertz, lau, izk;
	for (int i = 0; i < 9; i++)
		for (int j = 0; j < 9; j++) {
			lau = i == 4 || j == 4;
			ertz = i % 8 == 0 || j % 8 == 0;
			izk = i % 8 == 0 && j % 8 == 0;
			// Example: i=0, j=3 gives ertz true and d=3, so the tag is just GUD_BESTE; i=4, j=2
			// gives lau and d=2, so GUD_ERREGE; only i=j=4 gets KONAKIS.
			final int d = Math.abs(i - j);
			Talde t;
			// square kinds: goal, throne, king's guards, other guards
			berriTalde(t = new Talde(KErab.zLetra(i,!true) + "" + (j + 1)
				, ((CORNER?izk:ertz)?HELBURU:"") + (lau && d == 0?KONAKIS:"") + (d < 3 && d > 0 && lau?GUD_ERREGE:"") + (lau && d > 2 ||  ertz && d > 2 && d < 6?GUD_BESTE:"")
				,new Leku(1,i + 1.,9. - j,1,1).lauLeku(new Kokapen(10, 10), false),0));
			t.lerro = j;
			t.habe = i;
		}
}
@Override
public void showit() {
	showPiezak();
}
@Override
protected String ezauValue(int v) {
	// Value 2 adds the ERREGE letter, which hasiAlor and margoOndoren test for.
	return super.ezauValue(v) + (v == 2?ERREGE:"");
}
@Override
protected void margoAurrean(Irudi ir) {
	margoMapa(ir, Color.black, 0.25, 9.75, 0.35);
}
@Override
protected void hasiTalde(Talde t) {
	// Group "saku" gets no drawing and no border. Otherwise the first match wins: KONAKIS or goal
	// corners share one drawing, then GUD_ERREGE, then GUD_BESTE, else the plain one.
	t.marraski = t.gako.equals("saku")?null
		:	"lauki" + (t.horrelaDen(KONAKIS)||CORNER&&t.horrelaDen(HELBURU)?"konakis":
				t.horrelaDen(GUD_ERREGE)?"sueco":
				t.horrelaDen(GUD_BESTE)?"moscu":"tablut"
				)
				+ ",1.,D,ilunduAuk";
	t.ertz = !t.gako.equals("saku");
	// Registers three circle drawings with colours 0, 1, 0; the third is 10% wider (0.825).
	for (int i = 0; i < 3; i++)
		berriMarraski("borobil," + decBi(i == 2?zabalAlor * 1.1:zabalAlor) + ",D," + koloreFi(i % 2) + ",borKanpoLT");
}

@Override
protected void hasiAlor(Alor a) {
	// For ERREGE pieces the width is 0.75 × 1.1 = 0.825.
	a.zabal = zabalAlor * (a.horrelaDen(ERREGE)?1.1:1);
	a.marraski = "borobil," + decBi(a.zabal) + ",D," + koloreFi(a) + ",borKanpoLT";
}
@Override
protected void margoOndoren(Alor a, Irudi ir, Kokapen k) {
	// imKoroia was registered in prestatu, so the lookup by the same string finds it.
	if (a.horrelaDen(ERREGE)) ir.margotu(bilaTankera(imKoroia).beti, k);
}
}
