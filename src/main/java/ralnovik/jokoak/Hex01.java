/*
 * Builds and paints a Hex board with HEXLADO hexagonal cells per side, read from the first option,
 * plus a pass button. Cells are placed by row i and stepped column j around the centre, and four
 * coloured quadrants painted behind them mark each player's sides. azkenk follows the owner of the
 * latest stone styled in hasiAlor and drives kolTxanda and kolMark.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Hex01 extends Joko {

	private int HEXLADO;
	private String[] marr = new String[2];
	private double dx;
	private double dy;
	private double zabalAlor;
	private Alor swap;
	private int azkenk;
	
	@Override
	public void prestatu() {
		betaGurutzatu=4;
		// The size is the text before the first "x" of option 0, so "11x11" gives 11.
		HEXLADO = Kit.zb(Kit.split(txoko.opzioa(0),"x")[0]);
		// For HEXLADO 11, dx is about 0.866 and dy is 0.5; rows span about ±5.5 at any size.
		dx = 5.5*Math.sqrt(3.)/HEXLADO;
		dy = 5.5/HEXLADO;
		azkenk = 1;
		// For HEXLADO 11 this is (5.5+3.317)/11, about 0.80.
		zabalAlor = (5.5+Math.sqrt(HEXLADO))/HEXLADO;
		neurtu(11.75*Math.sqrt(3.), 11.75+3.);
		kolFi = new String[] {"kolMuyNegras", "kolMuyBlancas"};
		lastInAlor = true;
		atzekoa(null, null, new Kokapen(21,12.5), "ertzahex");
		for (int i=0; i<2; i++)  berriMarraski(marr[i]=
				"borobil,"+decBi(zabalAlor)+",D,"+koloreFi(i)+",borKanpoArgi");
		Kokapen kr = new Kokapen(2.*dx/3.,0);
		// Row i has HEXLADO-|i| cells with j stepping by 2, for HEXLADO² cells in all; for HEXLADO
		// 11, i 0 and j -10, zz is 1 and the letter index j-zz+HEXLADO is 0.
		for (int i=-HEXLADO+1; i<HEXLADO; i++) for (int j=Math.abs(i)-HEXLADO+1; j<=HEXLADO-1-Math.abs(i); j+=2) {
			Kokapen kk;  Talde t;  int zz = Math.max(i+1,1)+(j+HEXLADO-1-Math.abs(i))/2;
			berriTalde(t = new Talde(""+KErab.zLetra(j-zz+HEXLADO,true)+zz, "", new Leku(1, new Multzo(
					kk=ref.erdi().gehi(new Kokapen(j*dx,dy*i)), kk.gehi(kr), 6)).gurpil(ref.erdi(),2,true), 0));
			t.lerro = i;  t.habe = j;
		}
		berriAlor(swap=(new Alor("pass",this,new Kokapen(ref.x/2.,0.5),"A",null)));
			swap.esan = KErab.hi("hex.pass");  swap.zabal = 9;  swap.altua = 0.75;
			swap.kolore = KErab.kol("adi");  swap.koloreEsan = KErab.kol("ttit");
	}
	
	@Override
	public void showit() {
		showPiezak();  erakutsi();
	}
	
	@Override
	protected Color kolTxanda() {  return azkenk==0?Color.white:Color.black;  }
	@Override
	protected Color kolMark(int x, boolean moved) {  return kolTxanda();  }
	
	@Override
	protected void margoAurrean(Irudi ir) {
		boolean zuzen = tlh(-HEXLADO+1,0).non==0;
		if (!txoko.maparik())  return;
		// When j is 0 the loop writes row numbers and when j is 1 it writes column letters, on
		// opposite sides of the centre; zuzen decides whether they start at 1 and letter 0 or run
		// backwards, and the text size shrinks as 1.4/sqrt(HEXLADO).
		for (int i=0; i<HEXLADO; i++) for (int j=0; j<2; j++) {
			ir.mezu(new Kokapen(ref.x/2.-(j==0?.12:.2)-(HEXLADO-i)*dx,
					ref.y/2.+(j==0?1:-1)*((j==0?.12:.2)+dy*(i+1))+(j==0?1:-1)*(HEXLADO*0.02-0.22)), 1.4/Math.sqrt(HEXLADO),
					j==0?""+(zuzen?i+1:HEXLADO-i):KErab.zLetra(zuzen?i:HEXLADO-1-i,true), Color.black, null, false);
		}
	}

	@Override
	protected void hasiTalde(Talde t) {
		t.kolore = kolGo;  t.txo = zabalAlor;
	}


	@Override
	protected void hasiAlor(Alor a) {
		if (a==swap)  return;
		// Records the owner so the turn colour follows the last styled stone: owner 0 paints
		// white, and any other owner paints black.
		a.marraski = marr[azkenk=a.jabe()];
		a.zabal = zabalAlor;
	}

	@Override
	protected void margoAtzean(Irudi ir) {
		// Draws four quadrilaterals from the centre, each reaching dy*(HEXLADO+1) from the middle
		// row and out to x 0 or ref.x; colours alternate by i%2, so opposite corners share a
		// colour, and super runs afterwards so the base background is drawn on top.
		for (int i=0; i<4; i++) {
			double h; 
			kutxa(ir,kolTxanda(i%2),null,new Multzo(new double[] {
					ref.x/2., ref.x/2., h=(i%3==0?0:ref.x),h},new double[] {
					ref.y/2., h=ref.y/2.+dy*(i<2?-HEXLADO-1:HEXLADO+1),h,ref.y/2.})
			);
		}
		super.margoAtzean(ir);
	}
	
}
