/*
 * Lays out a square board of bgame().rows cells per side, with checkered cells, place names on two
 * edges and pawn pieces in two colours.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Breakthrough02 extends Joko {

	@Override
	public void prestatu() {
		int tam = bgame().rows;
		// Sizes scale with 8/tam; e.g. tam 8 gives cells 1 unit wide starting at (1, 1.6) and
		// pawns 0.8 wide.
		kAlor = new Kokapen(6.4/tam, 6.4/tam);
		neurtu(9d,10.2);
		kolFi = new String[] { "kolBlancas", "kolNegras" };
		atzekoa(null, null, "ertzakarr");
		malla(tam, tam, new Kokapen(0.5+4/(double)tam,1.1+4/(double)tam), new Kokapen(8/(double)tam,8/(double)tam), 8d/tam, "", "");
		lastInTalde = true;
		double dd[] = { 0.28, 9.92 };
		lekuIzen(new Multzo(5,dd), 0.3, false, new Multzo(3.5,dd), 0.55);
		berriMarraski("peoi,"+kAlor.x+",D,kolGo");
		for(int j=0; j<2; j++) berriMarraski("peoi,"+kAlor.x+",D,"+koloreFi(j));
	}

	@Override
	public void showit() {
		// The board is flipped without repainting when the viewing seat equals tlh(0,0).non, and
		// pieces are shown afterwards.
		if(txoko.ikuspegi()==tlh(0,0).non) irauli(false);
		showPiezak();
	}
	
	@Override
	protected void margoAurrean(Irudi ir) {
		margoMapa(ir, Color.black, 0.25, 9.35, 0.5-0.02*bgame().rows);
	}
	
	@Override
	protected void hasiTalde(Talde t) {
		// An even row plus column gives the light colour, so (0,0) is light and (0,1) dark.
		t.marraski = "lauki,1.,F,kolEg"+((t.lerro+t.habe)%2==0? "Argi" : "Ilun");
		t.ertz = false;
	}

	@Override
	protected void hasiAlor(Alor a) {
		a.horrelaDa("P");
	    a.zabal = 6.4/bgame().rows;
	    a.marraski = "peoi,"+a.zabal+",D,"+koloreFi(a);
	}
}
