// Stand-in for the unavailable game server / web site of Gameroom Classic: what it keeps of a registered player.
package ludo.zerbitzari;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

import ludo.protocolo.KZubi;

/** A player of the users file and the config the server keeps for him (flags, icon, ratings, preferences, relations). */
public class Erabiltzaile {
	public final String izen, ph5;
	final int zbk;
	String gako;
	int kbaiez = (1 << KZubi.F_VETU) | (1 << KZubi.F_VEOF) | (1 << KZubi.F_UTVE) | (1 << KZubi.F_UTHA) | (1 << KZubi.F_UTCH)
			| (1 << KZubi.F_UTOF);
	int ikono, bila, notify;
	String nahiago, sortak = "";
	int[] puntu;
	long harpid;
	/** ms at running tables of games not free, on day eguna */
	long jokatuMs;
	java.time.LocalDate eguna;
	/** Relations by tocayo: friend/enemy and bell */
	final Map<String, Harr> harr = new LinkedHashMap<>();
	/** Players whose chat-room lines he does not want */
	final Set<String> gorrak = new HashSet<>();

	static class Harr {
		String izen; boolean lagun, bell;
		Harr(String i, boolean l, boolean b) { izen = i; lagun = l; bell = b; }
	}

	Erabiltzaile(String iz, String ph, int zb, int nAzal) {
		izen = iz; ph5 = ph; zbk = zb;
		puntu = new int[nAzal];
		StringBuilder na = new StringBuilder();
		for (int i = 0; i < nAzal; i++) { puntu[i] = 1500; na.append('2'); }
		nahiago = na.toString();
	}

	boolean taxu(int iAzal) { return iAzal < nahiago.length() && (nahiago.charAt(iAzal) - '0') >= 2; }

	/** Ratings block: per skin 'A'+i and four digits */
	String sailkak() {
		StringBuilder r = new StringBuilder();
		for (int i = 0; i < puntu.length; i++) r.append((char) ('A' + i)).append(String.format("%04d", Math.max(0, Math.min(9999, puntu[i]))));
		return r.toString();
	}

	/** Config string for others (zerbKide, zerbLehiara); la: he has me as friend */
	String konfig(boolean la) {
		return "iz\tc" + izen + "\tbbe\tc" + kbaiez + "\tbik\tc" + ikono + "\tb" + sailkak() + (la ? "\tbla\tc1" : "");
	}

	/** His own config (zerbInit) */
	String neuKonfig() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		return konfig(false) + "\tbna\tc" + nahiago + "\tbbi\tc" + bila + "\tbhi\tcen" + (sortak.length() > 0 ? "\tbso\tc" + sortak : "")
				+ "\tbdt\tc" + c.get(1) + " " + c.get(2) + " " + c.get(5) + " " + c.get(11) + " " + c.get(12) + " " + c.get(13);
	}

	/** ms more at a running table of a game not free; today's ms so far */
	long jokatu(long ms) {
		if (!java.time.LocalDate.now().equals(eguna)) { eguna = java.time.LocalDate.now(); jokatuMs = 0; }
		return jokatuMs += ms;
	}

	boolean lagunDu(String k) { Harr h = harr.get(KZubi.tocayo(k)); return h != null && h.lagun; }
}
