/*
 * Lays out and updates the table view for a three-seat card game whose rules and messages come
 * from GulfModel02. prestatu builds the hands, speech areas, pack, a hidden bag, the action
 * buttons and two buttons that lower or raise the chosen bet zBet. zBet is changed only through
 * aldaZBet, which clamps it and calls msgs to refresh button texts and visibility from the model.
 * showit, pictit and the press-and-hold thread all go through it.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.ChangeTurn;
import ludo.model.base.Kit;
import ludo.model.games.GulfModel02;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Alproja04 extends KartaJoko {
	private Alor[] nBet;
	private int zBet;
	private boolean sakatua;
	private boolean mazorikEz;
	private Alor aBet, aInc, aAck, aRem, aOut;
	public void prestatu() {
		betaGurutzatu = 5;
		neurtu(4.0);
		jkPrestatu();
		
		zBet = -1;
		int n = Math.max(txoko.ikuspegi(), 0);
		Leku ll[] = new Leku[3];
		Leku lm[] = new Leku[3];
		Kokapen kk[][] = new Kokapen[3][3];
		for (int i = 0; i < 3; i++) {
			ll[i] = new Leku(5,
				i == 0? ref.x / 2.: ref.x / 4. + ref.x / 2. * (2 - i) + 0.4,
				i == 0? ref.y - 0.65: 0.65,
				i == 0? kKarta.x * 5: 1., 0.8);
			ll[i].banatuK(this);
			lm[i] = new Leku(28,
				new Kokapen(i == 1? ref.x - 0.35: 0.35 + (i == 0? 0: ref.x / 2. + 0.1), i == 1? ref.y - 0.75: 0.75),
				new Kokapen(kKarta.gehi(0.07)));
			lm[i].banatuMazo(kAlor);
			// The kk slots rotate forward by the viewer index n (n=1, i=0 gives j=1), while the
			// hand groups below rotate backward with (3+i-n)%3.
			int j = (3 + i + n) % 3;
			kk[2][j] = new Kokapen(ll[i].erdi.x, i == 0? ref.y - 1.16: 1.16);
			kk[0][j] = new Kokapen(kk[2][j].x - 0.1, i == 0? ref.y - 0.17: 0.17);
			kk[1][j] = kk[0][j].ken(new Kokapen(0.4, 0.));
		}
		Multzo mues = new Multzo(kk[2]);
		for (int i = 0; i < 3; i++) {
			int j = (3 + i - n) % 3;
			berriTalde(new Talde("hand" + i, i + "", ll, j));
			Alor a;
			berriAlor(a = new Alor("esan" + i, this, mues, i, "F" + i, null));
			a.zabal = 0.13;
		}
		berriTalde(new Talde("pack", "", lm, 0));
		Leku l;
		Talde t;
		berriTalde(t = new Talde("bag", "", l = new Leku(23, -.5, ref.y / 2, .65, .9)));
		t.ertz = false;
		l.banatuMazo(kAlor);
		t.setVisible(false);
		berriAlor(aBet = new Alor("bet", this, new Kokapen(ref.x / 2, ref.y / 2), "A", null));
		berriAlor(aInc = new Alor("inc", this, new Kokapen(ref.x / 2, ref.y / 2), "A", null));
		berriAlor(aOut = new Alor("out", this, new Kokapen(ref.x / 2, ref.y / 2), "A", null));
		berriAlor(aAck = new Alor("ack", this, new Kokapen(ref.x / 2, ref.y / 2 - 0.3), "A", null));
		berriAlor(new Alor("pass", this, new Kokapen(ref.x / 2, ref.y / 2 + 0.3), "A", null));
		berriAlor(new Alor("dontgo", this, new Kokapen(ref.x / 2, ref.y / 2 + 0.3), "A", null));
		berriAlor(aRem = new Alor("remain", this, new Kokapen(ref.x / 2, ref.y / 2 + 0.3), "F", null));
		aRem.zabal = 0.12;
		
		nBet = new Alor[2];
		for (int i = 0; i < 2; i++) {
			berriAlor(nBet[i] = new Alor("zbet", this, new Kokapen(ref.x / 2 - 0.55 + i * 1.1, ref.y / 2), "F", null));
			nBet[i].zabal = 0.2;
			nBet[i].esan = i == 0? "-": "+";
		}
		lekuIzen(new Multzo(kk[0]), 0.1, false, new Multzo(kk[1]), 0.17);		
	}

	protected void hasiAlor(Alor a) {
		if (a.horrelaDen("A")) {
			a.esan = KErab.hi(a.gako);
			a.zabal = a == aOut? 1.2: 0.85;
			a.altua = 0.2;
			a.kolore = kolGorri;
			a.koloreEsan = Color.white;
		}
	}
	protected void pressed(Alor a) {
		if (a == nBet[0] || a == nBet[1]) {
			sakatua = true;  
			// Each press starts a new Sakatu thread, and the shared sakatua flag, cleared by
			// released, is the only thing that stops it.
			new Thread(new Sakatu(a == nBet[1])).start();
		}
	}
	protected void released(Alor a) {
		sakatua = false;
	}
	// Keeps changing the bet while the button stays pressed.
	class Sakatu implements Runnable {boolean gehi; int konta; 
		Sakatu(boolean up) {gehi = up; konta = 0;}
		/**
		 * The first step runs at once, followed by a 400 ms pause, then one step every 80 ms.
		 * konta caps one hold at 41 steps. The flag is checked only after each sleep, so a quick
		 * click still gives exactly one step.
		 */
		public void run() {
			while (true) {
				aldaZBet(gehi? zBet + 1: zBet - 1);
				Kit.sleep(konta == 0? 400: 80);
				if (sakatua && konta != 40) konta++;
				else return;
			}
 		}
	}
	/**
	 * Clamps to 1..topBet: with topBet 5, a request of 7 gives 5 and 0 gives 1. msgs runs only
	 * when the value actually changed.
	 */
	void aldaZBet(int x) {
		int zen = zBet;
		zBet = Math.min(Math.max(1, x), gulf().topBet());
		if (zen != zBet) msgs();
	}
	protected void hasiTalde(Talde t) {t.ertz = false;}
	
	@Override public boolean txatBakar() {return true;}
	private GulfModel02 gulf() {return (GulfModel02) cgame();}
	public void showit() {
		// Re-applying the current value clamps the -1 set by prestatu to 1 before the first
		// display.
		aldaZBet(zBet);
		msgs();
		super.showit();
	}
	public boolean pictit(Object obj) {
		if (Kit.equalString(obj, "packempty_yes")) mazorikEz = true;
		if (Kit.equalString(obj, "packempty_not")) mazorikEz = false;
		// A turn change resets the chosen bet to 2, clamped like any other value.
		if (obj instanceof ChangeTurn) aldaZBet(2);
		msgs();
		return super.pictit(obj);
	}
	private void msgs() {
		aBet.esan = gulf().msgBet(zBet);
		aBet.gako = "bet" + zBet;
		aInc.esan = gulf().msgInc(zBet);
		aInc.gako = "inc" + zBet;
		aAck.esan = gulf().msgAck();
		aOut.esan = KErab.hi("out" + gulf().aheadCards.size());
		int zr = gulf().packRemain();
		aRem.esan = mazorikEz? KErab.hi("mazorikEz"): "(Max " + zr + ")";
		// && binds before ||, so the notice shows when the pack is marked empty, or when cards
		// remain and the out button is visible.
		aRem.setVisible(mazorikEz || zr > 0 && aOut.isVisible());
		// The bet adjusters show whenever the bet or the increase button is visible.
		for (int i = 0; i < 2; i++) nBet[i].setVisible(aBet.isVisible() || aInc.isVisible());
		erakutsi();
	}
	private static Color kround[] = {kolBerde, KErab.kol("tit"), KErab.nahastu(KErab.kol("tit"), kolGorri), kolGorri};
	/**
	 * The message colour is picked by indexing the four-entry kround with the model's betRounds.
	 */
	protected Color kMsg() {return kround[gulf().betRounds];}
}
