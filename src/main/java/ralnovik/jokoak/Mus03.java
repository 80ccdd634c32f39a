/*
 * Lays out and drives a card-table view for a Mus game on top of KartaJoko, with one layout for
 * four players, one for six and a two-seat layout for any other count. prestatu builds the hand,
 * pack and hidden bag groups and the button areas, all positioned from ref and kKarta. msgs
 * refreshes button labels and command keys from the MusModel01 state before each showit and
 * pictit. pictit turns bet and raise talk into readable labels and routes system talk to a central
 * label. The bet amount zEnv is shared by the step buttons, msgs and incoming talk, and table
 * colours follow the model's phase.
 */
package ralnovik.jokoak;

import java.awt.Color;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.model.base.ShowTalk;
import ludo.model.games.MusModel01;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.KartaJoko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

public class Mus03 extends KartaJoko {

	@Override
	public boolean txatBakar() {
		return true;
	}

	/**
	 * parejas is true only for four players and trios only for six; every other count falls to the
	 * two-seat branches below.
	 */
	private boolean parejas, trios;

	private Talde tKaka;
	/**
	 * Bet amount offered on the bet button; starts at 2, is moved by the two step buttons and
	 * returns to 2 after a local bet or any other button press.
	 */
	private int zEnv;
	private Alor aMus, aMoztu, aBota, aPasa, aBai, aEnv, aOrd, aGaude, aEsan[],
			nEnv[];

	/**
	 * koloreBana serves negative phases and koloreZer rows serve phases 0 to 4; index 1 of a pair
	 * marks the local team and index 0 everyone else.
	 */
	private Color koloreBana[] = { new Color(0x800000), new Color(0xaf6508) },
			koloreZer[][] = { { new Color(0x3a7b00), new Color(0x55b503) },
					{ new Color(0xcc00b6), new Color(0xff03e4) },
					{ new Color(0xd85803), new Color(0xff7709) },
					{ new Color(0x79b8), new Color(0x9ff2) },
					{ new Color(0x79b8), new Color(0x9ff2) } };

	@Override
	public void prestatu() {
		parejas = zk() == 4;
		trios = zk() == 6;

		rotsum = 0;
		betaGurutzatu = 3;
		neurtu(parejas ? 4.2 : trios ? 4.4 : 4);
		propTxiki = 0.4;
		betiHasi = trios;

		jkPrestatu();

		zEnv = 2;

		Leku l[] = new Leku[zk()];
		double mg = 0.1, ancho = 1.25, altoik = 0.2, altoesan = 0.12, mgup = 0.5, mgtarte = 0.4,
		x;
		final Kokapen centro[] = new Kokapen[6];

		// Six seats: seat 0 bottom centre, seat 3 top centre, seats 1 and 2 on the right, 4 and 5
		// on the left, with seats 1 and 5 pushed one row lower.
		if (trios) {
			for (int i = 0; i < 6; i++)
				centro[i] = new Kokapen(
						i % 3 == 0 ? ref.x / 2 : i < 3 ? ref.x - mg - ancho * 0.5
								: mg + ancho * 0.5,
						i == 0 ? ref.y - mg - altoik - kKarta.y * 0.5 : i == 3 ? mg + altoik + kKarta.y * 0.5
								: mgup
										+ (kKarta.y + altoik + altoesan)
										* 0.5
										+ (i == 1 || i == 5 ? mgtarte + altoik + altoesan
												+ kKarta.y : 0)
				);
			for (int i = 0; i < 6; i++)
				(l[i] = new Leku(4, centro[i].x, centro[i].y, i == 0 ? kKarta.x * 4 + 0.2
						: ancho, kKarta.y))
						.banatuK(this);
		} else {
			// Four players get left and bottom seats, then right and top as mirror images; two
			// players get bottom and its mirror only.
			if (parejas)
				(l[0] = new Leku(4, 0.65, 1.95, 1.13, 1.65)).banatuK(this);
			(l[parejas ? 1 : 0] = new Leku(4, ref.x / 2, ref.y - 0.7, 2.25, 0.8))
					.banatuK(this);
			if (parejas)
				l[2] = l[0].simet(ref, true, false);
			l[parejas ? 3 : 1] = l[parejas ? 1 : 0].simet(ref, false, false);
		}

		for (int i = 0; i < zk(); i++)
			berriTalde(new Talde("hand" + i, i + "", l, i));

		if (trios) {
			l = new Leku[6];
			for (int i = 0; i < 6; i++) {
				final boolean eskuin = i > 0 && i < 4;
				// yy picks the row of each pack spot: seats 1, 2, 3 give rows 2, 1, 0 on the
				// right, and seats 4, 5, 0 give rows 0, 1, 2 on the left.
				final int yy = eskuin ? 3 - i : (i == 0 ? 6 : i) - 4;
				(l[i] = new Leku(40, (eskuin ? ref.x : 0)
						+ (mg + ancho * (i % 3 == 0 ? 0.7 : 0.5)) * (eskuin ? -1 : 1), mgup
						- 0.025 + mgtarte * (yy - 0.5) + yy * (kKarta.y + altoesan + altoik), 0.31,
						0.4)).banatuMazo(kAlor.bider(0.4));
			}
		} else {
			final Leku l2 = new Leku(40, 0.45, parejas ? 0.75 : 0.9, 0.7, 0.9);
			l2.banatuMazo(kAlor);

			l = l2.lauLeku(ref, false);
			// lauLeku yields four positions; two players keep indices 0 and 2.
			if (!parejas)
				l = new Leku[] { l[0], l[2] };
		}

		berriTalde(new Talde("pack", "", l, 0));

		if (trios)
			taldeGako("pack").horrelaDa("X");

		final double dist = parejas || trios ? 1 : 0.9;
		Leku l2;
		berriTalde(tKaka = new Talde("bag", "",
				l2 = new Leku(40, ref.x / 2, ref.y / 2 - 0.4 * dist, 0.65, 0.9)));
		tKaka.ertz = false;
		l2.banatuMazo(kAlor);
		tKaka.setVisible(false);

		// Action buttons stack down the centre column at offsets scaled by dist; aGaude reuses
		// aBota's offset 0.5.
		berriAlor(aPasa =
				new Alor("pass", this, new Kokapen(x = ref.x / 2, ref.y / 2 - dist * 0.4), "A",
						null));
		berriAlor(aBai = new Alor("ack", this, new Kokapen(x, ref.y / 2 - dist * 0.75), "A", null));
		berriAlor(aEnv = new Alor("bet", this, new Kokapen(x, ref.y / 2 - dist * 0.15), "A", null));
		berriAlor(aOrd = new Alor("ordago", this, new Kokapen(x, ref.y / 2 + dist * 0.1), "A", null));
		berriAlor(aMus = new Alor("mus", this, new Kokapen(x, ref.y / 2 + dist * 0.3), "A", null));
		berriAlor(aBota = new Alor("out", this, new Kokapen(x, ref.y / 2 + dist * 0.5), "A", null));
		berriAlor(aMoztu = new Alor("cut", this, new Kokapen(x, ref.y / 2 + dist * 0.7), "A", null));
		aMus.esan = "Mus";

		berriAlor(aGaude = new Alor("", this, new Kokapen(x, ref.y / 2 + dist * 0.5), "F", null));
		aGaude.zabal = parejas || trios ? 0.22 : 0.21;
		aGaude.kolore = Color.white;

		aEsan = new Alor[zk()];
		final Multzo mu;
		if (trios) {
			double nonesan_x[] = new double[6];
			double nonesan_y[] = new double[6];
			for (int i = 0; i < 6; i++) {
				nonesan_x[i] = centro[i].x + (i == 0 ? 0.65 : 0);
				nonesan_y[i] = centro[i].y
						+ (kKarta.y + (i == 0 ? altoik : altoesan)) * 0.5;
			}
			mu = new Multzo(nonesan_x, nonesan_y);
		} else {
			mu = parejas ? new Multzo(new double[] { 0.65, 2.65, 3.55, 2.65 }, new double[] { 2.65,
					4, 2.65, 0.2 }) :
					new Multzo(2.65, new double[] { 3.8, 0.2 });
		}
		for (int i = 0; i < zk(); i++) {
			berriAlor(aEsan[i] = new Alor("esan" + i, this, mu, i, "F" + i, null));
			aEsan[i].zabal = 0.13;
			aEsan[i].lodi = true;
		}

		// Step buttons sit 0.6 left and right of centre, beside the bet button.
		nEnv = new Alor[2];
		for (int i = 0; i < 2; i++) {
			berriAlor(nEnv[i] = new Alor("zenv", this, new Kokapen(ref.x / 2 - 0.6 + 1.2 * i,
					ref.y / 2 - 0.15 * dist), "F", null));
			nEnv[i].zabal = parejas ? 0.2 : 0.19;
		}

		// Rows of dd hold the x of the name labels, the x of the second labels and their shared y.
		double[][] dd = parejas ? new double[][] { { 0.78, 1.75, 3.42, 1.75 },
				{ 0.17, 1.14, 4.03, 1.14 }, { 2.46, 4.01, 2.46, 0.19 } } : new double[][] {
				{ 1.7, 1.7 }, { 1.14, 1.14 }, { 3.81, 0.19 } };

		if (trios) {
			dd = new double[3][6];
			for (int i = 0; i < 6; i++) {
				dd[0][i] = centro[i].x + altoik * 0.5 - (i == 0 ? 0.38 : 0);
				dd[1][i] = centro[i].x - ancho * 0.5 + altoik * 0.6 - (i == 0 ? 0.38 : 0);
				dd[2][i] = centro[i].y + (kKarta.y + altoik) * (i == 0 ? 0.5 : -0.5);
			}
		}

		lekuIzen(new Multzo(dd[0], dd[2]), trios ? 0.15 : 0.16, true, new Multzo(dd[1], dd[2]),
				0.21);
	}

	@Override
	protected void kokaNeu() {
		zureLekura(parejas ? 1 : 0);
	}

	@Override
	protected void hasiTalde(final Talde t) {
		t.ertz = false;
	}

	@Override
	protected void hasiAlor(final Alor a) {
		if (a.horrelaDen("A")) {
			// Bet buttons are 0.9 wide, out buttons 1.2 and other action buttons 1.
			a.zabal = a == aEnv ? 0.9 : a == aBota ? 1.2 : 1;
			a.altua = parejas || trios ? 0.2 : 0.19;
			a.kolore = kolGorri;
			a.koloreEsan = Color.white;
		}
	}

	@Override
	public void showit() {
		kokaNeu();
		msgs();
		super.showit();
	}

	@Override
	public boolean pictit(final Object obj) {
		msgs();
		if (obj instanceof ShowTalk) {
			final ShowTalk st = (ShowTalk) obj;

			final boolean apostu = st.message.startsWith("bet") || st.message.startsWith("inc");

			// A local bet resets the step amount so the next offer starts again from 2.
			if (apostu && txoko.game().controller.isLocal(st.player))
				zEnv = 2;

			if (apostu) {
				st.message = apostuMsg(st.message);
				st.translate = false;
			}

			// A negative player marks a system message; it is logged upper-cased when flagged and
			// always shown in aGaude instead of passing to the base class.
			if (st.player < 0 && st.log)
				txoko.txat(KErab.hi("mus." + st.message, st.message).toUpperCase(), kSys());

			if (st.player < 0) {
				aGaude.esan = st.message.length() == 0 ? "" : KErab.hi("mus." + st.message,
						st.message);

				return true;
			}
		}
		return super.pictit(obj);
	}

	/**
	 * The first three characters name the kind and the number is parsed from index 3; "bet4" gives
	 * the bet label then " 4", while "inc3" gives "3 " before the raise label.
	 */
	private String apostuMsg(final String s) {
		final String apost = s.substring(0, 3);
		final int z = Kit.zb(s, 3);

		final boolean lehenZ = apost.equals("inc");
		return (lehenZ ? z + " " : "") + KErab.hi(!lehenZ, "mus." + apost) + (lehenZ ? "" : " " + z);

	}

	private MusModel01 mus() {
		return (MusModel01) txoko.game();
	}

	/**
	 * Betting counts as started when "ack" is a valid command, which switches bet keys to "inc"
	 * and pass to "away".
	 */
	private boolean aposHasita() {
		return mus().isValidCommand("ack", 1);
	}

	@Override
	protected void pressed(final Alor a) {
		if (a == nEnv[0] || a == nEnv[1])
			aldaZenv(a == nEnv[0] ? zEnv - 1 : zEnv + 1);
		else
			aldaZenv(2);

	}

	void aldaZenv(final int x) {
		// The amount changes only when it differs and the model enables the matching command; from
		// 2, pressing "+" checks "bet3" or "inc3".
		if (zEnv != x)
			if (mus().isCommandEnabled((aposHasita() ? "inc" : "bet") + x)) {
				zEnv = x;
				showit();
			}
	}

	private void msgs() {
		final int zcar = mus().aheadCards.size();

		// With no cards ahead the label key is mus.out, otherwise "out" plus the count, so 3 cards
		// gives "out3".
		aBota.esan = KErab.hi(zcar == 0 ? "mus.out" : "out" + zcar);
		aMoztu.esan = KErab.hi("mus.cut");
		aPasa.gako = aposHasita() ? "away" : "pass";
		aPasa.esan = KErab.hi(aposHasita() ? "mus.away" : "pass");
		aBai.esan = KErab.hi("mus.ack");
		aEnv.gako = (aposHasita() ? "inc" : "bet") + zEnv;
		aEnv.esan = apostuMsg(aEnv.gako);
		aOrd.esan = KErab.hi("mus.ordago");

		// Step labels stay blank while the bet button is hidden or its current command is
		// disabled.
		for (int i = 0; i < 2; i++)
			nEnv[i].esan = !aEnv.isVisible() ? ""
					: mus().isCommandEnabled(aEnv.gako) ? i == 0 ? "-" : "+" : "";
	}

	@Override
	protected Color kPlayer(final int p) {
		// Phases above 4 defer to the base colours; index 1 goes to the player matching the local
		// team.
		final int ph = mus().phase;
		return ph > 4 ? super.kPlayer(p)
				: (ph < 0 ? koloreBana : koloreZer[ph])[txoko.game().controller.localTeam() == p ? 1
						: 0];
	}

	@Override
	protected Color kMsg() {
		final int ph = mus().phase;
		return ph > 4 ? super.kMsg() : (ph < 0 ? koloreBana : koloreZer[ph])[0];
	}

	@Override
	protected Color kSys() {
		final int ph = mus().phase;
		return ph > 4 ? super.kSys() : (ph < 0 ? koloreBana : koloreZer[ph])[0];
	}
}
