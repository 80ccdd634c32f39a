/*
 * Draws a hexagonal board whose side HEXLADO comes from option 0. erle creates one single-place
 * group per cell, hasiTalde tags outer cells with side labels, and hasiAlor gives each piece its
 * owner's round marker. margoAtzean fills six triangles behind the board, and margoAurrean writes
 * row letters and numbers when maparik holds.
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

/*
 * Hex - Havannah
 */
public class Unlur01 extends Joko {
	private String[] marr=new String[2]; 
	private Alor swap;
	private int HEXLADO;	
	private double apotem, zabalAlor;

	private final static Color[] kolErtz={
		new Color(0xEFA8F6), new Color(0x008900),new Color(0xA5C1FF),
		new Color(0x9B00A9),new Color(0xAFECAF), new Color(0x0134A8)};
	private int azkenk; 
	private boolean havannah;
		
	@Override
	public void prestatu() {
		havannah=txoko.izjoko().equals("hava");
		betaGurutzatu=3;
		kolFi=new String[]{"kolMuyNegras","kolMuyBlancas"};
		HEXLADO=Kit.zb(txoko.opzioa(0));
		// The divisor is the middle row's cell count; with HEXLADO 5 the apothem is 7.85/9, about
		// .87, and a piece is 1.5 times that.
		apotem=7.85/(2*HEXLADO-1);
		zabalAlor=apotem*1.5;

		for(int i=0; i<2; i++)
			berriMarraski(marr[i]="borobil,"+decBi(zabalAlor)+",D,"+
				koloreFi(i)+",borKanpoArgi");
		
		neurtu(18);

 		lastInAlor=true;
 		atzekoa(null, null, null, "ertzunlur");
 		erle(HEXLADO-1,ref.erdi(),apotem);
		berriAlor(swap=new Alor("pass",this,new Kokapen(ref.x/2, .4),"A",null));
		swap.esan=KErab.hi((havannah?"hex":"unlu")+".pass");
		swap.zabal=12; swap.altua=.65; swap.kolore=KErab.kol("adi");
		swap.koloreEsan=KErab.kol("ttit");
	}
	
	@Override
	public void showit() {
		showPiezak();
	}

	@Override	
	protected Color kolMark(int x, boolean moved) {
		// azkenk holds the owner of the last piece given to hasiAlor: owner 0 gets a white mark,
		// any other owner black.
		return azkenk==0?Color.white:Color.black;
	}
	
	@Override
	protected void hasiTalde(Talde t) {
		t.kolore=kolGo;
		t.ertz=true;
		if (Math.abs(t.lerro)==HEXLADO-1) // goiko eta beheko ertzak
			t.horrelaDa(t.lerro<0?"0":"3");
		// Corners pass both tests, e.g. lerro=-(HEXLADO-1), habe=HEXLADO-1 gets "0" and "1"; the
		// ends of row 0 pass both lerro checks and get "1" and "2" or "5" and "4".
		if (Math.abs(t.lerro)+Math.abs(t.habe)==2*(HEXLADO-1)) { // alboetako ertzak
			if (t.lerro<=0) t.horrelaDa(t.habe>0?"1":"5");
			if (t.lerro>=0) t.horrelaDa(t.habe>0?"2":"4");
		}
	}
	
	@Override
	protected void hasiAlor(Alor a) {
		if (a!=swap) {
			a.marraski=marr[azkenk=a.jabe()];
			a.zabal=zabalAlor;
		}
	}
	
	// koordenatuen izenak idatzi
	@Override
	protected void margoAurrean(Irudi ir) {
		int eras=HEXLADO-1;
		if (txoko.maparik()) {
			for(int i=-eras; i<=eras; i++) {
				int j=Math.abs(i)-eras*2;
				Kokapen ka=tlh(i, j).erdi(),
						kb=tlh(i, j+2).erdi();
				// The label sits outside the first cell, .7 of a cell step beyond ka, away from
				// the second cell.
				Kokapen kc=ka.ken(kb.ken(ka).bider(.7));
				ir.mezu(kc, .45, KErab.zLetra(i+eras, true), Color.black, null, true);
				int ii=i<0?-eras:(i-eras);
				int jj=i<0?(eras+2*i):(eras+i);
				ka=tlh(ii, jj).erdi();
				kb=tlh(ii+1, jj-1).erdi();
				kc=ka.ken(kb.ken(ka).bider(.7));
				ir.mezu(kc, .45, (1+i+eras)+"", Color.black, null, true);
			}
			return;
		}
	}
	
	@Override
	protected void margoAtzean(Irudi ir) {
		// ertzok
		Kokapen ke=new Kokapen(ref.x/2, ref.y/2);
		Multzo m=new Multzo(ke, new Kokapen(ref.x-.2, ref.y/2), 6);
		for(int i=0; i<6; i++) {
			// Adding the first cell's non rotates which colour falls on which side.
			int j=i+zeinTalde(0).non;
			kutxa(ir, havannah?KErab.nahastu(Color.lightGray, Color.orange, .7):
					kolErtz[i], 
					havannah?Color.gray:null,new Multzo(new Kokapen[]{ke, 
					m.zein(j%6), m.zein((j+1)%6)}));
		}
		super.margoAtzean(ir);
	}
	
	  /* hex eremu eredua sortzeko funtzioa!
	   * eras: zenbat eremu ttiki eskuinera-ezkerrera
	   * k: lehen eremuaren zentroa 
	   * d: lehen eremuaren apothem-a 
	   *         x +---+---+---+  .
	   *         x03  13  23  33  .
	   *     x +---+---+---+---+  .|d
	   *     x04  14  24  34  44  .v 
	   * x +---+---+---+---+---+  .
	   * x05  15  25  35  45  55  .
	   * x +---+---+---+---+---+  .
	   *     x06  16  26  36  46  .
	   *         x +---+---+---+  .
	   *         x07  17  27  37  . ( erdiko ardatza Y )
	   */
	void erle(int eras, Kokapen k, double d)
	{
		double dy=d*Math.sqrt(3);
		// Centres step 2d across and d√3 between rows; kr has length 2d/√3, the circumradius for
		// apothem d, which yields the six corners.
		Kokapen kk,kr=new Kokapen(0, 2*d/Math.sqrt(3));
		Talde t;
		for(int i=-eras;i<=eras;i++)
			for(int j=Math.abs(i)-eras*2;j<=eras*2-Math.abs(i);j+=2) {
				berriTalde(t=new Talde(KErab.zLetra(i+eras,false).toUpperCase()+
					((j-Math.abs(i)+eras*2+2)/2+Math.max(0,i)),"",
					new Leku(1,new Multzo(kk=k.gehi(new Kokapen(j*d,dy*i)),kk.gehi(kr),6)).
						gurpil(k, 6,true),0)
						);
				t.lerro=i;t.habe=j;
			}
	}
}
