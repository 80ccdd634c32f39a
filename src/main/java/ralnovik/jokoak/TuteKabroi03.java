/*
 * Lays out a BloodyTuteModel01 table. prestatu builds hand, table, thrown and kantatua slots for
 * each index, with index 0 along the lower edge and the others in columns across the top, plus a
 * 2x2 grid of "kanta" groups that each hold one Alor. showit moves those Alors onto the kantatua
 * group named in canticles, then redraws.
 */
package ralnovik.jokoak;

import ludo.model.games.BloodyTuteModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class TuteKabroi03 extends KartaJoko {
	private Alor[] aKantak;
	private Talde[] tKanta;
	
	@Override
	public void prestatu() {
		betaGurutzatu=5;
		neurtu(zk()==3?4:4.1);
		jkPrestatu();

		aKantak=new Alor[4];
		tKanta=new Talde[zk()];
		int n = Math.max(txoko.ikuspegi(), 0);
		Leku[][] ll=new Leku[4][zk()];
		Kokapen[][] kk=new Kokapen[2][zk()];
		
		// hasierakoak kargatu
		double mg=zk()==3?.2:.11;
		double dis=zk()==3?.45:.41;		
		// Width of each upper column: ref.x less .2 of margin and zk()-2 gaps of mg, split over
		// zk()-1 columns; with zk()==3 that is (ref.x-.4)/2.
		double zzona=(ref.x-.2-(zk()-2)*mg)/(zk()-1);
		double[] hzona=new double[zk()];
		
		// Columns run right to left, so hzona[1] is the rightmost; hzona[0] is never read because
		// index 0 has its own coordinates.
		for(int i=1; i<zk(); i++)
			hzona[i]=ref.x-.1-i*zzona-(i-1)*mg;

		
		for(int i=0; i<zk(); i++) {
			ll[0][i]=new Leku(kKop()/zk(), i==0?1.7:hzona[i]+dis/2+zzona/2, i==0?ref.y-.65:.65, i==0?3:zzona-dis, .8);
			ll[0][i].banatuK(this);
			ll[1][i]=new Leku(kKop(), i==0?3.75:hzona[i]+.2, i==0?ref.y-.5:.4, .4, .55);
			ll[1][i].banatuMazo(kAlor.bider(.5));

			// Name positions shift by +n while groups below shift by -n, so with zk()==4 and n==1
			// the label at kk index 1 and group "hand1" both land on lower-edge slot 0.
			int j=(zk()+i+n)%zk();
			
			kk[0][j]=new Kokapen(i==0?ref.x/2:hzona[i]+zzona/2-.05, i==0?ref.y-.17:.17);
			kk[1][j]=new Kokapen(i==0?ref.x/2-.35:hzona[i]+zzona/2+.3, kk[0][j].y);
			ll[2][i]=new Leku(2, i==0?ref.x/2:zk()==3?3.9-i*1.3:3.55-.75*i, i==0?ref.y-1.65:1.55, .55, .8);
			ll[2][i].banatuMazo(kKarta);
			ll[3][i]=new Leku(4, i==0?3.45:hzona[i]+.22, i==0?ref.y-.45:.82, i==0?.18:.75, i==0?.75:.18);
		}
		
		for(int i=0; i<zk(); i++) {
			int j=(zk()+i-n)%zk();
			berriTalde(new Talde("hand"+i, ""+i, ll[0], j));
			berriTalde(new Talde("table"+i, ""+i, ll[1], j));
			berriTalde(new Talde("thrown"+i, ""+i, ll[2], j));
			berriTalde(tKanta[i]=new Talde("kantatua"+i, "", ll[3], j));
			ll[3][i].banatu(ll[3][i].banaF(.01,.18,i==0));
		}
		eginMazo(new Kokapen(.4, 2));

		for(int p=0; p<4; p++)
			berriTalde(new Talde("kanta"+p, ""+p, new Leku(1, 
					ref.x-.7+p%2*.22,ref.y/2-.11+(p<2?0:1)*.22, .18,.18)));
			
		for(int i=0; i<4; i++) {
			berriAlor(aKantak[i]=new Alor("w_cant"+i, taldeGako("kanta"+i), ""));
			aKantak[i].balio=i;
			aKantak[i].marraski=marrPpaloak[i][0];
		}
	
		berriAlor(new Alor("pinta", this, new Kokapen(.4, ref.y/2),"",null));
		lekuIzen(new Multzo(kk[0]),.1,false,new Multzo(kk[1]),.17);
	}
	
	@Override
	protected void hasiTalde(Talde t) {
		t.ertz=false;
	}	
	
	@Override
	public void showit() {
		BloodyTuteModel01 btm=(BloodyTuteModel01)cgame();
		Talde t;
		
		// A canticles entry of -1 leaves that Alor where it is.
		for(int i=0; i<4; i++)
			if (btm.controller.started && btm.canticles[i]>-1 && 
					(t=taldeGako("kantatua"+btm.canticles[i]))!=null)
				alorGako("w_cant"+i).jarri(t);

		super.showit();
	}
}
