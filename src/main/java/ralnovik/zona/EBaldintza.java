/*
 * Holds the table conditions for a skin: player count, the taxu flag, time limits in seconds, seat
 * choice, a point range, sek, and the option values joined with dashes. The text form is a list of
 * fields joined with KZubi.atal and split on "\tb". The positional constructor builds that text
 * and then parses it.
 */
package ralnovik.zona;

import ludo.beti.KErab;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

public class EBaldintza {
	public EAzal azal;
	public int zK;
	public boolean taxu;
	public int aulkiAuk, pMin, pMax, txandaz, guztiz, gehituz;
	public String opz, sek;

	public static String[] sdenb = { "mugaTurno", "mugaAdicAzar", "mugaTurno", "mugaAdicNoAzar", "mugaTotal",
			"mugaAdicTurno" };
	Buru bb;

	EBaldintza(Buru b, String a, int zk, boolean ta, int gz, int tx, int ge, int aa, int pmin, int pmax, String ph,
			String op) {
		this(b, a + KZubi.atal(zk) + KZubi.atal(ta) + KZubi.atal(gz) + KZubi.atal(tx) + KZubi.atal(ge)
				+ KZubi.atal(aa) + KZubi.atal(pmin) + KZubi.atal(pmax) + KZubi.atal(ph) + KZubi.atal(op));

	}

	public EBaldintza(Buru b, String s) {
		bb = b;
		String[] ss = Kit.split(s, "\tb");
		azal = bb.zeinAzal(ss[0]);
		zK = Kit.zb(ss[1]);
		taxu = KZubi.baiAlaEz(ss[2]);
		// A value that starts with "." is in seconds, and any other value is in minutes. So ".45"
		// gives 45 and "3" gives 180.
		guztiz = (ss[3].startsWith(".") ? Kit.zb(ss[3], 1) : Kit.zb(ss[3]) * 60);
		txandaz = Kit.zb(ss[4]);
		gehituz = Kit.zb(ss[5]);
		aulkiAuk = Kit.zb(ss[6]);
		pMin = Kit.zb(ss[7]);
		pMax = Kit.zb(ss[8]);
		sek = ss[9];
		// The option field may be missing, and then opz becomes empty.
		opz = (ss.length < 11 ? "" : ss[10]);
	}

	public String toString() {
		// guztiz above 60 is written as whole minutes and anything else as "." plus seconds, so 90
		// is written as "1". When taxu is off, the point range is written as 0 and 9999.
		return azal.izen + KZubi.atal(zK) + KZubi.atal(taxu)
				+ KZubi.atal(guztiz > 60 ? "" + guztiz / 60 : "." + guztiz) + KZubi.atal(txandaz) + KZubi.atal(gehituz)
				+ KZubi.atal(aulkiAuk) + KZubi.atal(taxu ? pMin : 0) + KZubi.atal(taxu ? pMax : 9999)
				+ KZubi.atal(sek) + KZubi.atal(opz);
	}

	public String idatziOp(boolean iz, boolean mu) {
		String r = iz ? KErab.hi(azal.izen) : "";
		String[] opzs = Kit.split(opz, "-");
		for (int i = 0; i < opzs.length; i++) {
			String de = KErab.hi(false, azal.opzioak[i].desk);
			// A numeric value shows as "value label", or as nothing when it is 0. A value that
			// starts with a digit and has no "(" shows as it is. "yes" shows the label, while "no"
			// and colour options show nothing. Any other value is translated.
			String s = KErab.zenbakiDen(opzs[i]) ? (Kit.zb(opzs[i]) == 0 ? "" : opzs[i] + " " + de)
					: Character.isDigit(opzs[i].charAt(0)) && opzs[i].indexOf("(") < 0 ? opzs[i] : opzs[i]
							.equals("yes") ? de : opzs[i].equals("no") || azal.opzioak[i].desk.startsWith("kol") ? ""
							: KErab.hi(false, opzs[i]);
			r += (r.length() == 0 || s.length() == 0 ? "" : ", ") + s;
		}
		if (mu && guztiz + txandaz + gehituz > 0) {
			r += (r.length() == 0 ? "" : ", ") + sMu(false);
		}
		return r;
	}

	public String sMu(boolean tip) {
		return sMu(txandaz, guztiz, gehituz, tip);
	}

	String sMu(int tx, int gz, int ge, boolean tip) {
		String r = "";
		if (tx > 0) {
			r = tx + "\"" + (tip ? (" " + KErab.hi("mugaTurno").toLowerCase()) : "");
		}
		if (gz > 0) {
			// Below 60 seconds the time prints with ", and above that in whole minutes with '. For
			// example, sMu(10,120,5,false) gives 10"+2'+5".
			r += (r.length() == 0 ? "" : (tip ? (" " + KErab.hi("Y").toLowerCase() + " ") : "+"))
					+ (gz < 60 ? gz + "\"" : (gz / 60) + "'")
					+ (tip ? (" " + KErab.hi(tx == 0 ? "mugaPorTotal" : "mugaAdicAzar").toLowerCase()) : "");
		}
		if (ge > 0) {
			r += (tip ? (" " + KErab.hi("Y").toLowerCase() + " ") : "+") + ge + "\""
					+ (tip ? (" " + KErab.hi("mugaAdicTurno").toLowerCase()) : "");
		}
		return r;
	}

	public boolean taldeka() {
		if (EAzal.taldeka.indexOf(azal.izen) > -1) {
			return true;
		}
		for (int i = 0; i < azal.opzioak.length; i++) {
			if (azal.opzioak[i].desk.equals("teams")) {
				return (opzioa(i).equals("yes"));
			}
		}
		// These listed skins count as team games only when there are more than two players.
		if (zK > 2 && ".trua.truc.scop.muso.musc.psd.".indexOf(azal.izen) > -1) {
			return true;
		}
		return false;
	}

	public boolean phOk(String s) {
		return sek.equals(KErab.smotz(s.toLowerCase(), 8));
	}

	public String opzioa(int x) {
		return Kit.split(opz, "-")[x];
	}

	public boolean motzegi() {
		// guztiz counts at one twentieth. With txandaz 3, gehituz 0 and guztiz 60 the sum is 6,
		// which is too short when denboraMin is 7.
		if (txandaz + gehituz + guztiz / 20d < azal.denboraMin()) {
			return true;
		} else {
			return false;
		}
	}

	public double zeinAzkar() {
		// A sum of 5 or less gives 1, and a sum of 20 gives 0.5. A zero sum divides to infinity,
		// which is capped at 1.
		return Math.min(1, Math.sqrt(5 / (txandaz + gehituz + guztiz / 20d)));
	}
}
