// Stand-in for the unavailable game server of Gameroom Classic: one game table (seats, state, log, relay, negotiations).
package ludo.zerbitzari;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import ludo.model.base.GameLog;
import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

/** A table: conditions, seats (player, connection, state), the GameLog and its history, watchers, pending agreements. */
public class Mahai {
	final Gunea g;
	final int l;
	final Igorle ig = Igorle.ig;
	String bald;
	Jokoak.Baldintza bd;
	final Jokoak.Azal azal;
	final int zk;
	final Erabiltzaile[] jok;
	final Bezero[] bez;
	final int[] stat;
	final boolean[] zama, prest;
	/** When each seat's time at the running game began (0: not running for it) */
	final long[] noiz;
	final List<Bezero> begi = new ArrayList<>();
	final Set<String> botak = new HashSet<>();
	final Map<Bezero, Set<String>> gorrak = new HashMap<>();
	int atal = KZubi.L_BEGA;
	GameLog log;
	/** Agreement being asked: who said yes (stop, resume, annul, surrender) */
	Set<Bezero> stopBai, ekinBai, anulaBai, galduBai;

	Mahai(Gunea gu, int zb, String b) {
		g = gu; l = zb; bald = b;
		bd = new Jokoak.Baldintza(b);
		azal = g.z.jokoak.azal(bd.azal);
		zk = bd.zK;
		jok = new Erabiltzaile[zk]; bez = new Bezero[zk]; stat = new int[zk];
		zama = new boolean[zk]; prest = new boolean[zk];
		noiz = new long[zk];
		logBerria();
	}

	/** A new table shown to everybody in the zone; null if the conditions are no good */
	static Mahai berria(Gunea g, String b) {
		Mahai m;
		try {
			m = new Mahai(g, g.azkenL + 1, b);
			if (m.azal == null || m.zk < 1) return null;
		} catch (Exception e) { Zerbitzari.log("bad conditions " + b.replace('\t', ' ') + ": " + e); return null; }
		g.azkenL++;
		g.mahaiak.put(m.l, m);
		for (Bezero o : g.bezeroak) m.erakutsi(o);
		return m;
	}

	void logBerria() {
		Properties p = Jokoak.logProps(bald, g.z.rnd.nextLong());
		log = new GameLog(p);
	}

	int aulki(Erabiltzaile e) { for (int i = 0; i < zk; i++) if (e != null && jok[i] == e) return i; return -1; }
	int aulki(Bezero b) { for (int i = 0; i < zk; i++) if (bez[i] == b) return i; return -1; }
	int lehenHuts() { for (int i = 0; i < zk; i++) if (jok[i] == null) return i; return -1; }

	/** Seat of the one who opens: the chosen colour, or seat 0 (flipKol: colours alternate with the choice) */
	int sortzaileAulki() { return bd.aulkiAuk >= 0 && bd.aulkiAuk < zk && !azal.flipKol ? bd.aulkiAuk : 0; }

	/** Participants (still connected) and watchers */
	List<Bezero> mahaikoak() {
		List<Bezero> r = new ArrayList<>();
		for (Bezero b : bez) if (b != null) r.add(b);
		r.addAll(begi);
		return r;
	}

	List<Bezero> besteak(Bezero ez) {
		List<Bezero> r = new ArrayList<>();
		for (Bezero b : bez) if (b != null && b != ez) r.add(b);
		return r;
	}

	boolean jokoan() { return atal == KZubi.L_JOKO || atal == KZubi.L_ETEN || atal == KZubi.L_EROR; }

	/** The table as a newcomer to the lobby sees it */
	void erakutsi(Bezero o) {
		ig.zerbIreki(o.ni, l, bald, atal, null, 0, false);
		for (int i = 0; i < zk; i++) if (jok[i] != null) ig.zerbLehiara(o.ni, jok[i].konfig(jok[i].lagunDu(o.izen)), l, i, stat[i], null);
		for (Bezero b : begi) ig.zerbBegira(o.ni, l, b.izen, false);
	}

	void atal(int a) { atal = a; ig.zerbLehAtal(g.bezeroak, l, a); }
	void stat(int i, int s) { stat[i] = s; ig.zerbPartaideStat(g.bezeroak, l, i, s); }

	/** Why b may not sit at seat pos (null: he may) */
	String eseriEz(Bezero b, int pos) {
		if (atal != KZubi.L_BEGA || aulki(b.e) >= 0 || begi.contains(b)) return "ezinSartu";
		if (pos < 0) pos = lehenHuts();
		if (pos < 0 || pos >= zk || jok[pos] != null) return "ezinSartu";
		int p = b.e.puntu[azal.iAzal];
		if (bd.taxu && (!b.e.taxu(azal.iAzal) || p < bd.pMin || (bd.pMax >= 0 && p > bd.pMax))) return "partidaTaxuMugaEz";
		return null;
	}

	/** b sits at pos: everybody sees it, he gets the log (his table window) */
	void eseri(Bezero b, int pos) {
		jok[pos] = b.e; bez[pos] = b; stat[pos] = KZubi.P_ZAZA; zama[pos] = false;
		for (Bezero o : g.bezeroak) ig.zerbLehiara(o.ni, b.e.konfig(b.e.lagunDu(o.izen)), l, pos, KZubi.P_ZAZA, o == b ? log.compress() : null);
		g.aldaAzalJok(b.e);
		hasi();
	}

	/** Loaded (false) / ready (true) */
	void prest(Bezero b, boolean bai) {
		int i = aulki(b);
		if (i < 0) return;
		if (!bai) {
			zama[i] = true;
			if (stat[i] == KZubi.P_ZAZA) stat(i, KZubi.P_JOKO);
			hasi();
		} else if (atal == KZubi.L_PRZA) {
			prest[i] = true;
			for (int j = 0; j < zk; j++) if (!prest[j]) return;
			java.util.Arrays.fill(noiz, System.currentTimeMillis());
			atal(KZubi.L_JOKO);
		}
	}

	/** Seats full and every log loaded → the "ready?" question */
	void hasi() {
		if (atal != KZubi.L_BEGA && atal != KZubi.L_ZAZA) return;
		for (int i = 0; i < zk; i++) if (bez[i] == null) return;
		boolean denak = true;
		for (int i = 0; i < zk; i++) denak &= zama[i];
		if (!denak) { if (atal != KZubi.L_ZAZA) atal(KZubi.L_ZAZA); return; }
		for (int i = 0; i < zk; i++) prest[i] = false;
		atal(KZubi.L_PRZA);
	}

	/** b leaves the table (window closed) */
	void utzi(Bezero b) {
		if (begi.remove(b)) { ig.zerbBegiraEz(g.bezeroak, l, b.izen); hustu(); return; }
		int i = aulki(b);
		if (i < 0) return;
		if (jokoan()) amaitu(b, "END 2" + emaitzak(log.positions[i], 0, 1), true);
		jok[i] = null; bez[i] = null;
		stat(i, KZubi.P_HUTS);
		if (atal == KZubi.L_ZAZA || atal == KZubi.L_PRZA) {
			for (int j = 0; j < zk; j++) prest[j] = false;
			atal(KZubi.L_BEGA);
		}
		g.aldaAzalJok(b.e);
		hustu();
	}

	/** b's connection is gone */
	void erori(Bezero b) {
		if (begi.remove(b)) { ig.zerbBegiraEz(g.bezeroak, l, b.izen); hustu(); return; }
		int i = aulki(b);
		if (i < 0) return;
		if (atal != KZubi.L_JOKO && atal != KZubi.L_ETEN) { utzi(b); return; }
		bez[i] = null;
		kontatu(i);
		stat(i, KZubi.P_EROR);
		atal(KZubi.L_EROR);
		ig.zerbSurely(besteak(null), l, 1, 0, false);
		hustu();
	}

	/** b is back after a fall: the log with its history, then the game goes on when nobody is missing */
	void itzuli(Bezero b) {
		int i = aulki(b.e);
		if (i < 0 || bez[i] != null || atal != KZubi.L_EROR) return;
		bez[i] = b;
		noiz[i] = System.currentTimeMillis();
		ig.zerbLehLog(b.ni, l, log.compress());
		stat(i, KZubi.P_ITZU);
		stat(i, KZubi.P_JOKO);
		for (int j = 0; j < zk; j++) if (bez[j] == null) return;
		atal(KZubi.L_JOKO);
	}

	/** Nobody left: the table goes */
	void hustu() {
		for (Bezero b : bez) if (b != null) return;
		if (!begi.isEmpty()) return;
		g.mahaiak.remove(l);
		ig.zerbKanpora(g.bezeroak, "" + l);
	}

	/** " r0 r1 …" per game player: the team of player p gets a, the others b */
	String emaitzak(int p, int a, int b) {
		String r = "";
		for (int i = 0; i < zk; i++) r += " " + (talde(i) == talde(p) ? a : b);
		return r;
	}

	int talde(int p) { return "yes".equals(log.props.getProperty("teams")) ? p % 2 : p; }

	////////////////////////////// GAME //////////////////////////////

	void akzio(Bezero b, int p, int seq, long t, String cmd) {
		if (aulki(b) < 0 || !jokoan() || seq != log.length()) return;
		log.putCommand(cmd, p, t);
		List<Bezero> x = mahaikoak();
		x.remove(b);
		ig.zerbLehAkzio(x, l, p, seq, t, cmd);
		if (cmd.startsWith("END")) amaitu(null, cmd, false);
	}

	void async(Bezero b, int from, int to, int seq, String cmd) {
		if (aulki(b) < 0) return;
		List<Bezero> x = to < 0 || to >= zk ? besteak(b) : bez[to] == null ? List.of() : List.of(bez[to]);
		ig.zerbLehAsync(x, l, from, to, seq, cmd);
	}

	/** An END command from a participant: natural end (1) is every client's, the others are told to everybody */
	void buka(Bezero b, String comm) {
		if (aulki(b) < 0 || !jokoan()) return;
		amaitu(b, comm, Kit.zb(Kit.split(comm)[1]) != 1);
	}

	/** The game is over: forced ends go into the history and to the table; seats P_BUKA, table L_BUKA, ratings */
	void amaitu(Bezero nork, String comm, boolean behartu) {
		if (atal == KZubi.L_BUKA) return;
		if (behartu) {
			if (atal != KZubi.L_JOKO) atal(KZubi.L_JOKO); // a stopped game goes on so that the clients play the end
			log.putCommand(comm, -1, 0);
			ig.zerbBukaLehia(mahaikoak(), l, comm);
		}
		stopBai = ekinBai = anulaBai = galduBai = null;
		for (int i = 0; i < zk; i++) if (jok[i] != null) stat(i, KZubi.P_BUKA);
		atal(KZubi.L_BUKA);
		for (int i = 0; i < zk; i++) kontatu(i);
		if (bd.taxu) taxu(Kit.split(comm));
		Zerbitzari.log("table " + l + " (" + azal.izen + ") ends: " + comm);
	}

	/** Seat i's time at the running game goes to its player's day (games not free); he is told what is left */
	void kontatu(int i) {
		if (noiz[i] == 0 || g.z.libre.equals(azal.izen)) return;
		jok[i].jokatu(System.currentTimeMillis() - noiz[i]);
		noiz[i] = 0;
		if (bez[i] != null) bez[i].bidaliPlus();
	}

	/** Ratings: +16 to the winners, -16 to the losers */
	void taxu(String[] ss) {
		for (int i = 0; i < zk; i++) {
			int p = log.positions[i];
			if (jok[i] == null || ss.length < 2 + zk) continue;
			int r = Kit.zb(ss[2 + p]), old = jok[i].puntu[azal.iAzal];
			int nw = Math.max(0, Math.min(9999, old + (r == 1 ? 16 : r == 0 || r > 1 ? -16 : 0)));
			jok[i].puntu[azal.iAzal] = nw;
			if (bez[i] != null) ig.zerbTaxuAlda(bez[i].ni, l, azal.iAzal, old, nw);
		}
	}

	void esan(Bezero b, String s, boolean itz) {
		if (aulki(b) < 0 && !begi.contains(b)) return;
		for (Bezero o : mahaikoak()) {
			Set<String> gr = gorrak.get(o);
			if (gr == null || !gr.contains(KZubi.tocayo(b.izen))) ig.zerbEsanLehia(o.ni, l, b.izen, s, itz);
		}
	}

	void gorra(Bezero b, String k, boolean bai) {
		Set<String> gr = gorrak.computeIfAbsent(b, x -> new HashSet<>());
		if (bai) gr.add(KZubi.tocayo(k)); else gr.remove(KZubi.tocayo(k));
		ig.zerbGorraLeh(b.ni, l, k, bai);
	}

	void begiratu(Bezero b) {
		if ((!jokoan() && atal != KZubi.L_BUKA) || aulki(b) >= 0 || begi.contains(b) || botak.contains(KZubi.tocayo(b.izen))) {
			ig.zerbEsanLudo(b.ni, botak.contains(KZubi.tocayo(b.izen)) ? "botaZaituzte" : "ezinSartu", true);
			return;
		}
		begi.add(b);
		ig.zerbBegiraZuk(b.ni, l, log.compress());
		ig.zerbBegira(g.bezeroak, l, b.izen, false);
	}

	void bota(Bezero b, String k) {
		if (aulki(b) < 0) return;
		for (Bezero w : begi) if (KZubi.tocayoak(w.izen, k)) {
			begi.remove(w);
			botak.add(KZubi.tocayo(k));
			ig.zerbBota(w.ni, l, true, "botaZaituzte");
			ig.zerbBegiraEz(g.bezeroak, l, w.izen);
			return;
		}
	}

	////////////////////////////// AGREEMENTS //////////////////////////////

	/** Every connected participant said yes */
	boolean denakBai(Set<Bezero> bai) {
		for (Bezero b : bez) if (b != null && !bai.contains(b)) return false;
		return true;
	}

	void stop(Bezero b, int minu) {
		if (aulki(b) < 0 || atal != KZubi.L_JOKO) return;
		stopBai = new HashSet<>(List.of(b));
		ig.zerbEaStop(besteak(b), l, b.izen, minu);
	}

	void stopEran(Bezero b, int minu, String eran) {
		if (stopBai == null || aulki(b) < 0) return;
		if (!eran.equals("bai")) { stopBai = null; ig.zerbEaStop(besteak(null), l, "", minu); return; }
		stopBai.add(b);
		if (!denakBai(stopBai)) return;
		stopBai = null;
		atal(KZubi.L_ETEN);
		ig.zerbEtenInfo(mahaikoak(), l, minu * 60);
	}

	void ekin(Bezero b, String s) {
		if (aulki(b) < 0 || atal != KZubi.L_ETEN) return;
		if (s.equals("nik")) { ekinBai = new HashSet<>(List.of(b)); ig.zerbEkin(besteak(b), l, b.izen); return; }
		if (ekinBai == null) return;
		if (!s.equals("bai")) { ekinBai = null; ig.zerbEkin(besteak(null), l, ""); return; }
		ekinBai.add(b);
		if (!denakBai(ekinBai)) return;
		ekinBai = null;
		ig.zerbEkinBai(mahaikoak(), l, 3);
		atal(KZubi.L_JOKO);
	}

	void anula(Bezero b, String s) {
		if (aulki(b) < 0 || !jokoan()) return;
		if (s.equals("nik")) { anulaBai = new HashSet<>(List.of(b)); ig.zerbAnula(besteak(b), l, b.izen); return; }
		if (anulaBai == null) return;
		if (!s.equals("bai")) { anulaBai = null; ig.zerbAnula(besteak(null), l, ""); return; }
		anulaBai.add(b);
		if (denakBai(anulaBai)) amaitu(b, "END 4" + emaitzak(0, -2, -2), true);
	}

	void berdin(Bezero b) {
		if (aulki(b) >= 0 && jokoan()) ig.zerbEaBerd(besteak(b), b.izen, l);
	}

	/** Team surrender: 0 I propose, 1 I agree with my team */
	void galdu(Bezero b, int z) {
		int i = aulki(b);
		if (i < 0 || !jokoan()) return;
		int p = log.positions[i];
		List<Bezero> lagunak = new ArrayList<>();
		for (int j = 0; j < zk; j++) if (j != i && bez[j] != null && talde(log.positions[j]) == talde(p)) lagunak.add(bez[j]);
		if (z == 0) { galduBai = new HashSet<>(List.of(b)); ig.zerbEaGaldu(lagunak, l); }
		else if (galduBai != null && z == 1) galduBai.add(b);
		else return;
		for (Bezero o : lagunak) if (!galduBai.contains(o)) return;
		amaitu(b, "END 5" + emaitzak(p, 0, 1), true);
	}

	////////////////////////////// REMATCH //////////////////////////////

	/** Wants another game (b: yes/no); all yes → new log, seat colours alternate when the game says so */
	void berriz(Bezero b, boolean bai) {
		int i = aulki(b);
		if (i < 0 || atal != KZubi.L_BUKA) return;
		if (!bai) {
			for (int j = 0; j < zk; j++) if (stat[j] == KZubi.P_BERR) stat(j, KZubi.P_BUKA);
			return;
		}
		if (stat[i] != KZubi.P_BUKA) return;
		boolean lehena = true;
		for (int j = 0; j < zk; j++) lehena &= stat[j] != KZubi.P_BERR;
		stat(i, KZubi.P_BERR);
		if (lehena) {
			if (zk == 2) ig.zerbBerrizGalde(besteak(b), l);
			else ig.zerbBerrizKide(besteak(b), l, b.izen);
		}
		for (int j = 0; j < zk; j++) if (bez[j] == null || stat[j] != KZubi.P_BERR) return;
		if (bd.aulkiAuk >= 0 && azal.flipKol) { bald = bd.aulki((bd.aulkiAuk + 1) % 2); bd = new Jokoak.Baldintza(bald); }
		logBerria();
		atal(KZubi.L_ZAZA);
		String pun = "";
		for (int j = 0; j < zk; j++) { pun += String.format("%04d", jok[j].puntu[azal.iAzal]); zama[j] = prest[j] = false; stat(j, KZubi.P_ZAZA); }
		ig.zerbBerrizLehia(mahaikoak(), l, bd.aulkiAuk, log.compress(), pun);
	}
}
