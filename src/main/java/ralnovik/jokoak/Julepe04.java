/*
 * Lays out a card-table view for JulepeModel02 and keeps two of its labels in step with the model.
 * prestatu places hands, table cards, thrown cards, speech and name spots for zk() players, then
 * adds the deck, trump pile, buttons and plate. hasiAlor styles the buttons, and msgs refreshes
 * the out and plate labels before each show or update reaches KartaJoko.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.games.JulepeModel02;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Julepe04 extends KartaJoko {
	Alor aOut, aPlato;
	String marrPlato;

	@Override
	public void prestatu() {
		betaGurutzatu = 5;
		neurtu(4.2);
		jkPrestatu();
		sailNireak = true;
		double mgup = 0.55;
		double mgdown = 0.3;
		int n = Math.max(txoko.ikuspegi(), 0);

		Leku[][] ll = new Leku[3][zk()];
		Kokapen[][] kk = new Kokapen[3][zk()];
		for (int i = 0; i < zk(); i++) {
			// Horizontal centre for the top seats: 0.1 plus (ref.x-0.2) times
			// (2(zk-i)-1)/(2(zk-1)). With four players, seats 1, 2 and 3 get 5/6, 3/6 and 1/6 of
			// that width.
			double erdi = 0.1 + (ref.x - 0.2) * (2 * (zk() - i) - 1)
					/ ((zk() - 1) * 2);
			ll[0][i] = new Leku(i == 0 ? 7 : 7, i == 0 ? ref.x / 2
					: erdi, i == 0 ? ref.y - mgdown - kKarta.y / 2 : mgup
					+ kKarta.y / 2, i == 0 ? 3.8 : (ref.x - 0.4) / (zk() - 1)
					- 0.04, 0.8);
			ll[0][i].banatuK(this);
			ll[1][i] = new Leku(kKop(), i == 0 ? ref.x / 2 : erdi,
					i == 0 ? ref.x + 0.6 : -0.6, 0.4, 0.55);
			int j = (zk() + i + n) % zk();
			kk[0][j] = new Kokapen(i == 0 ? ref.x / 2 : erdi, i == 0 ? ref.y
					- 0.17 : 0.32);
			kk[1][i] = new Kokapen(i == 0 ? ref.x / 2 + 0.5 : erdi,
					i == 0 ? ref.y - 0.17 : 0.45);
			kk[2][j] = new Kokapen(i == 0 ? ref.x / 2 - 0.5 : erdi,
					i == 0 ? ref.y - 0.17 : 0.15);
			ll[2][i] = new Leku(1, ref.x / 2
					+ (i == 0 ? 0 : (erdi - ref.x / 2) * (0.18 + zk() * 0.08)),
					mgup + (i == 0 ? 2 : 1) * (ref.y - mgup - mgdown - kKarta.y
							* 4) / 3 + (i == 0 ? 5 : 3) * kKarta.y / 2, 0.55, 0.8);
		}

		for (int i = 0; i < zk(); i++) {
			// Every mapping puts player m on seat (m-n) mod zk(), so with n=1 player 1 takes seat
			// 0, the one placed near ref.y.
			int j = (zk() + i - n) % zk();
			berriTalde(new Talde("hand" + i, i + "", ll[0], j));
			berriTalde(new Talde("table" + i, "", ll[1], j));
			berriTalde(new Talde("thrown" + i, "", ll[2], j));
		}
		double ymazo = mgup / 3 + 2 * ref.y / 3 - 2 * mgdown / 3 - kKarta.y / 6;
		eginMazo(new Kokapen(0.4, ymazo));
		berriTalde(new Talde("trump", "", new Leku(2, 0.95, ymazo,
				0.55, 0.8)));
		berriAlor(new Alor("play", this, new Kokapen(ref.x / 2, ref.y / 2
				- 0.15), "A", null));
		berriAlor(new Alor("pass", this, new Kokapen(ref.x / 2, ref.y / 2
				+ 0.15), "A", null));
		berriAlor(aOut = new Alor("out", this, new Kokapen(ref.x / 2, ref.y / 2),
				"A", null));
		berriAlor(aPlato = new Alor("plate", this, new Kokapen(0.4, ref.y / 2
				- 0.1), "F", null));
		aPlato.zabal = .15;
		aPlato.lodi = true;
		aPlato.kolore = Color.black;
		marrPlato = "platillo,.5,S,moldaNull";
		berriMarraski(marrPlato);

		berriAlor(new Alor("pinta", this, new Kokapen(1, ymazo), "", null));
		berriTalde(new Talde("bag", "", new Leku(40, ref.x + .4, ref.y / 2,
				kKarta.x, kKarta.y)));
		for (int j = 0; j < zk(); j++) {
			int i = (zk() + j - n) % zk();
			Alor aesan;
			berriAlor(aesan = new Alor("esan" + j, this, new Multzo(kk[1]), i,
					"F" + j, null));
			aesan.zabal = .1;
		}
		lekuIzen(new Multzo(kk[0]), zk() == 8 ? .08 : .1, false, new Multzo(kk[2]),
				.19);

	}

	@Override
	protected void hasiTalde(Talde t) {
		t.ertz = false;
	}

	@Override
	protected void hasiAlor(Alor a) {
		if (a.horrelaDen("A")) {
			// Applies only to the areas tagged "A" (play, pass, out); their text is the translated
			// key.
			a.zabal = a == aOut ? 1.2 : 1;
			a.altua = 0.2;
			a.esan = KErab.hi(a.gako);
			a.kolore = kolGorri;
			a.koloreEsan = Color.white;
		}
	}

	@Override
	public void showit() {
		msgs();
		super.showit();
	}

	@Override
	public boolean pictit(Object obj) {
		msgs();
		return super.pictit(obj);
	}

	private JulepeModel02 jule() {
		return (JulepeModel02) cgame();
	}

	private void msgs() {
		int zcar = jule().nowReplace();
		aOut.esan = KErab.hi(zcar < 0 ? "mus.out" : ("out" + zcar));
		int zp = jule().plateValue;
		// Hides the plate drawing and number while plateValue is 0 or less.
		aPlato.marraski = zp <= 0 ? null : marrPlato;
		aPlato.esan = zp <= 0 ? "" : zp + "";
	}

}
