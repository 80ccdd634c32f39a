/*
 * Lays out a card table in which each seat gets a four-card hand, a table pile of kKop() places
 * and one thrown-card place. A trump place, the deck, a card-count area and seat labels are added
 * as well. Layouts are rotated so the viewer's own seat is always at slot 0, at the bottom.
 */
package ralnovik.jokoak;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Briska03 extends KartaJoko {

	@Override
	public void prestatu() {
		betaGurutzatu = 5;
		neurtu(4d);
		jkPrestatu();
		// Viewers without a seat count as seat 0.
		int n = Math.max(txoko.ikuspegi(),0);
		Leku ll[][] = new Leku[3][zk()];
		Kokapen kk[][] = new Kokapen[2][zk()];
		double zati = ref.x/(zk()-1);
		for(int i=0; i<zk(); i++) {
			// Slot 0 is the bottom; the other slots spread across the top from right to left, e.g.
			// with three players erdi is 3/4 and then 1/4 of ref.x.
			double erdi = ref.x*(2*(zk()-i)-1)/((zk()-1)*2);
			ll[0][i] = new Leku(4, i==0 ? 2 : erdi-(zk()==2? 0.0 : 0.16), i==0 ? 3.35 : 0.65, i==0 || zk()<3? 1.8 : zati-(zk()==3? 0.7 : 0.55), 0.8);
			ll[0][i].banatuK(this);
			ll[1][i] = new Leku(kKop(), i==0 ? 0.6 : (zk()==2? 3.4 : erdi+zati/2-0.84/zk()), i==0 ? 3.55 : 0.45, 0.33, 0.45);
			ll[1][i].banatuMazo(kAlor.bider(0.5));
			ll[2][i] = new Leku(1, 2.45+(i==0? 0 : 0.28*zk()-0.56*i), i==0 ? 2.4 : 1.6, 0.55, 0.8);
			// The label for seat (i+n) mod zk() goes at slot i, matching where that seat's groups
			// are drawn below.
			int j = (zk()+i+n)%zk();
			kk[0][j] = new Kokapen(i==0? ref.x/2 : erdi, i==0? 3.83 : 0.17);
			kk[1][j] = new Kokapen(i==0? ref.x/2-0.6 : erdi-(zk()<5? 0.45 : 0.35), kk[0][j].y);
		}
		for(int i=0; i<zk(); i++) {
			// Seat i takes layout slot (i-n) mod zk(); e.g. with four players and n 1, seat 1
			// lands at slot 0.
			int j = (zk()+i-n)%zk();
			berriTalde(new Talde("hand"+i, i+"", ll[0], j));
			berriTalde(new Talde("table"+i, i+"", ll[1], j));
			berriTalde(new Talde("thrown"+i, i+"", ll[2], j));
		}
		berriTalde(new Talde("trump","", new Leku(2, 0.95, 2, 0.55, 0.8)));
		eginMazo(new Kokapen(0.4,2));
		Alor a = new Alor("numCards",this, new Kokapen(0.37,2.4), "F", null);
		a.zabal = 0.27;
		berriAlor(a);
		lekuIzen(new Multzo(kk[0]), zk()<5? 0.1 : 0.08, false, new Multzo(kk[1]), zk()<5? 0.19 : 0.17);
	}

	@Override
	protected void hasiTalde(Talde t) { t.ertz = false; }

}
