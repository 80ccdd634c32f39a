/*
 * Lays out a four-seat card table in which each seat gets a hand, table and thrown place, plus
 * shared trump and pack groups. Only decks with J, Q and K are accepted, and suit images use names
 * ending in "v".
 */
package ralnovik.jokoak;

import ralnovik.bakar.DefineBaraja;
import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Sueca01 extends KartaJoko
{
	public boolean valeBaraja(DefineBaraja baraja)
	{
		return baraja.JQK;
	}

	/**
	 * i==2 gives "diamv"; any i other than 0, 1 or 2 gives "trebv".
	 */
	protected String ipaloak(int i)
	{
		return (i == 0 ? "cora" : i == 1 ? "pica" : i == 2 ? "diam" : "treb") + "v";
	}

	public void prestatu()
	{
		pokerSorta = true;
		hamarrekin = true;
		kKarta = new Kokapen(0.55, 0.8); // thrown cards
		betaGurutzatu = 5;
		rotsum = 0;

		neurtu(4.0);
		jkPrestatu();

		int n = Math.max(txoko.ikuspegi(), 0);
		Leku ll[][] = new Leku[5][4]; // handLeku tableLeku thrownLeku trumpLeku packLeku
		Kokapen kk[][] = new Kokapen[2][4]; // player name positions

		double x02 = ref.x / 2, y13 = ref.y / 2;
		for (int p = 0; p < 4; p++)
		{
			// eskukoak (t=0), mesakoak (t=1), botatakoak (t=2) :
			int i=p%2==1?4-p:p; // interlacing order

			// The loop index p maps to screen position i as 0→0, 1→3, 2→2, 3→1, so odd seats are
			// swapped. x13 is the horizontal centre for the side positions 1 and 3.
			double x13 = ref.x / 5 * (i == 3 ? 4.1 : 0.9);
			double y02=i==0?3.35:0.65; 

			ll[0][p] = new Leku(10, i == 1 ? x13 - 0.2 : i == 3 ? x13 + 0.2 : i == 0 ? x02 - 0.2 : x02 + 0.2, i % 2 == 1 ? y13 - 0.2 : y02, i % 2 == 0 ? 2.8 : ref.x / 5 * 2 - 0.7, 0.8);
			ll[0][p].banatuK(this);

			ll[1][p] = new Leku(kKop(), i == 0 ? 3.48 : i == 3 ? 3.75 : i == 2 ? 0.6 : 0.35, i % 2 == 1 ? 2.4 : i == 0 ? 3.5 : 0.35, 0.4, 0.55);
			ll[1][p].banatuMazo(kAlor.bider(0.5)); // mesan

			// The rotation by n puts player j's name at screen position p; the groups below use
			// the inverse (4+i-n)%4.
			int j = (zk() + p + n) % zk();
			kk[0][j] = new Kokapen(i % 2 == 0 ? x02 + 0.1 : i == 3 ? x13 + 0.3 : x13 - 0.1, i % 2 == 1 ? 1.3 : i == 0 ? 3.83 : 0.17);
				kk[1][j] = new Kokapen(i % 2 == 0 ? x02 - 0.3 : i == 3 ? x13 - 0.1 : x13 - 0.5, kk[0][j].y);

			ll[2][p] = new Leku(2, i % 2 == 0 ? 2 : i == 3 ? 2.7 : 1.3, i % 2 == 1 ? 1.8 : i == 0 ? 2.6 : 1.4, 0.55, 0.8);
			ll[2][p].banatuMazo(kKarta);

			// trump ----------------------------------------------------------------------
			ll[3][p] = new Leku(1, i == 0 || i == 1 ? 0.25 : 3.75, i == 3 || i == 0 ? 3.75 : 0.25, 0.3, 0.3);

			// pack:
			ll[4][p] = new Leku(40, i == 0 || i == 1 ? 0.55 : 3.45, i == 3 || i == 0 ? 3.45 : 0.55, 0.7, 0.9);
			ll[4][p].banatuMazo(kAlor);
		}
		for (int i = 0; i < 4; i++)
		{
			// eskuan:
			int j = (4 + i - n) % 4;
			berriTalde(new Talde("hand" + i, i + "", ll[0], j));
			
			// mesan:
			berriTalde(new Talde("table" + i, i + "", ll[1], j));
			
			// botatakoak:
			berriTalde(new Talde("thrown" + i, i + "", ll[2], j));
		}
		// The trump group always uses the place built for p==0, in the corner at 0.25, 3.75.
		berriTalde(new Talde("triunfo", "", ll[3], 0)); //trump
		
		// paketea:
		Leku lek = new Leku(40, 0.4, 2, 0.7, 0.9);
		lek.banatuMazo(kAlor);
		// The pack follows the viewing seat: with n==1, index 3 is used.
		berriTalde(new Talde("pack", "", ll[4], (4 - n) % 4)); // pack
		
		// The pinta item lives inside the trump group.
		berriAlor(new Alor("pinta", taldeGako("triunfo"), ""));
		lekuIzen(new Multzo(kk[0]), 0.1, false, new Multzo(kk[1]), 0.17);
	}

	protected void hasiTalde(Talde t)
	{
		t.ertz = false;
	}
}
