/*
 * Holds one game skin: its name, the allowed player counts, its options, the index of its colour
 * option and the last EBaldintza chosen for it. sa links the skin to the user's ESailka through
 * iAzal. taxutu flips the taxu flag in both the ESailka and the last EBaldintza, then calls
 * obser(null).
 */
package ralnovik.zona;

import java.util.StringTokenizer;

import ludo.beti.KErab;
import ludo.model.base.Kit;

public class EAzal extends KObser {
	public Buru bb;
	public String izen, afin;

	public int iAzal;
	public int freq;
	public String c_view;
	static String taldeka = ".tute.gino.buti.cuat.domp.pare.suec.";
	private static String[] tminJok = { ".txin.remi.texa.", ".ment.back.epam.tabl.sym.barr." };
	private static int[] tminSeg = { 7, 8 };
	public int opzKol;
	public Opzio[] opzioak;
	public boolean zorteDuen, flipKol;
	public int[] zKide;
	public EBaldintza azkenBal;
	public boolean libre;

	public static final String[] sDenb = { "5\"-7\"-10\"-15\"-20\"-30\"", "0\"-15\"-30\"-1'-2'-3'",
			"5\"-10\"-15\"-20\"-30\"", "1'-2'-3'-5'-10'-20'", "1'-3'-5'-10'-20'-30'", "2\"-5\"-10\"-15\"-20\"" };
	public static int[] ddef = { 1, 3, 1, 3, 1, 2 };

	EAzal(Buru b, String iz, String af, String fr, String zk, boolean zd, boolean fk, Opzio[] op) {
		bb = b;
		izen = iz;
		afin = af;
		freq = Kit.zb(fr);
		// A zk such as "2-4" gives zKide {2,4}. hasiBal takes zKide[0] as the default player
		// count.
		StringTokenizer stz = new StringTokenizer(zk, "-");
		zKide = new int[stz.countTokens()];
		for (int i = 0; i < zKide.length; i++) {
			zKide[i] = Kit.zb(stz);
		}
		zorteDuen = zd;
		opzioak = op;
		flipKol = fk;
		opzKol = -1;
		// opzKol ends at the last option whose desk starts with "kol", or stays -1 when no option
		// does.
		for (int i = 0; i < opzioak.length; i++) {
			if (opzioak[i].desk.startsWith("kol")) {
				opzKol = i;
			}
		}
	}

	void hasiBal() {
		String df = "";
		for (int i = 0; i < opzioak.length; i++) {
			df += (i == 0 ? "" : "-") + opzioak[i].def;
		}
		azkenBal = new EBaldintza(bb, izen, zKide[0], true, zorteDuen ? 1 : 3, zorteDuen ? 10 : 0, zorteDuen ? 0
				: 10, -1, 0, 9999, "-", df);
	}

	int zKpos(int z) {
		for (int i = 0; i < zKide.length; i++) {
			if (zKide[i] == z) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Matches izen as a substring of each dotted list, so "remi" gives 7 and an unlisted name
	 * gives 0.
	 */
	int denboraMin() {
		for (int i = 0; i < tminJok.length; i++) {
			if (tminJok[i].indexOf(izen) > -1) {
				return tminSeg[i];
			}
		}
		return 0;
	}

	public void taxutu() {
		sa().taxu = !sa().taxu;
		azkenBal.taxu = sa().taxu;
		bb.neu.noizNahiago = KErab.ordu();
		bb.ekikus.taxutua(this);
		obser(null);
	}

	public ESailka sa() {
		// Returns null instead of throwing when neu, sailkak or the index iAzal cannot be used.
		try {
			return bb.neu.sailkak[iAzal];
		} catch (Exception e) {
			return null;
		}
	}
}
