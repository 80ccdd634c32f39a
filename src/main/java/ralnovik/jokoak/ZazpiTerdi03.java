/*
 * Builds and refreshes the table view for a game whose state lives in a SevenAndHalfModel01.
 * prestatu must run first: it creates the per-seat hand and thrown groups, name, score, bid and
 * bank labels, four bet buttons, bid plus and minus buttons, and the up, down, stop, yes and no
 * command buttons, rotating seats so the local player sits in the bottom slot. showit and pictit
 * then copy model values into those elements: bet amounts, the proposed bid, scores, bidder and
 * bank markers, and the prompt text. zBid holds the proposed bid that the bid label, the plus and
 * minus buttons and pressed all share.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.model.games.SevenAndHalfModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class ZazpiTerdi03 extends KartaJoko {
	/**
	 * Index 0 is the minus button and index 1 the plus button, as pressed and BidAlor's gehi rely
	 * on.
	 */
	private BidAlor nBid[];		/* bid - eta + botoiak */
	private Alor aBid;
	private Alor pBid;
	private Alor aScore[];
	private Alor sBid[];
	private Alor aBank[];
	private Alor aBBid[];
	private String marrBank[];
	/**
	 * Proposed bid; aldaBid keeps aBid's label and gako ("bid" + zBid) in step with it, so command
	 * checks follow the shown value.
	 */
	int zBid;
	
	@Override
	public void prestatu() {
		betaGurutzatu = 3;
		
		neurtu(4.0);
		jkPrestatu();
		
		marrBank = new String[2];
		// Both drawing specs differ only in their number: 0.3 marks the bank seat and 0.15 marks
		// the bidder and the pbid element.
		for (int i=0; i<2; i++) {
			marrBank[i] = "bank";
			marrBank[i] += "," + (i == 0 ? 0.3 : 0.15);
			marrBank[i] += ",S,moldaNull";
			berriMarraski(marrBank[i]);
		}
		
		// Negative ikuspegi is clamped to 0, so a viewer without a seat sees seat 0 at the bottom.
		final int n = Math.max(txoko.ikuspegi(), 0);	/* nire buelta (zenbatgarren) */
		
		Leku[][] ll = new Leku[2][zk()];
		Kokapen[][] kk = new Kokapen[7][zk()];
		
		for (int i=0; i<zk(); i++) {
			// x of a top-row slot, spread right to left: with 4 seats, slot 1 gets 5/6 of ref.x
			// and slot 3 gets 1/6; slot 0 uses the fixed x = 2 instead, and 6 seats shift 0.1
			// left.
			double erdi = ref.x * (2 * (zk() - i) - 1) / ((zk() - 1) * 2) - (zk() == 6 ? 0.1 : 0);
			// Gap between top slots; it caps the thrown-group width at zati - 0.15, never above
			// 1.0.
			double zati = ref.x / (zk() - 1);
			
			ll[0][i] = new Leku(
					1, new Kokapen(i == 0 ? 2 : erdi, i == 0 ? 3.35 : 0.65), kKarta);	/* hand */
			ll[1][i] = new Leku(
					14, i == 0 ? 2 : erdi, i == 0 ? 2.55 : 1.45, i == 0 ? 1.2 : Math.min(1.0, zati - 0.15), 0.8);	/* thrown */
			ll[1][i].banatuK(this);
	
			// Name slot i shows player j = i + n: with 4 seats and n = 1, the bottom slot 0 names
			// player 1.
			int j = (zk() + i + n) % zk();
			kk[0][j] = new Kokapen(i == 0 ? ref.x / 2 : erdi + (zk() == 6 ? 0.1 : 0), i == 0 ? 3.83 : 0.17);	/* izenak */
			kk[1][i] = new Kokapen(i == 0 ? ref.x / 2 + 0.4 : erdi + 0.35, i == 0 ? 3.5 : 0.5);					/* esan */
			kk[2][j] = new Kokapen(i == 0 ? ref.x / 2 - 0.6 : erdi - (zk() < 5 ? 0.45 : zk() == 5 ? 0.35 : 0.2), kk[0][j].y);	/* izenen ondokoa */
			kk[3][i] = new Kokapen(kk[1][i].x, i == 0 ? 3.66 : 0.34);	/* score */
			kk[4][i] = new Kokapen(kk[1][i].x - 0.05, i == 0 ? 3.3 : 0.7);				/* sBid */
			kk[5][i] = new Kokapen(kk[1][i].x, i == 0 ? 3.3 : 0.7);				/* aBank */
			kk[6][i] = new Kokapen(kk[1][i].x + 0.1, i == 0 ? 3.3 : 0.7);				/* aBBid */
		}
		
		for (int i=0; i<zk(); i++) {
			// Inverse rotation of the name slots: player n lands in slot 0, for example with 4
			// seats and n = 1, player 0 goes to slot 3.
			final int j = (zk() + i - n) % zk();
			berriTalde(new Talde("hand" + i, i + "", ll[0], j));
			berriTalde(new Talde("thrown" + i, "", ll[1], j));
		}
		
		eginMazo(new Kokapen(0.4, 3.3));
		
		Alor alor;
		// Their labels start as "0", so BetAlor keeps them hidden until bets fills real amounts.
		for (int i=0; i<4; i++) {	/* betX botoiak */
			berriAlor(alor = new BetAlor(i));
			alor.esan = i + "";
			alor.balio = i;
			alor.zabal = 0.25;
		}
		
		// Centre prompt whose text escores sets on every refresh.
		berriAlor(alor = new Alor("galde", this, new Kokapen(ref.x / 2, ref.y / 2 - 0.1), "F", null));
		alor.zabal = 0.15;
		alor.altua = 0.15;
		
		for (int i=0; i<3; i++) {	/* up, down eta stop */
			berriAlor(alor = new Alor(i == 0 ? "up" : i == 1 ? "down" : "stop", this, new Kokapen(3, 3.10 + 0.25 * i), "A", null));
			alor.esan = KErab.hi("sym." + alor.gako);
			alor.zabal = 0.75;
		}
		
		for (int i=0; i<2; i++) {	/* yes eta no */
			berriAlor(alor = new Alor(i == 0 ? "yes" : "no", this, new Kokapen(ref.x / 2 - 0.3 + 0.6 * i, ref.y / 2 + 0.2), "A", null));
			alor.esan = KErab.hi(alor.gako);
			alor.zabal = 0.4;
		}
		
		// Its gako changes with zBid, so AINTE visibility and enabling ask the game about the
		// currently proposed bid.
		berriAlor(aBid = new Alor("bid", this, new Kokapen(3.2, 2.6), "A", null));
		aBid.zabal = 0.2;
		
		nBid = new BidAlor[2];
		for (int i=0; i<2; i++) 	/* bid + eta - botoiak */
			berriAlor(nBid[i] = new BidAlor(i));
		
		berriAlor(pBid = new Alor("pbid", this, new Kokapen(2.8, 2.6), "", null));
		
		aScore = new Alor[zk()];
		sBid = new Alor[zk()];
		aBank = new Alor[zk()];
		aBBid = new Alor[zk()];
		
		for (int j=0; j<zk(); j++) {
			int i = (zk() + j - n) % zk();
			// "F" + j adds the INFO flag plus the digit j, which Alor.jabe reads back as owner j;
			// position index i is the rotated slot.
			berriAlor(alor = new Alor("esan" + j, this, new Multzo(kk[1]), i, "F" + j, null));
			alor.zabal = (zk() < 5 ? 0.12 : 0.1);
			alor.lodi = true;
			
			berriAlor(aScore[j] = new Alor("score" + j, this, new Multzo(kk[3]), i, "F" + j, null));
			aScore[j].zabal = (zk() < 5 ? 0.10 : 0.08);
			
			berriAlor(sBid[j] = new Alor("esanbid" + j, this, new Multzo(kk[4]), i, "F" + j, null));
			sBid[j].zabal = (zk() < 5 ? 0.12 : 0.10);
			sBid[j].lodi = true;
			sBid[j].kolore = Color.pink;
			
			berriAlor(aBank[j] = new Alor("bank" + j, this, new Multzo(kk[5]), i, "", null));
			berriAlor(aBBid[j] = new Alor("bbid" + j, this, new Multzo(kk[6]), i, "", null));
		}
		
		lekuIzen(new Multzo(kk[0]), zk() < 5 ? 0.1 : 0.08, false, new Multzo(kk[2]), zk() < 5 ? 0.19 : 0.17);
	}
	
	@Override
	protected void hasiTalde(Talde t) {
		t.ertz = false;
	}
	
	@Override
	protected void hasiAlor(Alor a) {
		// Every command button gets the same height and white text; only the bid button uses its
		// own RGB value instead of kolGorri.
		if (a.horrelaDen("A")) {
			a.altua = 0.15;
			a.kolore = a == aBid ? new Color(13395558) : kolGorri;
			a.koloreEsan = Color.white;
		}
	}
	
	@Override
	protected void	pressed(Alor a) {
		// No bound is checked here; BidAlor.isVisible hides a button once the next bid command is
		// not visible.
		if (a == nBid[0] || a == nBid[1]) {
			aldaBid(a == nBid[0] ? zBid - 1 : zBid + 1);
		}
	}
	
	private void	aldaBid() {
		// Resets the proposal to one above the current maximum: maxBid 5 gives label "6" and gako
		// "bid6".
		aldaBid(zazpi().maxBid + 1);
	}
	private void	aldaBid(int z) {
		zBid = z;
		
		aBid.esan = zBid + "";
		aBid.gako = "bid" + zBid;
		
		erakutsi();
	}
	
	private SevenAndHalfModel01 zazpi() {
		return (SevenAndHalfModel01) cgame();
	}
	
	private void	bets() {
		// At least four amounts are read; a 0 amount hides that bet button.
		final int b[] = zazpi().possibleBets();
		for (int i=0; i<4; i++) {
			final Alor alor = alorGako("bet" + i);
			alor.esan = b[i] + "";
		}
	}
	private void	escores() {
		final int pujero = zazpi().bidder;
		
		for (int i=0; i<zk(); i++) {
			final int v = zazpi().overallScore[i];
			aScore[i].esan = v + "";
			
			// Only the bidder's seat shows the current maximum bid; other seats get an empty
			// label.
			sBid[i].esan = pujero == i ? zazpi().maxBid + "" : "";
			
			aBank[i].marraski = zazpi().bank == i ? marrBank[0] : null;
			aBBid[i].marraski = pujero == i ? marrBank[1] : null;
		}
		
		pBid.marraski = aBid.isVisible() ? marrBank[1] : null;
		// Empty off turn; on turn acceptBid wins over mustBet, and with neither set the prompt
		// stays empty.
		alorGako("galde").esan = ! cont().isLocalTurn() ? "" : zazpi().acceptBid ? KErab.hi("sym.saldu") : zazpi().mustBet ? KErab.hi("sym.dobet") : "";
	}
	
	@Override
	public void showit() {
		// aldaBid runs before escores because escores reads aBid.isVisible, which depends on the
		// freshly set gako.
		bets();
		aldaBid();
		escores();
		super.showit();
	}
	
	@Override
	public boolean pictit(Object obj) {
		// Only the named part is refreshed, except escores, which runs for every obj; "bank" also
		// posts a chat line naming the new bank holder.
		if (Kit.equalString(obj, "bets"))
			bets();
		if (Kit.equalString(obj, "bid"))
			aldaBid();
		if (Kit.equalString(obj, "bank")) {
			txoko.txat(cont().getName(zazpi().bank) + " " + KErab.hi(false, "sym.izango.bank"), KErab.kol("adi"));
		}
		escores();
		return super.pictit(obj);
	}
	
	private class BetAlor extends Alor {
		BetAlor(int x) {
			super("bet" + x, ZazpiTerdi03.this, new Kokapen(1.4 + 0.4 * x, ref.y / 2 + 0.2), "A", null);
		}
		@Override
		public boolean isVisible() {
			// Hidden whenever its amount label reads "0", even if the base view would show it.
			if (super.isVisible() && ! esan.equals("0"))
				return true;
			return false;
		}
	}
	
	private class BidAlor extends Alor {
		boolean gehi;
		BidAlor(int x) {
			super("zbid" + x, ZazpiTerdi03.this, new Kokapen(3, 2.65 - 0.12 * x), "F", null);
			gehi = x == 1;
			altua = 0.15;
			zabal = 0.15;
			esan = gehi ? "+" : "-";
		}
		@Override
		public boolean isVisible() {
			/* aldatutako bid-aren komandoa ikusgai dagoen begiratu */
			String gk = aBid.gako;
			// The bid key is switched to the neighbouring value just for the check, so plus or
			// minus shows only when that bid command is visible; the real key is put back.
			aBid.gako = "bid" + (zBid + (gehi ? 1 : -1));
			boolean ret = aBid.isVisible();
			aBid.gako = gk;
			return ret;
		}
	}
}
