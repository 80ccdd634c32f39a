/*
 * Sets up a view on a 5 by 5 grid of points joined by lines. prestatu builds the grid, the
 * background and two piece drawings. hasiAlor gives each "B"-tagged piece the drawing and width of
 * its owner, 0 or 1. margoAtzean paints the lines over the inherited background.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.KoloreMoldaketa;
import ralnovik.jokoview.Talde;

public class Tigreak01 extends Joko {
	
	/**
	 * Indexed by owner: 0.72 for owner 0 and 0.8 for owner 1; marr follows the same order.
	 */
	private static final double[] zabalAlor = {0.72,0.8};
	private static final double zabalBide = 0.07;
	private Color kolBide;
	private String[] marr;
	
@Override
public void prestatu() {
	neurtu(6);
	aldaketak.put("kolBagh", new KoloreMoldaketa(0.3, 0.5, 0.15, 0.15));
	kolBide = KErab.nahastu(Color.darkGray, kolEgIlun, 0.5);
	bideGainean = false;
	lastInTalde = true;
	malla(5, 5, new Kokapen(1, 1), new Kokapen(1, 1), 1, "", "");
	atzekoa("lauki", "kolBagh", new Kokapen(ref.x), "ertzakarr", ref.erdi(), ref.x);
	marr = new String[2];
	// Index 0 is "ahuntza" and index 1 is "tigre"; each string is both registered and kept so
	// hasiAlor can reuse it.
	for (int i = 0; i < 2; i++) berriMarraski(marr[i] = (i == 0?"ahuntza":"tigre") + "," + decBi(zabalAlor[i]) + ",D,argituAuk,borKanpoArgi");
}
@Override
public void showit() {
	showPiezak();
}
@Override
protected void hasiTalde(Talde t) {
	t.ertz = false;
	t.txo = 0.75;
}
@Override
protected Color kolTxanda(int x) {
	// Owner 0 gets one fixed RGB value and any other owner gets the second, each mixed half and
	// half with kolEgArgi.
	return KErab.nahastu(new Color(x==0?0x889cb3:0xc17e7e), kolEgArgi, 0.5);
}
@Override
protected void hasiAlor(Alor a) {
	// Only pieces tagged "B" are changed; jabe() must be 0 or 1 to index both arrays.
	if (a.horrelaDen("B")) {
		a.marraski = marr[a.jabe()];
		a.zabal = zabalAlor[a.jabe()];
	}
}
public boolean usesCoord() {return false;}

@Override
protected void margoAtzean(Irudi ir) {
	super.margoAtzean(ir);
	for (int p = 0; p < 5; p++) for (int q = 0; q < 2; q++) 
		kutxa(ir, kolBide, null, tlh(q == 0?0:p,q == 0?p:0).erdi().ken(0.035), tlh(q == 0?4:p,q == 0?p:4).erdi().gehi(0.035));
	// Adds an X across each of the four 2 by 2 blocks; for example, p=q=0 joins (0,0) to (2,2) and
	// (2,0) to (0,2).
	for (int p = 0; p < 2; p++) for (int q = 0; q < 2; q++) { 
		marra(ir, kolBide, null, tlh(p * 2, q * 2).erdi(), tlh(p * 2 + 2, q * 2 + 2).erdi(), zabalBide);
		marra(ir, kolBide, null, tlh(p * 2 + 2, q * 2).erdi(), tlh(p * 2, q * 2 + 2).erdi(), zabalBide);
	}
}
}
