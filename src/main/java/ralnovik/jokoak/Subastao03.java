/*
 * Builds and refreshes the table view of an auction card game backed by AuctionTuteModel01.
 * prestatu lays out, for each seat, the hand, table, thrown and kantatua groups and an esan item.
 * It also adds four kanta groups with their markers, the bet and pass buttons, the -/+ buttons and
 * four suit buttons. The chosen bet zBet is shared by the UI callbacks and by a Sakatu thread that
 * steps it while a -/+ button is held. Each change goes through aldaZBet, and msgs then copies
 * zBet and the model's command state onto the buttons.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.model.games.AuctionTuteModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

/** Subasta */
public class Subastao03 extends KartaJoko
{
	/**
	 * One kanta item and one marker item per index 0 to 3, filled in prestatu and handed together
	 * to ahkanta on every msgs refresh.
	 */
	private Alor aKantak[], aMarkaKan[];
	private Talde tKanta[];
	private Alor aBet, aEz, nBet[];
	/**
	 * -1 means no bet chosen yet, which makes showit load the model's minimumBet.
	 */
	private int zBet; // aukeratutako apustua

	@Override
	public void prestatu()
	{
		betaGurutzatu = 5;
		neurtu(zk() == 3 ? 4.0 : 4.1);
		jkPrestatu();

		atzekoa("laukitap", "moldaNull,tusurro", "ertzatap,moldaNull,tusurro");

		aKantak = new Alor[4];
		aMarkaKan = new Alor[4];
		tKanta = new Talde[zk()];

		zBet = -1;

		// A negative ikuspegi is clamped to 0 so the seat rotations below stay within 0 to zk()-1.
		int n = Math.max(txoko.ikuspegi(), 0);

		// Each row holds one place per screen slot; slot 0 is the bottom seat with fixed
		// coordinates, and the other slots share the top strip.
		Leku ll[][] = new Leku[4][zk()]; // handLeku tableLeku thrownLeku kantaLeku
		Kokapen kk[][]=new Kokapen[3][zk()];

		double mg = zk() == 3 ? 0.2 : 0.11; // karta-lekuen arteko tarte txikia
		double dis = (zk() == 3 ? 0.45 : 0.41);
		// The top strip is split into zk()-1 equal zones separated by mg. With zk()==3,
		// zzona=(ref.x-0.4)/2, hzona[1]=ref.x-0.1-zzona and hzona[2]=ref.x-0.3-2*zzona, so zones
		// run right to left; hzona[0] stays unused.
		double zzona = (ref.x - 0.2 - (zk() - 2) * mg) / (zk() - 1);
		double hzona[] = new double[zk()];
		for (int i = 1; i < zk(); i++)
			hzona[i] = ref.x - 0.1 - i * zzona - (i - 1) * mg;

		for (int i = 0; i < zk(); i++)
		{
			ll[0][i] = new Leku(12, i == 0 ? 1.75 : hzona[i] + dis / 2 + zzona / 2, i == 0 ? ref.y - 0.65 : 0.65, i == 0 ? 3.2 : zzona - dis, 0.8);
			ll[0][i].banatuK(this); // kartak eskuan

			ll[1][i] = new Leku(kKop(), i == 0 ? 3.75 : hzona[i] + 0.2, i == 0 ? ref.y - 0.5 : 0.4, 0.4, 0.55);
			ll[1][i].banatuMazo(kAlor.bider(0.5)); // mesan

			// Name positions are stored by rotated seat. With zk()==4 and n==1, screen slot 3 gets
			// j==0, matching the inverse rotation used when the groups are registered.
			int j = (zk() + i + n) % zk();
			kk[0][j] = new Kokapen(i == 0 ? ref.x / 2 : hzona[i] + zzona / 2 + 0.3, i == 0 ? ref.y - 0.17 : 0.17);
			kk[1][j] = new Kokapen(i == 0 ? ref.x / 2 - 0.4 : hzona[i] + zzona / 2 - 0.1, kk[0][j].y);
			kk[2][j] = new Kokapen(kk[0][j].x, i == 0 ? ref.y - 1.16 : 1.16);

			ll[2][i] = new Leku(2, i == 0 ? ref.x / 2 : zk() == 3 ? 3.9 - i * 1.3 : 3.55 - 0.75 * i, i == 0 ? ref.y - 1.62 : 1.62, 0.55, 0.8);
			ll[2][i].banatuMazo(kKarta);

			ll[3][i] = new Leku(4, i == 0 ? 3.45 : hzona[i] + 0.22, i == 0 ? ref.y - 0.45 : 0.82, i == 0 ? 0.18 : 0.75, i == 0 ? 0.75 : 0.18);
			ll[3][i].banatu(ll[3][i].banaF(0.01, 0.18, true));
		}

		Multzo mues = new Multzo(kk[2]);
		for (int i = 0; i < zk(); i++)
		{
			// eskuan:
			int j = (zk() + i - n) % zk();
			// Inverse of the rotation above: with n==1, player 0 gets j==3 and so lands in the
			// same screen slot as its name.
			berriTalde(new Talde("hand" + i, i + "", ll[0], j));
			
			// mesan:
			berriTalde(new Talde("table" + i, i + "", ll[1], j));
			
			// botatakoak:
			berriTalde(new Talde("thrown" + i, i + "", ll[2], j));

			// kantatutakoak:
			berriTalde(tKanta[i] = new Talde("kantatua" + i, "", ll[3], j));
			Alor a;
			berriAlor(a = new Alor("esan" + i, this, mues, i, "F" + i, null));
			a.zabal = 0.13;
		}
		eginMazo(new Kokapen(0.4, ref.y / 2));
		
		// kantak:
		for (int p = 0; p < 4; p++)
			berriTalde(new Talde("kanta" + p, p + "", new Leku(1, ref.x - 0.7 + p%2*0.22, ref.y/2-0.11 + (p<2?0:1)*0.22, 0.18, 0.18)));
		// The four kanta groups sit in a 2x2 grid, with p%2 choosing the column and p<2 the row;
		// each marker is offset 0.1 above the top pair or 0.1 below the bottom pair.
		for (int i = 0; i < 4; i++)
		{
			Talde ti = taldeGako("kanta"+i);
			berriAlor(aKantak[i] = new Alor("w_cant"+i, ti, ""));
			aKantak[i].balio = i;
			aKantak[i].marraski = marrPpaloak[i][0];
			berriAlor(aMarkaKan[i] = new Alor(i+"", this, ti.leku[0].erdi.gehi(0, i<2?-0.1:0.1), "F", null));
			aMarkaKan[i].zabal=0.16;
		}
		
		// Both buttons carry "A", which hasiAlor turns into red buttons with white text.
		berriAlor(aBet = new Alor("bet", this, new Kokapen(ref.x / 2, ref.y / 2 - 0.15), "A", null));
		berriAlor(aEz = new Alor("pass", this, new Kokapen(ref.x / 2, ref.y / 2 + 0.15), "A", null));
		aEz.esan = KErab.hi("pass");

		// apustua aldatzeko:
		nBet = new Alor[2];
		// nBet[0] ("-") and nBet[1] ("+") flank the bet button at 0.4 to either side, on the same
		// row.
		for (int i = 0; i < 2; i++)
		{
			berriAlor(nBet[i] = new Alor("zbet", this, new Kokapen(ref.x / 2 - 0.4 + 0.8 * i, ref.y / 2 - 0.15), "F", null));
			nBet[i].zabal = 0.2;
			nBet[i].esan=i==0 ? "-" : "+";
		}

		for (int i = 0; i < 4; i++)
		{
			Alor a;
			berriAlor(a = new Alor("suit" + i, this, new Kokapen(ref.x / 2 - 0.6 + 0.4 * i, ref.y / 2), "", null));
			a.zabal = 0.3;
			a.marraski = marrP[i];
		}
		berriAlor(new Alor("pinta", this, new Kokapen(0.4, ref.y / 2), "", null));

		lekuIzen(new Multzo(kk[0]), 0.1, false, new Multzo(kk[1]), 0.17);
	}
	protected void hasiAlor(Alor a)
	{
		if (a.horrelaDen("A"))
		{
			a.zabal = 0.4;
			a.altua = 0.2;
			a.kolore = kolGorri;
			a.koloreEsan = Color.white;
		}
	}

	/**
	 * sakatua is set before the thread starts so that its first check sees the button as held.
	 */
	protected void pressed(Alor a)
	{
		// sakatuta dagoen bitartean apustua aldatzen da:
		if (a == nBet[0] || a == nBet[1])
		{
			sakatua = true;
			new Thread(new Sakatu(a == nBet[1])).start();
		}
	}

	protected void released(Alor a)
	{
		// Clearing the flag ends a running Sakatu after its current sleep, so at most one more
		// step follows.
		sakatua = false;
	}

	boolean sakatua;

	class Sakatu implements Runnable
	{
		boolean gehi;
		int konta;

		Sakatu(boolean g)
		{
			gehi = g;
			konta = 0;
		}

		/**
		 * The first step happens at once, then 400 ms pass before repeats, so a short click
		 * changes the bet by exactly 5. After that it steps every 80 ms until release or until
		 * konta reaches 40, giving at most 41 steps.
		 */
		public void run()
		{
			while (true)
			{
				aldaZBet(gehi ? zBet + 5 : zBet - 5);
				Kit.sleep(konta == 0 ? 400 : 80); // #0 lehen pausea (klik gisa)
				if (!sakatua ||konta==40)
					return;
				konta++;
			}
		}
	}

	/**
	 * Only values from 1 to 234 that differ from the current bet are accepted; anything else, such
	 * as 0 after pressing "-" at 5, is ignored with no refresh. The method is also called from the
	 * Sakatu thread.
	 */
	void aldaZBet(int x)
	{
		if (zBet != x && x > 0 && x < 235)
		{
			zBet = x;
			msgs();
		}
	}

	protected void hasiTalde(Talde t)
	{
		t.ertz = false;
	}

	public void showit()
	{
		AuctionTuteModel01 btm = auction();
		for (int i = 0; i < 4; i++)
		{
			Talde t;
			// Once play has started, each kanta whose canticles entry names a seat is moved onto
			// that seat's kantatua group.
			if (btm.controller.started && btm.canticles[i] > -1 && (t = taldeGako("kantatua" + btm.canticles[i])) != null)
				alorGako("w_cant" + i).jarri(t); // kantatuena jarri
		}
		if (zBet < 0)
			aldaZBet(btm.minimumBet);
		msgs();
		super.showit();

	}

	public boolean pictit(Object obj)
	{
		if (obj instanceof String)
		{
			String s = (String) obj;
			// Bets set by message pass through the same range check as button steps.
			if (s.startsWith("setbet"))
				aldaZBet(Kit.zb(s, 6));
		}
		msgs();
		return super.pictit(obj);
	}

	private AuctionTuteModel01 auction()
	{
		return (AuctionTuteModel01) cgame();
	}

	private void msgs()
	{
		AuctionTuteModel01 btm = auction();

		// The label and key follow the current bet; for example, 80 gives "80" and "bet80".
		aBet.esan = zBet + "";
		aBet.gako = "bet" + zBet;

		// The bet, - and + buttons are shown only while the model shows the "bet" command.
		boolean beting = btm.isCommandVisible("bet");
		aBet.setVisible(beting);
		
		for (int i = 0; i < 2; i++)
			nBet[i].setVisible(beting);

		for (int i = 0; i < 4; i++)
		{
			// Kanta items stay hidden during the auction phase and while a suit is being chosen.
			alorGako("w_cant" + i).setVisible(!btm.auctionPhase && !btm.suitChoose);
			alorGako("suit" + i).setVisible(btm.isCommandEnabled("suit" + i));
		}
		ahkanta(aKantak, aMarkaKan);

		erakutsi();
	}
}
