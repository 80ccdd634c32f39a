/*
 * Draws a fixed 19-by-19 Gomoku board with grid lines and star points, and gives each stone one of
 * two styles chosen by its owner. When the chosen game is "ksix", it registers three K6
 * adjustments in aldaketak and switches the board, background and stone border styles to their
 * K6-named keys.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.AtzeAldaketa;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.KoloreMoldaketa;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Talde;
import ralnovik.jokoview.TrukaAldaketa;

public class Gomoku01 extends Joko {
    
	private static final int lauki = 19;
	private static final double zabalAlor = 0.85;
	private boolean sei;
	private String[] marr = new String[4];

	@Override
	public void prestatu() {
		betaGurutzatu = 4;
		sei = txoko.izjoko().equals("ksix");
		if (sei) {
			KoloreMoldaketa km = new KoloreMoldaketa(1.8, .43, .35, .1);
			aldaketak.put("kolK6", km);
			aldaketak.put("trukaK6", new TrukaAldaketa(.1f, .6f, .4, .65, 0.01));
			aldaketak.put("borKanpoK6", new AtzeAldaketa(1, .05, true, km.kol));
		}
		kolFi = new String[] {"kolMuyNegras", "kolMuyBlancas"};
		neurtu(19+19.*.07);
		// This margin centres the 19 cells within the ref.x-wide area, and it is used for both
		// axes.
		double mg = 0.5+(ref.x-lauki)/2.;
		malla(lauki, lauki, new Kokapen(mg,mg), new Kokapen(1,1), 1, "", "");
		lastInAlor = true;
		atzekoa(null, null, "ertzaestu"+(sei?",moldaNull,trukaK6":""));
		// Each cell gets four positions: its own first, the first of cell (18-habe)*19+lerro, its
		// own second, and the first of cell (18-lerro)+19*habe.
		for (int i=0; i<lauki*lauki; i++) {
			Talde t=zeinTalde(i);
			t.leku = new Leku[] {
					t.leku[0],
					zeinTalde((lauki-1-t.habe)*lauki+t.lerro).leku[0],
					t.leku[1],
					zeinTalde((lauki-1-t.lerro)+lauki*t.habe).leku[0]};
		}
		
		for (int i=0; i<2; i++)  berriMarraski(marr[i]=
			"harri,"+decBi(zabalAlor)+",D," +koloreFi(i%2)+ ",borKanpo"+(sei?"K6":"Argi"));
	}
	
	@Override
	public void showit() {
		showPiezak();
	}

	@Override
	protected void margoAurrean(Irudi ir) {
		margoMapa(ir, Color.black, (ref.x-lauki)/3.,(ref.y-lauki)/3., 0.45);
	}

	@Override
	protected void hasiTalde(Talde t) {
		t.marraski = "lauki,1.,F,kol"+ (sei?"K6":"Go");
		t.txo = zabalAlor;
		t.ertz = false;
	}

	@Override
	protected void hasiAlor(Alor a) {
		a.marraski = marr[a.jabe()];
		a.zabal = zabalAlor;
	}
	
	@Override
	protected void margoOndoren(Talde t, Irudi ir) {
		marra(ir, Color.black, null,
				t.erdi().ken(new Kokapen(t.habe==0?0:.5,0)),
				t.erdi().gehi(new Kokapen(t.habe==lauki-1?0:.5,0)), 0);
		marra(ir, Color.black, null,
				t.erdi().ken(new Kokapen(0,t.lerro==0?0:.5)),
				t.erdi().gehi(new Kokapen(0,t.lerro==lauki-1?0:.5)), 0);
		// The dot radius is 3 px once the board is wider than 350 px and 2 px otherwise; fillOval
		// is given 2z+1 so the dot is centred on the point.
		int z = luze(ref.x)>350 ? 3 : 2;
		// With 19 lines, |r-9| is divisible by 6 only for 3, 9 and 15, giving nine star points;
		// the edges 0 and 18 (distance 9) never match.
		if (Math.abs(t.lerro-9)%6==0 && Math.abs(t.habe-9)%6==0) {
			ir.g.fillOval(luze(t.erdi().x)-z,luze(t.erdi().y)-z, z*2+1,z*2+1);
		}
	}
    
}
