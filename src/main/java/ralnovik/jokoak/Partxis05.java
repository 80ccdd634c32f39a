/*
 * Draws and animates a parchís board for whatever colour count the game model reports, with
 * separate geometry for two, four and the remaining colour counts. prestatu must run first: it
 * builds the dice, the 26 places per colour (rotated copies of colour 0), the groups with their
 * flag strings and the counter drawings in marr. showit then places one piece per model counter.
 * pictit animates a MoveCounters along its first path. The paint hooks read live model state, such
 * as dice values, the local player and highlighted dice, and use the shared fields ZKOLORE, dado,
 * nodado, aaurre and dadoAurretik.
 */
package ralnovik.jokoak;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import ludo.beti.KErab;
import ludo.model.base.Counter;
import ludo.model.base.Kit;
import ludo.model.base.MoveCounters;
import ludo.model.games.NoDiceParchisModel03;
import ludo.model.games.ParchisGameModel04;

import ralnovik.jokoview.Alor;
import ralnovik.jokoview.Dantza;
import ralnovik.jokoview.Irudi;
import ralnovik.jokoview.Joko;
import ralnovik.jokoview.Kokapen;
import ralnovik.jokoview.KoloreMoldaketa;
import ralnovik.jokoview.Leku;
import ralnovik.jokoview.Multzo;
import ralnovik.jokoview.Talde;

@SuppressWarnings("serial")
public class Partxis05 extends Joko {
	/**
	 * Colour count and counters per colour, copied from the game model in prestatu; nearly every
	 * layout and paint branch tests ZKOLORE.
	 */
	private int ZKOLORE, ZFITXA;
	/**
	 * True when txoko.izjoko() is "psd"; the seven-per-colour nodado grid is then built instead of
	 * the aaurre toggle.
	 */
	private boolean SINDADOS;
	/**
	 * Flag letters appended after the owner index to each group's flag string and tested later
	 * with horrelaDen.
	 */
	private static final String ETXE = "e", ZIUR = "z", KOLORE = "k", PROPIO
			= "p", AZKENA = "a", BIRA = "b", PANOLI = "i", NODADO
				= "d";
	private double zabalAlor;
	private static double z2 = 1.4;// panoliena
	private String[] marr;
	/**
	 * Side of each nodado square; it also spaces them, with square i centred at 0.025 +
	 * (2i+1)*tamDice/2 before simetLau.
	 */
	private static double tamDice = 0.1357142857142857;
	/**
	 * Flipped by pressing aaurre. When true, margoAlorrak shows the local player's idle die with
	 * the value -yourNextRoll.
	 */
	private boolean dadoAurretik;
	private Alor aaurre;// maindirekin ikusteko
	private Alor[] dado;
	private Alor[][] nodado;
	/**
	 * txandaOndoren resets zenbatSei to 0 and aAzken to null.
	 */
	public int zenbatSei, saria;
	public Alor aAzken;
	/**
	 * Set only for layouts other than two and four colours; margoAtzean uses it to place each
	 * sector's start angle.
	 */
	private double alfaLauki;

	/**
	 * Builds all geometry once: colour adjustments, dice, places, groups, labels. Every array
	 * later indexed by colour has length ZKOLORE.
	 */
	@Override
	public void prestatu() {
		//////////////// Kolore mold:
		aldaketak.put("kolMuyNaranjas", new KoloreMoldaketa(0.25, 0.9, 0, 0.1));
		aldaketak.put("kolMuyVioletas", new KoloreMoldaketa(2.22, 0.8, 0, 0.05));
		aldaketak.put("kolMuyTurquesas", new KoloreMoldaketa(1.35, 0.75, 0, 0.1));
		aldaketak.put("kolMuyMoradas", new KoloreMoldaketa(2.75, 0.7, 0, 0.05));

		String[] kol8 = null;
		ZKOLORE = parchis().colorCount;
		ZFITXA = parchis().counterCount;
		SINDADOS = txoko.izjoko().equals("psd");
		if (ZKOLORE == 8) {
			kol8 = new String[8];
			for (int i = 0; i < 8; i++) {
				kol8[i] = "kolMuyP" + i;
				// Integer i/2 pairs the hues: i=0 gives 0.45, i=1 gives 1.85, i=2 gives 0.3, i=3
				// gives 1.6.
				aldaketak.put(kol8[i], new KoloreMoldaketa(i % 2 == 0
						? 0.45 - i / 2 * 0.15 : 1.85 - 0.25 * (i / 2), 0.7, 0.1, 0.1));
			}
		}
		//////////////// Degradatzat
		betaGurutzatu = 16;
		argiBete = true;
		//////////////// Normaltzat
		neurtu(3);
		// Counter width shrinks with more colours: 2 gives 0.14, 3–4 give 0.12, 5–7 give 0.105, 8
		// gives 0.095.
		zabalAlor = ZKOLORE == 2 ? 0.14 : ZKOLORE < 5 ? 0.12 : ZKOLORE < 8 ? 0.105
				: 0.095;
		// Any count other than 2 and 5 takes the eight-name list.
		kolFi =
				ZKOLORE == 2 ? new String[]{"kolMuyAzules", "kolMuyRojas"}
						: ZKOLORE == 5 ? new String[]{"kolMuyAmarillas", "kolMuyAzules", "kolMuyRojas", "kolMuyVerdes", "kolMuyVioletas"}
						: new String[]{"kolMuyAmarillas", "kolMuyAzules", "kolMuyRojas", "kolMuyVerdes", "kolMuyNaranjas", "kolMuyVioletas", "kolMuyMoradas", "kolMuyTurquesas"};
		double zx3 = 0, yguru = 0, mgy = 0, rfy = 0, mgx = 0, tg = 0;
		taldeOsorikEz = true;
		lastInAlor = true;
		// Shared measures for the polygon layouts. For example alfaLauki is π/√30 ≈ 0.574 for six
		// colours and 0.85π/√40 ≈ 0.422 for eight. yguru is the y where an arm's straight side
		// meets the slanted edge of slope tg.
		if (ZKOLORE != 2 && ZKOLORE != 4) {
			alfaLauki =
					Math.PI * (ZKOLORE < 8 ? 1 : 0.85) / Math.sqrt(5 * ZKOLORE);
			rfy = (ZKOLORE == 8 ? ref.y / 2 : Math.cos(alfaLauki / 2) * ref.y / 2)
					- 0.01;
			mgx = ref.x / 2 - Math.cos((alfaLauki - 2 * Math.PI / ZKOLORE) / 2
					) * ref.x / 2 - 0.01;
			mgy = ref.y / 2 - rfy;
			tg = Math.tan(Math.PI / ZKOLORE);
			zx3 = Math.sin(alfaLauki / 2) * ref.y;
			yguru = (ref.y - zx3 / tg) / 2;
		}

		///////////////// Marrazkiak:
		for (int i = 0; i < 7; i++) berriMarraski(mDado(i));
		
		///////////////// Alorrak:
		double xetxe = (ref.x - z2) / 2;
		// One die per colour. Dice 1..n-1 reuse dado[0].ku and pass their own index i, so the
		// four-colour and polygon branches set positions only on dado[0].
		dado = new Alor[ZKOLORE];
		if (ZKOLORE == 4) berriAlor(dado[0] = new Alor("dado", this,
				new Kokapen(0.2, 0.6).simetLau(ref), 0, "D", null));
		else {
			berriAlor(dado[0] = new Alor("dado", this,
					new Multzo(ref.erdi(),
							ZKOLORE == 2 ? new Kokapen(xetxe - 3 * ref.x / 32, 13
									* ref.y / 32)
									: ZKOLORE > 3 ? new Kokapen(ref.x / 2, ref.y / 2 - rfy / 6)
											: new Kokapen(1.5 - Math.sqrt(3) * 0.42, 1.08),
							ZKOLORE), 0, "D", null));
			dado[0].margotuGero = true;
		}
		for (int i = 1; i < dado.length; i++) {
			berriAlor(dado[i] = new Alor("dado", this, dado[0].ku, i, "D",
					null));
			dado[i].margotuGero = dado[0].margotuGero;
		}
		if (SINDADOS) {
			// Keys are "roll" + colour + row. margoOndoren reads the colour back from character 4
			// of the key, which assumes a one-digit colour.
			nodado = new Alor[ZKOLORE][7];
			for (int i = 0; i < 7; i++)
				berriAlor(nodado[0][i] = new Alor("roll0" + i, this,
						new Kokapen(0.025 + tamDice / 2, 0.025
								+ (2 * i + 1) * tamDice / 2).simetLau(ref), 0, "d",
						null));
			for (int i = 1; i < nodado.length; i++)
				for (int j = 0; j < 7; j++)
					berriAlor(nodado[i][j] = new Alor("roll" + (i % zk()) + j,
							this, nodado[0][j].ku, i, "d", null));
		} else berriAlor(aaurre = new Alor("aurre", this, ref.ken(0.1), "",
				null));

		///////////////// Lekuak:
		Leku[][] leku = new Leku[26][ZKOLORE];
		// 4 koloreko tauleroa,
		if (ZKOLORE == 4) {
			leku[0][0] = new Leku(ZFITXA, 0.5, 0.5, 1, 1);
			double pos5 = 0.6428571428571429;
			double[] px = new double[ZFITXA], py = new double[ZFITXA];
			for (int i = 0; i < ZFITXA; i++) {
				// For five or more counters the upper half goes on a second row, mirrored. With
				// six counters, i=0..2 get x 0.85, 0.7, 0.55 at pos5, and i=3..5 get 0.55, 0.7,
				// 0.85 at pos5+0.15.
				px[i] = ZFITXA >= 5 && i >= ZFITXA / 2 ? 0.85 - (ZFITXA % 2
						+ ZFITXA - i - 1) * 0.15 : 0.85 - 0.15 * i;
				py[i] = ZFITXA >= 5 && i >= ZFITXA / 2 ? pos5 + 0.15 : pos5;
			}
			leku[0][0].bana = new Multzo[]{new Multzo(px, py)};
			for (int i = 0; i < 7; i++)
				leku[i + 1][0] = new Leku(2, 1.1666666666666667, (2 * i + 1) / 14d,
						1d / 3, 1d / 7);
			double[] a1 =
					new double[]{1, 1 + 1d / 3, 1 + 1d / 3, 1.1428571428571428},
					a2 = new double[]{1, 1, 1.1428571428571428,
							1.1428571428571428};
			// Rows 8 and 9 are the same polygon with x and y swapped, so each gets its own split
			// at 150/152 and is skipped by the loop at 165.
			leku[8][0] = new Leku(2, a1, a2);
			leku[9][0] = new Leku(2, a2, a1);
			leku[8][0].banatu(new Multzo[]{new Multzo(0.1, 0), new Multzo(
					new double[]{-0.1, 0.3}, 0)});
			leku[9][0].banatu(new Multzo[]{new Multzo(0, 0.1), new Multzo(0,
					new double[]{0.3, -0.1})});
			for (int i = 0; i < 7; i++)
				leku[10 + i][0] = new Leku(2, (13 - 2 * i) / 14d, 1.1666666666666667,
						1d / 7, 1d / 3);
			leku[17][0] = new Leku(2, 1d / 14, 1.5, 1d / 7, 1d / 3);
			for (int i = 1; i < 8; i++)
				leku[17 + i][0] = new Leku(2, 1.5, (2 * i + 1) / 14d, 1d / 3, 1d / 7);
			leku[25][0] = new Leku(ZFITXA, new double[]{1.1428571428571428, 1.5,
					1.8571428571428572}, new double[]{1.1428571428571428, 1.5,
						1.1428571428571428});
			leku[25][0].bana = new Multzo[]{new Multzo(ZFITXA == 2 ? new double[]{1.4, 1.6} : ZFITXA == 4 ? new double[]{1.5, 1.33, 1.67, 1.5} : new double[]{1.5, 1.4075, 1.5925, 1.315, 1.685, 1.5}, ZFITXA == 2 ? new double[]{1.25, 1.25} : ZFITXA == 4 ? new double[]{1.38, 1.22, 1.22, 1.22} : new double[]{1.395, 1.2975, 1.2975, 1.21, 1.21, 1.21})};

			// Rows 10–17 run sideways on this board, so they get the vertical two-piece split.
			for (int i = 1; i < 25; i++)
				if (i < 8 || i > 9) leku[i][0].banatu(i >= 8 && i <= 17
						? Leku.banatuBiVert : Leku.banatuBi);
		}
		// 2 koloreko tablero,
		if (ZKOLORE == 2) {
			leku[0][0] = new Leku(4, ref.x / 4 - z2 / 4, 0.75, (ref.x - z2) / 2, 1.5);
			leku[0][0].bana = new Multzo[]{new Multzo(new double[]{xetxe - 0.1,
					xetxe - 0.28, xetxe - 0.46, xetxe - 0.64}, 9 * ref.y / 32)};
			for (int i = 0; i < 16; i++)
				leku[i + 1][0] = new Leku(2, ref.x / 2 - (i == 7 || i == 8
						? 9 : 8) * z2 / 24, ref.y * (1 + 2 * i) / 32, (i == 7
								|| i == 8 ? 3 : 4) * z2 / 12, ref.y
								/ 16);
			leku[17][0] = new Leku(2, 1.5, 31 * ref.y / 32, z2 / 3, ref.y / 16);
			for (int i = 0; i < 7; i++)
				leku[18 + i][0] = new Leku(2, 1.5, ref.y
						* (0.0625 + (6 * i + 3) / 112d), (i == 7 ? 3 : 2)
						* z2 / 6, (double) 9 / 56);
			leku[25][0] = new Leku(4, 1.5, 15 * ref.y / 32, z2 / 2,
					ref.y / 16);
			leku[25][0].bana = new Multzo[]{new Multzo(new double[]{
						1.5 - 3 * z2 / 16, 1.5 + 3 * z2 / 16, 1.5 - z2 / 16,
						1.5 + z2 / 16}, 15 * ref.y / 32)};
			for (int i = 1; i < 25; i++) leku[i][0].banatu(Leku.banatuBi);
		}
		// 3,5 edo 6 koloreko tldeak edo 8 koloreko ezkaxa
		if (ZKOLORE != 2 && ZKOLORE != 4) {
			Kokapen k0 = new Kokapen((ref.x - zx3) / 2, mgy), kv = new Kokapen(
					(ref.x - zx3) / 2, yguru);

			leku[0][0] = new Leku(4, new Multzo(new Kokapen[]{k0, kv,
						k0.gehi(zx3, 0).konpas(ref.erdi(), 2 * Math.PI / ZKOLORE)}));
			double[] ys = new double[4];
			for (int i = 0; i < 4; i++)
				ys[i] = mgy + (9 - 2 * i) * rfy / 24 - (ZKOLORE == 8 ? rfy / 30 : 0);
			leku[0][0].bana = new Multzo[]{ZKOLORE > 3 ? new Multzo(ref.x / 2
					- zx3 * 7 / 12 - (ZKOLORE == 8 ? 0.015 : 0), ys) : new Multzo(
							new double[]{0.8, 0.65, 0.5, 0.35}, mgy + 3 * rfy / 7)};

			Kokapen kpent1 = null, kpent2 = null;
			// Eight strips from the home edge inwards, with divisor 10.5, 13 or 12 by colour
			// count. A strip that straddles yguru gets kv inserted so its outline follows the
			// bend. Points past yguru take x from the slanted edge via tg.
			for (int i = 0; i < 8; i++) {
				double y0 = mgy + (i + 1) * rfy / (ZKOLORE == 3 ? 10.5
						: ZKOLORE == 8 ? 13 : 12), y1 = mgy + i * rfy
							/ (ZKOLORE == 3 ? 10.5 : ZKOLORE == 8 ? 13 : 12);

				Multzo m =
						new Multzo(k0.x + zx3 / 3, new double[]{y0, y1});
				if (y1 < yguru) {
					m.luzatu(new Kokapen(k0.x, y1));
					if (y0 > yguru) m.luzatu(kv);
				} else m.luzatu(new Kokapen(ref.x / 2 - (ref.y / 2 - y1) * tg, y1));
				if (y0 < yguru) m.luzatu(new Kokapen(k0.x, y0));
				else m.luzatu(new Kokapen(ref.x / 2 - (ref.y / 2 - y0) * tg, y0));

				// kpent1 and kpent2 from the three-colour last strip are reused at 256 to build
				// the goal outline, so this step must stay before that one.
				if (ZKOLORE == 3 && i == 7) {
					// Esaldi motza, entrexeak amaieran joateko
					m.luzatu(kpent1 = (kpent2 = m.zein(0)).bide(m.zein(0).konpas(ref.erdi(), 2
							* Math.atan((ref.y / 2 - kpent2.y) / (ref.x / 2 - kpent2.x))
							- (Math.PI / 3)), 0.5));
				}
				leku[i + 1][0] = new Leku(2, m);
				leku[i + 1][0].banatu(Leku.banatuBi);
				// Rows 16 down to 9 come from rows 1..8 by mirroring and turning one sector, so
				// the track wraps round the arm.
				leku[16 - i][0] = leku[i + 1][0].simet(new Kokapen(ref.x, mgy),
						true, true).irauli(ref.erdi(), 2 * Math.PI / ZKOLORE, true);

				// (simetria handia)

				leku[17 + i][0] = new Leku(2, ref.x / 2, mgy + (i * 2 + 1) * rfy
						/ (ZKOLORE == 3 ? 21 : ZKOLORE == 8 ? 26 : 24), zx3 / 3,
						rfy / (ZKOLORE == 3 ? 10.5 : ZKOLORE == 8 ? 13 : 12));
				leku[17 + i][0].banatu(Leku.banatuBi);
			}
			leku[17][0] = leku[17][0].irauli(ref.erdi(), 2 * Math.PI / ZKOLORE,
					true);
			if (ZKOLORE > 3) {
				double prp = ZKOLORE == 8 ? 5d / 13 : (double) 1 / 3;
				leku[25][0] = new Leku(4, new double[]{ref.x / 2, ref.x / 2
							- rfy * tg * prp, ref.x / 2 + rfy * tg * prp},
						new double[]{ref.y / 2, ref.y / 2 - rfy * prp, ref.y / 2
							- rfy * prp});
				leku[25][0].bana = new Multzo[]{
						new Multzo(ZKOLORE < 8 ? new double[]{ref.x / 2, ref.x / 2
									- zx3 / 6, ref.x / 2 + zx3 / 6, ref.x / 2}
								: new double[]{ref.x / 2 - zx3 / 8, ref.x / 2 + zx3 / 8, ref.x
									/ 2 - zx3 / 6, ref.x / 2 + zx3 / 6},
								ZKOLORE < 8 ? new double[]{mgy + rfy * 13 / 18, mgy + rfy * 13
									/ 18, mgy + rfy * 13 / 18, mgy + rfy * 15 / 18}
								: new double[]{mgy + rfy * 0.75, mgy + rfy * 0.75, mgy + rfy
									* 0.67, mgy + rfy * 0.67})};
			} else {
				leku[25][0] = new Leku(4, new Multzo(new Kokapen[]{ref.erdi(),
					kpent1, kpent2, kpent2.ispilu(ref, true),
							kpent1.ispilu(ref, true)}));
				leku[25][0].bana = new Multzo[]{new Multzo(new double[]{ref.x / 2,
					ref.x / 2 - 0.15, ref.x / 2 + 0.15, ref.x / 2}, new double[]{
						ref.y / 2 - 0.1, ref.y / 2 - 0.2, ref.y / 2 - 0.2, ref.y / 2 - 0.25})};
			}
		}

		// Every other colour gets column 0 turned by i*2π/ZKOLORE about the centre; with four
		// colours, colour 2 is turned by π.
		for (int i = 1; i < ZKOLORE; i++) {
			for (int j = 0; j < 26; j++)
				leku[j][i] = leku[j][0].irauli(ref.erdi(), i * Math.PI * 2
						/ ZKOLORE, true);
		}
		// Taldeak:
		for (int j = 0; j < ZKOLORE; j++)
			for (int i = 0; i < 26; i++)
				berriTalde(new Talde(i == 0 ? "home" + j : i == 25 ? "goal"
						+ j : i > 17 ? ("rush" + j + (i - 17))
								: "track" + (j * 17 + i), j + (i == 0 ? ETXE : "")
						+ (i == 5 || i == 12 || i == 17 ? ZIUR : "") + (i == 5
								|| i > 17 ? KOLORE : "") + (i == 8 || i == 9 ? BIRA : "")
						+ (i > 17 ? PROPIO : "") + (i == 25 ? AZKENA : ""), leku[i],
						j));
		if (ZKOLORE == 2) for (int j = 0; j < 2; j++) {
			Talde t;
			berriTalde(t = new Talde("panoli" + j, PANOLI + j, new Leku(1, j
					== 0 ? xetxe / 2 : ref.x - xetxe / 2, j == 0 ? 2.25
					: 0.75, xetxe, 1.5)));
			berriAlor(new Alor("", t, PANOLI));
		}

		int n = 0;
		// Keeps the i whose remainder mod 26 lies in 1..17 (1..17, 27..43, …) and labels them 1,
		// 2, 3 … in order.
		for (int i = 1; i < 26 * ZKOLORE; i++) if ((i - 1) % 26 < 17)
		// markatu num multzoetan!
		zeinTalde(i).esan = new String(new StringBuilder().append(++n));

		// Counter drawing per colour, "borobil," + width + ",H," + colour. showit and hasiAlor
		// index it by counter colour.
		marr = new String[ZKOLORE];
		for (int i = 0; i < ZKOLORE; i++)
			berriMarraski(marr[i] = "borobil," + decBi(zabalAlor) + ",H,"
					+ koloreFi(i));
		// Ezkaxen formak:
		Kokapen[][] kk = null;
		if (ZKOLORE == 3) {
			Kokapen[] k = new Kokapen[3];
			k[0] = new Kokapen(0.52, 0.9);
			k[1] = new Kokapen(1.73, 2.7);
			k[2] = new Kokapen(2.5, 0.8);
			lekuIzen(new Multzo(k), 0.1, true, new Multzo(ref.erdi(),
					new Kokapen(0.65, 0.5), 3), 0.25);
		}
		if (ZKOLORE == 2) lekuIzen(new Multzo(ref.erdi(), new Kokapen(xetxe
				/ 2, ref.y * 1 / 16), 2), 0.12, true, new Multzo(ref.erdi(),
						new Kokapen(xetxe / 2, ref.y * 5 / 32), 2), 0.25);

		if (ZKOLORE == 4) {
			if (SINDADOS) lekuIzen(new Kokapen(0.62, 0.09).simetLau(ref), 0.12,
					true, new Kokapen(0.62, 0.285).simetLau(ref), 0.25);

			else lekuIzen(new Kokapen(0.5, 0.1).simetLau(ref), 0.15, true,
					new Kokapen(0.4, 0.3).simetLau(ref), 0.25);
		}
		if (ZKOLORE == 5) {

			kk = new Kokapen[2][5];
			kk[0][0] = new Kokapen(0.62, 0.6);
			kk[1][0] = new Kokapen(0.72, 0.4);
			kk[0][1] = new Kokapen(0.32, 1.85);
			kk[1][1] = new Kokapen(0.3, 2.05);
			kk[0][2] = new Kokapen(1.5, 2.9);
			kk[1][2] = new Kokapen(1.55, 2.7);
			kk[0][3] = new Kokapen(2.68, 1.75);
			kk[1][3] = new Kokapen(2.71, 1.95);
			kk[0][4] = new Kokapen(2.3, 0.5);
			kk[1][4] = new Kokapen(2.15, 0.3);
		}
		if (ZKOLORE == 6) {
			kk = new Kokapen[2][6];
			double erdix = (ref.x - zx3 - (yguru - mgy) * Math.sqrt(3) / 2) / 2;
			kk[0][0] = new Kokapen(erdix, (mgy + yguru) / 2);
			kk[1][0] = new Kokapen(erdix + rfy / 18, mgy + rfy / 6);
			kk[0][1] = new Kokapen((yguru - mgy) * Math.sqrt(3) / 4 - 0.05,
					ref.y / 2);
			kk[1][1] = new Kokapen(mgx + rfy / 12, ref.y / 2 + rfy / 12);
			for (int j = 0; j < 2; j++) {
				// Six colours: position 2 mirrors position 0 vertically, and positions 3–5 are
				// positions 0–2 turned by π.
				kk[j][2] = new Kokapen(kk[j][0].x, ref.y - kk[j][0].y);
				for (int i = 0; i < 3; i++)
					kk[j][3 + i] = kk[j][i].konpas(ref.erdi(), Math.PI);
			}
		}
		if (ZKOLORE == 8) {
			kk = new Kokapen[2][8];
			Kokapen[] kiz =
					{new Kokapen(-1.25, 0.38), new Kokapen(-0.62, 1.27),
						new Kokapen(0.52, 1.3), new Kokapen(1.19, 0.5)}, kik =
							{new Kokapen(-1.25, 0.48), new Kokapen(-0.6, 1.17),
									new Kokapen(0.46, 1.2), new Kokapen(1.21, 0.6)};

			for (int i = 0; i < 8; i++) {
				// Four offsets give eight label spots. Indices 0–3 flip y and 4–7 flip x, stored
				// at (9-i)%8, so i=0 goes to slot 1 and i=2 to slot 7.
				kk[0][(9 - i) % 8] = ref.erdi().gehi(kiz[i % 4].bider(i < 4 ? 1 : -1,
						i < 4 ? -1 : 1));
				kk[1][(9 - i) % 8] = ref.erdi().gehi(kik[i % 4].bider(i < 4 ? 1 : -1,
						i < 4 ? -1 : 1));
			}
		}
		// Label sizes fall with the colour count; for eight colours the first is 0.35/8^0.8 ≈
		// 0.066.
		if (ZKOLORE > 4 && kk != null) lekuIzen(new Multzo(kk[0]), 0.35 / Math.pow(
				ZKOLORE, 0.8), true, new Multzo(kk[1]), 0.4 / Math.pow(ZKOLORE,
						0.6));
	}

	@Override
	public boolean kenduErtz() {
		// Returns true only for the eight-colour board.
		if (ZKOLORE == 8) return true;
		return false;
	}
	/**
	 * Turns the board until (ZKOLORE*3/2 - home0.non) % zk() matches the viewpoint, capped at zk()
	 * turns.
	 */
	@Override
	protected void kokaNeu() {
		int n = txoko.ikuspegi();
		Talde t = taldeGako("home0");
		for (int z = 0; z < zk() && (ZKOLORE * 3 / 2 - t.non) % zk()
				!= n % zk(); z++)
			irauli(false);
	}
	/**
	 * psd() is called only where nodado exists or an Alor carries NODADO, both built when SINDADOS
	 * is true.
	 */
	private ParchisGameModel04 parchis() {
		return (ParchisGameModel04) txoko.game();
	}
	private NoDiceParchisModel03 psd() {
		return (NoDiceParchisModel03) txoko.game();
	}
	/**
	 * Only aaurre reacts to a press: it flips dadoAurretik and repaints.
	 */
	@Override
	protected void pressed(Alor a) {
		if (a != null) {
			if (a == aaurre) {
				dadoAurretik = !dadoAurretik;
				erakutsi();
			}
		}
	}
	@Override
	public boolean iraulible() {
		return true;
	}
	/**
	 * Clears pieces, then adds one per model counter in the group named by its step key, with flag
	 * "B"+colour. It needs marr from prestatu.
	 */
	@Override
	public void showit() {
		kokaNeu();
		kenduPiezak();
		Counter[] cc = parchis().getCounters();
		for (int i = 0; i < cc.length; i++)
			hasiAlor(berriAlor(cc[i].key, taldeGako(cc[i].step.key), "B"
					+ cc[i].color, marr[cc[i].color]));
		erakutsi();
	}
	/**
	 * Only counters[0] and paths[0] are animated. Any exception is reported through KErab.akats
	 * and turns into false.
	 */
	@Override
	public boolean pictit(Object obj) {
		try {
			if (obj instanceof MoveCounters) {
				MoveCounters mc = (MoveCounters) obj;
				Alor a = alorGako(mc.counters[0].key);
				boolean ateratzen = a.talde.gako.startsWith("home");
				// Speed factor: 2.5 when returning home, 0.5 when leaving home, else
				// 0.7·(steps)^0.25; a five-entry path gives 0.7·4^0.25 ≈ 0.99.
				double fak = mc.paths[0][mc.paths[0].length - 1]
						.key.startsWith("home") ? 2.5
						: a.talde.gako.startsWith("home") ? 0.5
								: 0.7 * Math.pow(mc.paths[0].length - 1, 0.25);

				// abiadura is scaled only for this dance and divided back at 433.
				abiadura *= fak;
				dantza = new Dantza(this);
				taldeGako(mc.paths[0][mc.paths[0].length - 1].key).jarri(a);
				if (ateratzen) a.talde.aldatu(a, 0);
				// tarteko urratsetatik pasatzen da
				if (mc.paths[0].length > 2) {
					Vector<Talde> v = new Vector<Talde>();
					for (int i = 1; i < mc.paths[0].length - 1; i++)
						v.addElement(taldeGako(mc.paths[0][i].key));
					dantza.zuzendu(a, v);
				}
				dantzatu();

				abiadura /= fak;
			}
			erakutsi();
			return true;
		} catch (Exception e) {
			KErab.akats(e);
			return false;
		}
	}

	@Override
	protected void margoAlorrak(Irudi ir, List<Alor> hauekEz) {

		// A die is real when its value is positive and four colours play, or its goal is not yet
		// full, or there are two teams. Otherwise it shows only as the local player's preview.
		if (dado != null) for (int i = 0; i < dado.length; i++) {
			boolean benetan = parchis().diceValues[i] > 0 && (ZKOLORE == 4
					|| (taldeGako("goal" + i).zenbatAlor() != parchis().counterCount
					|| parchis().getTeamCount() == 2));
			dado[i]
					.setVisible(benetan || dadoAurretik
							&& parchis().controller.isLocal(i % zk()));
			if (dado[i].isVisible()) {
				dado[i].kolore = benetan ? Color.white : parcol(i, false);
				// Preview values are stored negative, which gives a grey border at 559, while
				// drawDice gets Math.abs.
				dado[i].balio = benetan ? parchis().diceValues[i]
						: dadoAurretik && parchis().yourNextRoll > 0
						? -parchis().yourNextRoll : 0;
			}
		}
		if (nodado != null) {
			for (int i = 0; i < nodado.length; i++)
				for (int j = 0; j < 7; j++) {
					nodado[i][j].setVisible(psd().visibleDice(i, j));
					// Highlighted when mouse-lit or thisDice; otherwise white if free, else the
					// colour's grey.
					if (nodado[i][j].isVisible()) nodado[i][j].kolore =
							(txoko.game().controller.isMouseLighted(nodado[i][j].gako) || psd().thisDice(
									i, j)) ? KErab.nahastu(parcol(i, true), Color.white, 0.5)
									: psd().freeDice(i, j) ? Color.white : parcol(i, false);
				}
		}
		if (aaurre != null) aaurre.setVisible(parchis().controller.localPlayer()
				> -1);
		super.margoAlorrak(ir, hauekEz);
	}
	/**
	 * Desaturated team colour blended with light grey at 0.85 when luz is true, else with grey at
	 * 0.6.
	 */
	Color parcol(int x, boolean luz) {
		return KErab.nahastu(KErab.satbri(zeinKol(koloreFi(x)), 0.75, 0.6),
				luz ? Color.lightGray : Color.gray, luz ? 0.85 : 0.6);
	}

	@Override
	protected void hasiTalde(Talde t) {
		if (t.horrelaDen(PANOLI)) t.kolore = KErab.kol("menu");
		else {
			t.altuEsan = zabalAlor * 0.54;
			// KOLORE is tested before ZIUR, so cell 5, which has both flags, takes the coloured
			// fill.
			t.kolore = t.horrelaDen(KOLORE) ? parcol(t.jabe(), true)
					: t.horrelaDen(ZIUR) ? Color.lightGray : t.gako.startsWith("home")
					? parcol(t.jabe(), false) : Color.white;
		}
		t.horrelaDa("P");
		// For three, five and six colours, home groups get no border; the other layouts border
		// every group.
		if (ZKOLORE != 4 && ZKOLORE != 2 && ZKOLORE != 8
				) t.ertz = !t.horrelaDen(ETXE);
		else t.ertz = true;
	}
	@Override
	protected void hasiAlor(Alor a) {
		if (a.horrelaDen("B")) a.marraski = marr[a.jabe()];
		// Dice width is max(0.12, 0.6/ZKOLORE): four colours give 0.15, while six and eight are
		// lifted to 0.12.
		a.zabal = a.horrelaDen("B") ? zabalAlor : a == aaurre ? 0.1
				: a.horrelaDen(NODADO) ? tamDice
						: a.horrelaDen("D") ? Math.max(0.12, 0.6 / ZKOLORE)
								: a.zabal;
		if (a == aaurre) {
			a.balio = 1;
			a.kolore = KErab.kol("atze");
		}
		if (a.horrelaDen(PANOLI)) a.marraski = "parch,"
				+ new Kokapen(ref.x / 4 - z2 / 4) + ",S,moldaNull";
	}
	@Override
	protected void margoOndoren(Talde t, Irudi ir) {
		// Draws the marker twice, the second 0.8 smaller with colours swapped, then skips further
		// painting.
		if (ir != null && (t.horrelaDen(ZIUR))) {
			for (int i = 0; i < 2; i++)
				KErab.drawPunto(ir.g, luze(t.erdi()).x, luze(t.erdi()).y, luze(ZKOLORE
						== 2 ? 0.072 : ZKOLORE < 5 ? 0.0625 : 0.054) - (i == 0 ? 0
								: 0.8), i == 0 ? Color.black : t.kolore, i == 0 ? t.kolore
								: Color.black);
			return;
		}
	}

	@Override
	protected Color koloreArgi(Talde t) {
		// A negative whichColorGoes result tints the group with light grey instead of a team
		// colour.
		int j = parchis().whichColorGoes(t.gako);
		return KErab.nahastu(t.kolore, j < 0 ? Color.lightGray
				: parcol(j, false), 0.7);
	}

	@Override
	protected void margoOndoren(Alor a, Irudi ir, Kokapen k) {
		if (a.horrelaDen(NODADO)) {
			// The rectangle is a.zabal wide and tamDice tall around k.
			int val = Kit.zb(a.gako, 5);
			int[] xy = new int[4];
			for (int i = 0; i < 4; i++)
				xy[i] = Math.round(luze((i % 2 == 0 ? k.x : k.y) + (i % 2
						== 0 ? a.zabal : tamDice) / (i < 2 ? -2 : 2)));
			ir.g.setColor(a.kolore);
			ir.g.fillRect(xy[0], xy[1], xy[2] - xy[0] + 1, xy[3] - xy[1] + 1);
			ir.g.setColor(Color.black);
			ir.g.drawRect(xy[0], xy[1], xy[2] - xy[0] + 1, xy[3] - xy[1] + 1);

			if (val > 0) {
				int j = Integer.parseInt(a.gako.substring(4, 5));
				boolean luz =
						txoko.game().controller.isMouseLighted(a.gako) || psd().thisDice(
								j, val) || psd().freeDice(j, val);
				KErab.drawDice(ir.g, xy[0] + 1, xy[1] + 1,
						Math.min(xy[2] - xy[0], xy[3] - xy[1]), luz ? Color.black :
							KErab.nahastu(Color.darkGray, a.kolore, 0.6),
						a.kolore, true, val);
			} else if (luze(a.zabal) > 21)
				ir.mezu(k, 0.055, KErab.hi("pass"), false);
		}
		if (a.horrelaDen("D") || a == aaurre) {
			int[] xy = new int[4];
			// Size is capped at 30/eskala, or 12/eskala for aaurre.
			double zz = Math.min(a.zabal, (a == aaurre ? 12 : 30) / eskala);
			for (int i = 0; i < 4; i++)
				xy[i] = Math.round(luze((i % 2 == 0 ? k.x : k.y) + zz
						/ (i < 2 ? -2 : 2)));
			ir.g.setColor(a.kolore);
			ir.g.fillRect(xy[0], xy[1], xy[2] - xy[0] + 1, xy[3] - xy[1] + 1);
			Color kol = a == aaurre ? Color.gray : a.balio > 0 ? Color.black :
				KErab.nahastu(Color.darkGray, a.kolore, 0.6);
			ir.g.setColor(kol);
			ir.g.drawRect(xy[0], xy[1], xy[2] - xy[0] + 1, xy[3] - xy[1] + 1);
			// The toggle shows a six in the "adi" colour while previews are on.
			if (a == aaurre && dadoAurretik) {
				KErab.drawDicePoker(ir.g, xy[0] + 1, xy[1] + 1,
						Math.min(xy[2] - xy[0], xy[3] - xy[1]), KErab.kol("adi"),
						a.kolore, 6);
			} else if (a.balio != 0) KErab.drawDice(ir.g, xy[0] + 1, xy[1] + 1, Math.min(
					xy[2] - xy[0], xy[3] - xy[1]), kol, a.kolore, true,
					Math.abs(a.balio));
			return;
		}
	}
	void txandaOndoren() {
		zenbatSei = 0;
		aAzken = null;
	}
	String mDado(int z) {
		return "dado" + z + ",.2,D,moldaNull";
	}
	@Override
	protected void margoAurrean(Irudi ir) {
		// Only the square boards get the black frame.
		if (ZKOLORE == 4 || ZKOLORE == 2) KErab.margoRect(ir.g, 0, 0, zabal, zabal,
				Color.black);
	}
	@Override
	protected void margoAtzean(Irudi ir) {
		if (ZKOLORE != 4 && ZKOLORE != 2 && ZKOLORE != 8) {
			for (int i = 0; i < ZKOLORE; i++) {
				Talde t = taldeGako("home" + i);
				// Sector start in degrees; for six colours with non=0 it is round(90 − 0.574·90/π)
				// = 74. Each sector spans 360/ZKOLORE degrees.
				int alfa = ((int) Math.round(90 - alfaLauki * 90 / Math.PI + t.non
						* 360 / ZKOLORE)) % 360;
				ir.g.setColor(t.kolore);
				ir.g.fillArc(0, 0, ir.x, ir.y, alfa, 360 / ZKOLORE);

				// Three inset outlines, blended 0.7, 0.45 and 0.2 towards the sector colour.
				for (int j = 0; j < 3; j++) {
					ir.g.setColor(KErab.nahastu(KErab.kol("atze"), t.kolore, 0.7 - 0.25
							* j));
					ir.g.drawArc(j, j, ir.x - 2 * j, ir.y - 2 * j, alfa, 360
							/ ZKOLORE);
				}
			}
			return;
		}
	}
}
