/*
 * Lays out a panel for setting up a match: choosing a game tile, its per-game options, player
 * count, a time-limit mode with six time choices, rating limits, who may join (a named player, a
 * password or anyone), and an open button. Every UI action goes through aginte, which passes the
 * source to runAginte on a DThread. runAginte dispatches on object identity and then stores the
 * current settings, built by bald, into the selected game's azkenBal. Selecting a game again
 * restores those settings through jarriBal. nolaNori is the common refresh step: it decides the
 * blocking message, the enabled state of the open button and which fields are shown.
 */
package ralnovik.zona;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import ludo.beti.DThread;
import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;
import org.torsaza.lw.LwToolkit;
import org.torsaza.lw.LwTooltipMan;
import org.torsaza.lw.event.LwActionEvent;
import org.torsaza.lw.event.LwActionListener;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.IdatziPass;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTButton;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTOpz;
import ralnovik.bakar.LTParr;
import ralnovik.bakar.Tinlay;

class PBaldintza extends LwPanel implements LwActionListener,
		AginteEntzule, Observer, Isolable {
	/**
	 * When true, the min/max rating fields are shown and bald sets the taxu flag from the game's
	 * ESailka.
	 */
	boolean tax;
	/**
	 * Selected index in aNori. 0 shows the target-player row and requires okNorbaiti, 1 shows the
	 * password field and requires non-empty text, 2 needs neither. It starts at 2.
	 */
	int norbaiti;

	/**
	 * Latest action source; the DThread started in aginte reads this field when it runs.
	 */
	private Object objAgin;
	/**
	 * Slot 0 has a null azal and means no game; slot i > 0 wraps buru.tAzal[i-1].
	 */
	private AzalAuk[] iiAzal;
	private LTAuk aZK, aMuga, aDenb[], aNori, aMin, aMax;
	/**
	 * Option choosers for every game, each tagged with its azal; jarriAzal hides the ones whose
	 * azal does not match.
	 */
	private List<LTAuk> aOpz;
	private IdatziPass tSek;
	private LTLabel lIzAzal, lMin, lMax, lNori;
	private LTButton bLehNori;
	private LTImg iLag;
	LTImg iTax;
	LTOpz oTax;
	EAzal kazal;
	private LwPanel plNori;
	private LwPanel[] pii;
	private LTParr pEzin;
	/**
	 * The order of these keys fixes the meaning of norbaiti's values 0, 1 and 2.
	 */
	private String[] snori = { "aginteDesafiar", "password", "quienQuiera" };
	private Buru buru;
	/**
	 * Player currently observed for a challenge; it is swapped in nolaNori and cleared in update.
	 */
	EKide nori;

	/**
	 * Sets each tile's image live flag from whether buru allows playing that game; slot 0 passes a
	 * null azal.
	 */
	public void biziAzalak() {
		for (AzalAuk azalAuk : iiAzal)
			azalAuk.img.bizi = buru.azalJokatzerik(azalAuk.azal);
	}

	/**
	 * Drops references to child components and state; methods that use them must not run after
	 * this.
	 */
	public void isola() {
		objAgin = null;
		iiAzal = null;
		lIzAzal = null;
		aMax = null;
		aMin = null;
		aNori = null;
		aMuga = null;
		aZK = null;
		aDenb = null;
		aOpz = null;
		tSek = null;
		lMax = lMin = lNori = null;
		bLehNori = null;
		iTax = iLag = null;
		oTax = null;
		plNori = null;
		pii = null;
		pEzin = null;
		nori = null;
	}

	/**
	 * Every component must exist before the final aldaAzal(null), because it reaches aZK, aMin,
	 * aMax, iTax, oTax, aNori, tSek and the labels through taxutu and nolaNori.
	 */
	PBaldintza(Buru buru) {
		this.buru = buru;
		norbaiti = 2;
		aOpz = new Vector<LTAuk>();
		aDenb = new LTAuk[6];
		for (int i = 0; i < buru.tAzal.length; i++)
			for (int j = 0; j < buru.tAzal[i].opzioak.length; j++) {
				LTAuk xauk;
				aOpz.add(xauk = new LTAuk(this, buru.tAzal[i].opzioak[j].desk));
				xauk.azal = buru.tAzal[i];
			}
		for (int i = 0; i < 6; i++)
			aDenb[i] = new LTAuk(this, EBaldintza.sdenb[i], EAzal.sDenb[i],
					EAzal.ddef[i], false);
		bLehNori = new LTButton(KErab.hi("ireki.TIT"), null, this);
		bLehNori.acceptKeyboard = false;
		setLwLayout(new Hilay(true, 0, 4));
		setInsets(4, 4, 4, 4);
		LwPanel pnagu = new LwPanel();
		pnagu.setLwLayout(new Hilay(true, 0, 1));
		pnagu.setInsets(1, 1, 1, 1);
		LTErab.bg(pnagu, "tit");

		pii = new LwPanel[2];
		for (int i = 0; i < 2; i++) {
			pii[i] = new LwPanel();
			pii[i].setLwLayout(new Hilay(false, 0, 0));
		}

		iiAzal = new AzalAuk[1 + buru.tAzal.length];
		for (int i = 0; i < iiAzal.length; i++) {
			iiAzal[i] = new AzalAuk(i == 0 ? null : buru.tAzal[i - 1]);
			iiAzal[i].setInsets(2, 2, 2, 2);
			if (i > 0)
				pii[1].add("e", iiAzal[i]);
		}

		LwScrollPan sc;
		pnagu.add("z", new Apart("juego", new LwComponent[] {
				sc = new LwScrollPan(Hilay.flow(false, 0, 0, 0, iiAzal[0], "e",
						pii[0], "e", pii[1], "e"), 1),
				Hilay.flow(false,
						0,
						2,
						5,
						new LwComponent[] {
								iLag = new LTImg("galdejoko", 1, this,
										"juegoNormas"),
								lIzAzal = new LTLabel("", 1, true, 12, 1, 1,
										"adi"),
								iTax = new LTImg("taxuez", 1, this, "taxu.TIP"),
								oTax = new LTOpz("taxu", this, 11) }, "e m e m"),
				Hilay.flow(false,
						0,
						2,
						5,
						lMin = new LTLabel("hi.oreka.min", 1, true, 12, 1, 1,
								null), "e",
						aMin = new LTAuk(this, null, "0", 5, false), "e"),
				Hilay.flow(false,
						0,
						2,
						5,
						lMax = new LTLabel("hi.oreka.max", 1, true, 12, 1, 1,
								null), "e",
						aMax = new LTAuk(this, null, "9999", 5, false), "e") },
				false));
		iLag.setVisible(false);
		LTErab.ertza(pii[0], "plain", 1);
		LTErab.ertza(sc, "sunken2", 0);
		sc.setIncrements(20, 80, 0, 0);
		sc.setPSSize(400, -1);

		// Slot 0 creates aZK here, ahead of the per-game options, so the player-count chooser
		// comes first in the section.
		LwComponent[] kom = new LwComponent[aOpz.size() + 1];
		for (int i = 0; i < kom.length; i++) {
			int i1 = i;
			LTAuk auk;
			if (i == 0)
				aZK = auk = new LTAuk(this, "jugadorZ");
			else
				auk = aOpz.get(i - 1);
			kom[i1] = auk;
		}
		pnagu.add("z", new Apart("opzioPartida", kom, false));

		pnagu.add("z", new Apart("muga", new LwComponent[] {
				aMuga = new LTAuk(this, null,
						"mugaEz-mugaZortez-mugaTxandaz-mugaGuztiz", 0, false),
				Hilay.flow(true, 0, 1, 1, aDenb, null)
		}, false));

		String snb = "";
		for (int i = 0; i < snori.length; i++)
			snb += (i == 0 ? "" : "-") + snori[i];
		pnagu.add(
				"z",
				new Apart(null, new LwComponent[] {
						Tinlay.bi(
								false,
								0,
								0,
								Hilay.flow(
										true,
										0,
										2,
										2,
										new LwComponent[] {
												aNori = new LTAuk(this,
														"quienJuega", snb, 2,
														true),
												tSek = new IdatziPass(8, this,
														"tabkey"),
												plNori = Hilay.flow(
														false,
														1,
														2,
														2,
														tit("ofrecerA"),
														"m",
														lNori = new LTLabel("",
																0, false, 12,
																1, 1, "adi"),
														"m") }, "zl e e"),
								Hilay.flow(true, 1, 5, 20,
										pEzin = new LTParr("", 150), "e",
										bLehNori, "e"), 0, 0, .6) }, true));
		pEzin.kol = "adi";

		add("z", pnagu);
		// Starts with no game, so the lists are empty and nolaNori shows the choose-a-game
		// message.
		aldaAzal(null);
	}

	LTLabel tit(String s) {
		return new LTLabel("hi." + s, 0, true);
	}

	/**
	 * The early return keeps a repeat call from jarriBal from resetting the lists that aldaAzal
	 * rebuilds.
	 */
	void jarriAzal(EAzal az) {
		if (kazal == az)
			return;
		kazal = az;
		aldaAzal(az);
		for (LTAuk la : aOpz)
			la.setVisible(la.azal == az);
		lIzAzal.setText(kazal == null ? "" : KErab.hi(kazal.izen));
		for (int j = 0; j < iiAzal.length; j++)
			iiAzal[j].auk(iiAzal[j].azal == kazal);
		iLag.setVisible(kazal != null);
	}

	/**
	 * A null bal only resets the six time choices to their defaults; otherwise fields are restored
	 * in order, and aldaZK must run before the options because it reloads their value lists.
	 */
	void jarriBal(EBaldintza bal) {
		jarriAzal(bal == null ? null : bal.azal);
		if (bal == null)
			for (int i = 0; i < 6; i++)
				aDenb[i].jarri(EAzal.sDenb[i], EAzal.ddef[i], false);
		else {
			aZK.auk(new StringBuilder().append(bal.zK).toString());
			aMin.auk(bal.pMin < 0 ? "0" : new StringBuilder().append(bal.pMin).toString());
			aMax.auk(bal.pMax < 0 ? "9999" : new StringBuilder().append(bal.pMax).toString());
			aldaZK();
			// The limit mode is 0 when all three times are zero. Otherwise it is 1 for a game with
			// zorteDuen, 2 if txandaz > 0, and 3 otherwise. For example, txandaz=10 on a game
			// without zorteDuen gives 2.
			int xMuga = ((bal.txandaz + bal.gehituz + bal.guztiz) == 0) ? 0
					: bal.azal.zorteDuen ? 1 : bal.txandaz > 0 ? 2 : 3;
			aMuga.auk(xMuga);
			aldaMuga(bal);
			// The stored option values are "-"-separated in the same order as the game's opzioak.
			if (bal.opz.length() > 0) {
				String[] sop = Kit.split(bal.opz, "-");
				for (int i = 0; i < sop.length; i++)
					opz(bal.azal, i).auk(sop[i]);
			}
		}
		nolaNori();
	}

	/**
	 * Returns the z-th chooser among those tagged with az, counting only matching entries, or null
	 * if there are fewer.
	 */
	private LTAuk opz(EAzal az, int z) {
		int x = 0;
		for (LTAuk la : aOpz)
			if (la.azal == az) {
				if (x == z)
					return la;
				x++;
			}
		return null;
	}

	/**
	 * The lock covers only the field write; the new thread reads objAgin when it runs, not the x
	 * passed in.
	 */
	public void aginte(Object x) {
		synchronized (this) {
			objAgin = x;
			new DThread(new Runnable() {
				@Override
				public void run() {
					runAginte(objAgin);
				}
			}).nice();
		}
	}

	/**
	 * Walks the tiles from last to first, skipping slot 0, and moves each into pii[0] if its
	 * ESailka has nahiago, otherwise into pii[1]. A tile is moved only when it is not already
	 * inside its target panel.
	 */
	void ordenAzal() {
		for (int i = iiAzal.length - 1; i > 0; i--) {
			int ii = iiAzal[i].azal.sa().nahiago ? 0 : 1;
			if (!LwToolkit.isAncestorOf(pii[ii], iiAzal[i])) {
				LTErab.remove(iiAzal[i]);
				pii[ii].add(iiAzal[i]);
			}
		}
	}

	/**
	 * One game tile with an icon, a tooltip for real games, a highlight strip xin and a small plib
	 * marker; a click re-enters the outer aginte with the tile itself as the source.
	 */
	class AzalAuk extends LwPanel implements Isolable, AginteEntzule {
		LTImg img;
		EAzal azal;
		LwCanvas xin, plib;
		Color bg = KErab.nahastu(KErab.kol("azul1"), KErab.kol("azul0")), ak = KErab
				.kol("adi"), kfree = new Color(0, 128, 0);

		AzalAuk(EAzal az) {
			azal = az;
			setLwLayout(new Hilay(true, 1, 1));
			add("d", plib = new LwCanvas());
			add("l", img = new LTImg(azal == null ? null : azal.bb.ekikus
					.sImg(azal), 0, this, null));
			add("e", Hilay.flow(false, 1, 1, 0, xin = new LwCanvas(), "e"));
			plib.setPSSize(2, 2);
			plib.setVisible(false);
			xin.setPSSize(14, 2);
			if (azal != null)
				LwTooltipMan.manager.setTooltipInfo(img, new AzalTip(azal));
			img.tMin = new Dimension(18, 18);
			tlib();
		}

		/**
		 * Paints plib green when buru.neu.taxurik accepts the game's last saved settings,
		 * otherwise clears it.
		 */
		void tlib() {
			if (azal != null)
				LTErab.bg(plib, buru.neu.taxurik(azal.azkenBal) ? kfree : null);
		}

		void auk(boolean b) {
			LTErab.bg(xin, b ? ak : bg);
			tlib();
		}

		/**
		 * Sort key where higher freq and iAzal come first: freq 3, iAzal 7 gives 2993, and the
		 * empty slot sorts last at Integer.MAX_VALUE.
		 */
		int kord() {
			return azal == null ? Integer.MAX_VALUE : 10000 - azal.freq * 1000
					- azal.iAzal;
		}

		public void isola() {
			xin = null;
			azal = null;
			img = null;
		}

		public void aginte(Object x) {
			PBaldintza.this.aginte(this);
		}
	}

	/**
	 * The checks are independent ifs, so one source can trigger several branches. The azkenBal
	 * save near the end runs on every action once a game is selected.
	 */
	void runAginte(Object x) {
		if (x == iLag) {
			if (kazal != null)
				kazal.bb.ekikus.browServ(kazal.izen, false);
		}
		for (int i = 0; i < iiAzal.length; i++)
			if (x == iiAzal[i]) {
				jarriAzal(iiAzal[i].azal);
				// Slot 0 clears the settings; another tile restores the azkenBal saved for that
				// game.
				jarriBal(i == 0 ? null : kazal.azkenBal);
			}
		if (x == aZK)
			aldaZK();
		if (x == aMuga) {
			aldaMuga(null);
			nolaNori();
		}
		if (aDenb != null)
			for (int i = 0; i < aDenb.length; i++)
				if (x == aDenb[i])
					nolaNori();
		if (x == aNori)
			nolaNori(aNori.zein, nori);
		if (x == iTax || x == oTax) {
			if (tax)
				taxutu(false);
			else if (kazal.sa().taxu)
				taxutu(true);
			else
				buru.galdeTaxu(kazal, null, -1);
		}
		if (x == bLehNori)
			buru.ekikus.aginte(this);
		// This save happens before the password branch below, so typed password text is already
		// part of the stored settings.
		if( kazal != null )
			kazal.azkenBal = bald();
		if (x == tSek)
			nolaNori();
	}

	/**
	 * oTax gets its second argument true when no game is selected or buru.neu.taxurik rejects the
	 * current settings.
	 */
	void taxutu(boolean taxu) {
		tax = taxu;
		iTax.jarri("taxu" + (tax ? "bai" : "ez"));
		oTax.aukera(tax, kazal == null || !buru.neu.taxurik(bald()));
		nolaNori();
	}

	boolean ikusNorbaiti() {
		if (bald() == null || bald().zK >= 3)
			return false;
		return true;
	}

	/**
	 * A named challenge needs a selected game with fewer than 3 players, and
	 * buru.neu.botaErronkarik must approve the target for that game.
	 */
	boolean okNorbaiti() {
		if (!ikusNorbaiti() || !buru.neu.botaErronkarik(nori, bald() == null ? null
				: bald().azal))
			return false;
		return true;
	}

	void nolaNori() {
		nolaNori(-1, nori);
	}

	/**
	 * A negative z keeps the current norbaiti. A k equal to buru.neu clears the target; otherwise
	 * k becomes the target only in mode 0.
	 */
	void nolaNori(int z, EKide k) {
		EKide kZah = nori;
		norbaiti = z < 0 ? norbaiti : z;
		if (aNori.zein != norbaiti)
			aNori.auk(norbaiti);
		EKide norizen = nori;
		nori = k == buru.neu ? null : norbaiti == 0 ? k : nori;
		if (norizen != null && nori != norizen)
			norizen.deleteObserver(this);
		if (nori != null && nori != norizen)
			nori.addObserver(this);
		String msg = null, kol = "adi";
		// "eligeJuego" overrides the championship message. Every later check runs only while msg
		// is null, which also keeps bald() from being called without a game.
		if( buru.zonaCampeonato() )
			msg = "cto.noabre";
		if (kazal == null)
			msg = "eligeJuego";
		if (msg == null && !buru.gunean)
			msg = "errorSinConexion";
		if (msg == null && buru.jokatuNahi)
			msg = "partidaMsgYaNahi";
		if (msg == null && bald().zK != 2 && norbaiti == 0)
			msg = "partidaOfrecerDos";
		if (msg == null && tax && bald().gehituz + bald().txandaz == 0)
			msg = "partidaTaxuMugaEz";
		if (msg == null && tax && bald().motzegi())
			msg = "partidaMotzegi";

		if (msg == null && !buru.azalJokatzerik(bald().azal)) {
			kol = "gris";
			msg = "partidaMsgYaAbierta";
		}
		pEzin.setVisible(msg != null);
		pEzin.kol = kol;
		pEzin.setText(msg == null ? "" : KErab.hi(msg));
		bLehNori.setVisible(buru.lehiaNahi == null);
		tSek.setVisible(norbaiti == 1);
		plNori.setVisible(norbaiti == 0);
		lNori.setText(nori != null ? nori.izen : KErab.hi("selecJugador"));
		boolean tvis = norbaiti >= 0 && kazal != null;
		iTax.setVisible(tvis);
		oTax.setVisible(tvis);
		iTax.bizi = tvis;
		oTax.setEnabled(tvis);
		aMin.setVisible(tvis && tax);
		lMin.setVisible(tvis && tax);
		aMax.setVisible(tvis && tax);
		lMax.setVisible(tvis && tax);
		// The button needs no message; in mode 0 it also needs an approved target, and in mode 1 a
		// non-empty password.
		bLehNori.setEnabled(msg == null && (norbaiti != 0 || okNorbaiti())
				&& (norbaiti != 1 || tSek.id.esan().length() > 0));
		bLehNori.esan(KErab.hi(norbaiti == 0 ? "aginteDesafiar" : "ireki.TIT"));
		// obser(null) runs on the previous and the new target only when the target changed.
		if (kZah != null && kZah != nori)
			kZah.obser(null);
		if (nori != null && kZah != nori)
			nori.obser(null);
		aldaMuga(null);
	}

	/**
	 * A "kitto" notice from the current target stops observing it and refreshes the panel without
	 * a target.
	 */
	public void update(Observable x, Object s) {
		if (nori != null && x == nori && "kitto".equals(s)) {
			nori.deleteObserver(this);
			nori = null;
			nolaNori();
			return;
		}
	}

	/**
	 * Gives the challenge target only when mode 0 is selected and the target currently passes
	 * okNorbaiti.
	 */
	EKide nori() {
		return norbaiti == 0 && okNorbaiti() ? nori : null;
	}

	public void actionPerformed(LwActionEvent e) {
		aginte(e.getSource());
	}

	/**
	 * Player counts come from az.zKide joined with "-", and the chooser is enabled only when there
	 * is more than one.
	 */
	void aldaAzal(EAzal az) {
		String szk = "";
		if (az != null)
			for (int i = 0; i < az.zKide.length; i++)
				szk += (i == 0 ? "" : "-") + az.zKide[i];
		aZK.jarri(szk, 0, az != null && az.zKide.length > 1);
		aldaZK();

		boolean tx = az != null && az.sa().taxu;
		taxutu(tx);
		String smin = "0", smax = "9999";
		int zmin = 0;
		int zmax = 1;
		int pun = tx ? az.sa().trebep : 0;
		if (tx) {
			// With trebep=1600, zpun = max(5, 3+3) = 6. The min list becomes "0-500-1000-1500"
			// (the repeated 500 is skipped), and the max list becomes "2000-2500-3000-9999".
			int zpun = Math.max(5, 3 + pun / 1000);
			int p = -1, z;
			for (int i = 1; i < zpun; i++)
				if ((z = limOrek(-i, pun, zpun)) > 0
						&& p != z) {
					smin += "-" + z;
					zmin++;
					p = z;
				}
			p = -1;
			for (int i = 1; i < 4; i++)
				if ((z = limOrek(i, pun, 0)) > 0
						&& z != p) {
					smax = z + "-" + smax;
					zmax++;
					p = z;
				}
		}
		// Keeps the earlier selection but clamps it to the last index of the new list.
		aMin.jarri(smin, Math.min(aMin.zein, zmin - 1), tx);
		aMax.jarri(smax, Math.min(aMax.zein, zmax - 1), tx);
		nolaNori();

	}

	// Rating limit for step x, in multiples of 500
	private static int limOrek(int x, int p, int t) {
		// For x > 0, p=1600, x=1 gives (3+3)*500 = 3000; values over 9999 give 0, which the caller
		// skips.
		if (x > 0) {
			int r = (p / 500 + 4 - x) * 500;
			return r <= 9999 ? r : 0;
		}
		// For x=-3, p=1600, t=6: 500*(6400/3000) = 500*2 = 1000, using integer division.
		return 500 * (((1 - x) * p) / (500 * t));
	}

	/**
	 * Reloads each option's value list for the selected player count and clears its selection with
	 * -1.
	 */
	void aldaZK() {
		if (kazal != null)
			for (int i = 0; i < kazal.opzioak.length; i++) {
				opz(kazal, i).jarri(kazal.opzioak[i].balioak(aZK.zein), -1, true);
			}
		buru.ekikus.aldaItems();
		nolaNori();
		aMuga.zeBizi(kazal != null, new boolean[] { kazal == null,
				kazal == null || !kazal.zorteDuen, kazal == null || kazal.zorteDuen,
				kazal == null || kazal.zorteDuen, });
	}

	/**
	 * Time choice i is live only for mode i/2+1, so choices 0–1 belong to mode 1, 2–3 to mode 2
	 * and 4–5 to mode 3. Live choices are filled from b; the guztiz value is shown as minutes once
	 * it reaches 60, e.g. 90 gives "1'".
	 */
	void aldaMuga(EBaldintza b) {
		if (b == null)
			b = bald();
		for (int i = 0; i < 6; i++) {
			boolean dbai = b != null && aMuga.zein == i / 2 + 1;
			aDenb[i].bizi = dbai;
			if (dbai)
				aDenb[i].auk(i == 5 ? b.gehituz + "\""
						: i == 0 || i == 2 ? b.txandaz + "\""
								: b.guztiz < 60 ? b.guztiz + "\"" : b.guztiz
										/ 60 + "'");
			else
				aDenb[i].kolore();
		}
	}

	/**
	 * Concatenates fields in a fixed order for the EBaldintza constructor: game name, player
	 * count, taxu flag, three time fields, the "kol" option, min, max, password or "-", and
	 * finally the joined option values.
	 */
	EBaldintza bald() {
		if (kazal == null)
			return null;
		ESailka sa = kazal.sa();
		int aa = -1;
		String op = "";
		for (int i = 0; i < kazal.opzioak.length; i++) {
			int v = opz(kazal, i).zein;
			// Math.max keeps an unselected chooser (-1) on its first value; the "kol" option is
			// stored as -1 when its index equals the selected player count.
			op += (i == 0 ? "" : "-") + Kit.split( kazal.opzioak[i].balioak( aZK.zein ), "-" )[ Math.max(0,v) ];
			if (kazal.opzioak[i].desk.startsWith("kol"))
				aa = v == kazal.zKide[aZK.zein] ? -1 : v;
		}
		int xmin = Kit.zb(aMin.balioa());
		int xmax = Kit.zb(aMax.balioa());
		// A rating limit of 0 is sent as -1.
		String r = kazal.izen
				+ KZubi.atal(kazal.zKide[aZK.zein])
				+
				KZubi.atal(tax && sa != null ? sa.taxu : false)
				+ sareDenb(true, new int[][] { { 1, 1 }, { 2, 3 }, { 3, 4 } })
				+ sareDenb(false, new int[][] { { 1, 0 }, { 2, 2 } })
				+ sareDenb(false, new int[][] { { 3, 5 } }) + KZubi.atal(aa)
				+ KZubi.atal(xmin == 0 ? -1 : xmin)
				+ KZubi.atal(xmax == 0 ? -1 : xmax)
				+ KZubi.atal(norbaiti == 1 && tSek.id.esan().length() > 0 ? tSek.id
						.esan() : "-");
		return new EBaldintza(buru, r + KZubi.atal(op));
	}

	/**
	 * Each pair maps a limit mode to a time choice; the last match wins, and "0" is used if none
	 * match. The quote marks are stripped, and with guztiz a seconds value gets a leading ".",
	 * e.g. 30" becomes ".30".
	 */
	String sareDenb(boolean guztiz, int[][] x) {
		String r = "0";
		for (int i = 0; i < x.length; i++)
			if (aMuga.zein == x[i][0])
				r = aDenb[x[i][1]].balioa();
		return KZubi.atal((guztiz && r.endsWith("\"") ? "." : "")
				+ KErab.kenduCh(r, "\"'"));
	}
}
