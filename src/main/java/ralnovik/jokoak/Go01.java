/*
 * Sets up and paints a Go board whose size comes from the GoModel01 game. prestatu builds a
 * lauki-by-lauki grid of cells, two stone styles and four command buttons. The paint hooks then
 * draw grid lines, star points, crosses over dead stones and territory dots, reading the model on
 * each repaint. Every hook casts bgame() through go(), so the game must be a GoModel01.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.model.games.GoModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Talde;

public class Go01 extends Joko {
	
	int lauki;
	private String[] marr = new String[4];
	private static final double zabalAlor = 0.9;

	private GoModel01 go() {  return (GoModel01)bgame();  }
	
	@Override
	public void prestatu() {
		lauki = go().size;
		kolFi = new String[] {"kolMuyNegras", "kolMuyBlancas"};
		neurtu(lauki*1.07, lauki*1.12);
		malla(lauki, lauki, new Kokapen(.5+(ref.x-lauki)/2.), new Kokapen(1), 1, "", "");
		lastInAlor = true;
		atzekoa(null, null, new Kokapen(ref.x), "ertzaestu", new Kokapen(ref.x/2), ref.x);
		
		// Gives every cell four positions: its own first, the first of cell
		// (lauki-1-habe)*lauki+lerro, its own second, and the first of cell
		// (lauki-1-lerro)+lauki*habe; with lauki 9, cell lerro 0 habe 0 borrows from cells 72 and
		// 8.
		for (int i=0; i<lauki*lauki; i++) {
			Talde t=zeinTalde(i);
			t.leku = new Leku[] {
					t.leku[0],
					zeinTalde((lauki-1-t.habe)*lauki+t.lerro).leku[0],
					t.leku[1],
					zeinTalde((lauki-1-t.lerro)+lauki*t.habe).leku[0]};
		}
		
		// Only styles 0 and 1 are built here, and hasiAlor picks between them by the stone's
		// owner.
		for (int i=0; i<2; i++)  berriMarraski(marr[i]=
			"harri,"+decBi(zabalAlor)+",D," +koloreFi(i%2)+ ",borKanpoArgi");
		
		for (int i=0; i<4; i++) {
			// The buttons sit on one row at y ref.y-lauki*0.025; done and agree both get x
			// ref.x*0.25, continue gets 0.75, and pass sits near the right edge with a width of
			// 0.17*lauki.
			Alor a;  berriAlor(a=new Alor(Kit.split("done agree continue pass")[i], this,
					new Kokapen(i<2 ? ref.x*0.25 : i==2 ? ref.x*0.75 :ref.x-lauki*0.09,
							ref.y-lauki*0.025), "A",null));
			a.esan = KErab.hi("gogo."+a.gako,a.gako);  a.zabal = lauki*(i<3 ? 0.45 : 0.17);
			a.altua = lauki*0.042;  a.kolore = KErab.kol("adi");  a.koloreEsan = KErab.kol("ttit");
		}
		
		aurreKol = KErab.kol("adi");
	}
	
	@Override
	public void showit() {
		showPiezak();
	}

	@Override
	protected void margoAurrean(Irudi ir) {
		margoMapa(ir, Color.black, (ref.x-lauki)/3.,(ref.x-lauki)/3., 0.07+0.02*lauki);
	}

	@Override
	protected void hasiTalde(Talde t) {
		t.marraski = "lauki,1.,F,kolGo";
		t.txo = 0.9;
		t.ertz = false;
	}

	@Override
	protected void hasiAlor(Alor a) {
		if (a.horrelaDen("A"))  return;
		a.marraski = marr[a.jabe()];
		a.zabal = 0.9;
	}

	@Override
	protected void margoOndoren(Alor a, Irudi ir, Kokapen k) {
		if (a.horrelaDen("A"))  return;
		// ni is clamped to 0 when localPlayer is negative; for ni 0 or 1 the two passes draw
		// opposite diagonals, which form the cross.
		int ni = Math.max(go().controller.localPlayer(),0);
		double zab = .42;
		// Dead stones get a cross drawn over them
		for (int i=0; i<2; i++)  if (go().isDead(a.talde.lerro,a.talde.habe)) {
			Kokapen kg = new Kokapen(i==ni ? zab : -zab, zab);
			marra(ir, new Color(0xff4444), null,
					k.ken(kg), k.gehi(kg), 0.);
		}
	}
	
	@Override
	protected void margoOndoren(Talde t, Irudi ir) {
		// On the outer rows and columns the outward half-segment has length 0, so the lines stop
		// at the border.
		marra(ir, Color.black, null,
				t.erdi().ken(new Kokapen(t.habe==0?0:.5,0)),
				t.erdi().gehi(new Kokapen(t.habe==lauki-1?0:.5,0)), 0);
		marra(ir, Color.black, null,
				t.erdi().ken(new Kokapen(0,t.lerro==0?0:.5)),
				t.erdi().gehi(new Kokapen(0,t.lerro==lauki-1?0:.5)), 0);
		double z = 2+Math.round(luze(ref.x)/300.);
		// With lauki 19, medio is 9 and distp is 6, so star points fall at 3, 9 and 15; with lauki
		// 9, distp is 2 and the edge check leaves points at 2, 4 and 6.
		int medio = (lauki-1)/2;
		int distp = medio-(lauki<13?2:3);
		if (Math.abs(t.lerro-medio)%distp==0 && Math.abs(t.habe-medio)%distp==0
				&& t.lerro%(lauki-1)!=0 && t.habe%(lauki-1)!=0) {
			KErab.drawPunto(ir.g,luze(t.erdi().x), luze(t.erdi().y), z, Color.black, kolGo);
		}
		// A territory value of -1 leaves the point bare; any other value gives a dot in that
		// player's colour blended with the board colour by nahastu at 0.8.
		if (go().territory!=null && ir!=null && ir.g!=null) {
			int v = go().territory[t.lerro][t.habe];
			if (v>-1)  KErab.drawPunto(ir.g,luze(t.erdi().x), luze(t.erdi().y), luze(0.2),
					KErab.nahastu(kolTxanda(v), kolGo, 0.8), kolGo);
		}
	}
	
}
