// Stand-in for the unavailable game server of Gameroom Classic: one client connection (ESare) and its lobby jobs.
package ludo.zerbitzari;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import ludo.protocolo.ClienteServidor;
import ludo.protocolo.Extremo;
import ludo.protocolo.KZubi;

/** Reads the client's frames ("u16 length, u8 op, payload") and answers them; the bez* are the client's calls. */
public class Bezero extends Thread implements Extremo, ClienteServidor {
	final Gunea g;
	final Zerbitzari z;
	final Socket s;
	final OutputStream os;
	final List<Bezero> ni = List.of(this);
	final Igorle ig = Igorle.ig;
	Erabiltzaile e;
	String izen = "";
	boolean itxita;
	/** Challenges received: challenger (tocayo) → conditions */
	final Map<String, String> eskeiniak = new HashMap<>();

	Bezero(Gunea gu, Socket so) throws IOException {
		g = gu; z = gu.z; s = so;
		s.setTcpNoDelay(true);
		os = s.getOutputStream();
		setDaemon(true);
	}

	void idatzi(byte[] by) {
		if (itxita) return;
		synchronized (os) {
			try { os.write(by); os.flush(); } catch (IOException ex) { itxita = true; }
		}
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (!itxita) {
				byte[] fr = new byte[in.readUnsignedShort()];
				in.readFully(fr);
				DataInputStream d = new DataInputStream(new ByteArrayInputStream(fr));
				int op = d.readUnsignedByte();
				synchronized (z.lock) {
					if (op == 98) { Zerbitzari.log(izen + " leaves: " + d.readUTF() + " " + d.readUTF()); break; }
					if (e == null && op != 100) continue;
					try { eragin(op, d); } catch (IOException ex) { Zerbitzari.log("bad frame " + op + " from " + izen); }
				}
			}
		} catch (IOException ex) {}
		synchronized (z.lock) { irten(); }
	}

	static String zip16(DataInputStream d) throws IOException {
		byte[] b = new byte[d.readShort()];
		d.readFully(b);
		return new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(b))).readUTF();
	}

	/** One frame → the bez* call it stands for (fields as ESare writes them) */
	void eragin(int op, DataInputStream d) throws IOException {
		switch (op) {
		case 100: bezInit(this, d.readUTF(), d.readUTF(), d.readUTF(), d.readUTF(), d.readUTF(), d.readUTF()); break;
		case 61: bezAbisu(this); break;
		case 101: break;
		case 2: bezFlag(this, d.readInt()); break;
		case 5: bezEsanLehia(this, d.readShort(), d.readUTF(), d.readBoolean()); break;
		case 41: bezEsanTopa(this, d.readUTF(), d.readUTF()); break;
		case 43: bezEsanBis(this, d.readUTF(), d.readUTF()); break;
		case 37: bezTopak(this); break;
		case 7: bezIreki(this, d.readUTF()); break;
		case 8: bezEskeini(this, d.readUTF(), d.readUTF()); break;
		case 10: bezErantzun(this, d.readUTF(), d.readUTF()); break;
		case 13: bezLehiara(this, d.readShort(), d.readByte()); break;
		case 92: bezGorraLeh(this, d.readShort(), d.readUTF(), d.readBoolean()); break;
		case 95: bezGorraTopa(this, d.readUTF(), d.readBoolean()); break;
		case 16: bezBegira(this, d.readShort()); break;
		case 14: bezLehiatik(this, d.readShort()); break;
		case 17: bezLehPrest(this, d.readShort(), d.readBoolean()); break;
		case 20: bezLehBizi(this, d.readShort(), d.readLong()); break;
		case 21: bezLehAkzio(this, d.readShort(), d.readByte(), d.readShort(), d.readLong(), d.readUTF(), d.readBoolean()); break;
		case 72: bezLehAsync(this, d.readShort(), d.readByte(), d.readByte(), d.readShort(), d.readUTF()); break;
		case 23: bezBukaLehia(this, d.readShort(), d.readUTF()); break;
		case 83: bezEaStop(this, d.readShort(), d.readByte()); break;
		case 27: bezEaBerd(this, d.readShort()); break;
		case 81: bezEaGaldu(this, d.readShort(), d.readByte()); break;
		case 31: bezBota(this, d.readShort(), d.readUTF()); break;
		case 34: bezNahiago(this, d.readUTF()); break;
		case 35: bezHarrEzab(this, d.readUTF()); break;
		case 36: bezHarrDat(this, d.readUTF(), d.readBoolean(), d.readBoolean()); break;
		case 39: bezKideTopa(this, d.readUTF(), d.readByte()); break;
		case 57: bezBisHuts(this, d.readUTF(), d.readUTF(), d.readBoolean()); break;
		case 45: bezEragin(this, d.readUTF()); break;
		case 51: bezAnula(this, d.readShort(), d.readUTF()); break;
		case 88: bezEkin(this, d.readShort(), d.readUTF()); break;
		case 85: bezStopEran(this, d.readShort(), d.readByte(), d.readUTF()); break;
		case 54: bezBerrizEran(this, d.readShort(), d.readBoolean()); break;
		case 48: bezBerriz(this, d.readShort()); break;
		case 65: bezBilatu(this, d.readShort(), d.readBoolean()); break;
		case 75: bezDena(this, d.readBoolean()); break;
		case 97: bezIrain(this, d.readUTF(), d.readUTF(), d.readUTF()); break;
		case 103: bezLagunik(this); break;
		case 105: bezKontsola(this, d.readUTF(), zip16(d)); break;
		case 107: bezAutoK(this, d.readShort(), d.readShort()); break;
		case 108: bezSortak(this, d.readUTF()); break;
		case 109: bezCtoPrest(this, d.readShort(), d.readShort(), d.readBoolean()); break;
		case 116: bezCtoPuskatu(this, d.readShort(), d.readShort()); break;
		case 118: bezTute(this, d.readShort(), d.readUTF()); break;
		case 120: bezCtoUtzi(this, d.readShort(), d.readShort()); break;
		case 122: bezSaveIkon(this, d.readInt()); break;
		case 123: bezNotifyOk(this); break;
		default: Zerbitzari.log("unknown op " + op + " from " + izen);
		}
	}

	void itxi() {
		itxita = true;
		try { s.close(); } catch (IOException ex) {}
	}

	/** The connection is gone: off the tables, rooms and lists */
	void irten() {
		itxi();
		if (e == null || !g.bezeroak.remove(this)) return;
		for (Mahai m : new ArrayList<>(g.mahaiak.values())) m.erori(this);
		for (Map.Entry<String, List<Bezero>> t : g.topak.entrySet())
			if (t.getValue().remove(this)) ig.zerbKideTopatik(t.getValue(), t.getKey(), izen);
		ig.zerbKanpora(g.bezeroak, izen);
		harrAbisu(false);
		for (Gunea gu : z.guneak) ig.zerbZInfo(gu.bezeroak, z.infoz());
		if (g.mak == 0) g.ctoBerritu();
		Zerbitzari.log(izen + " out of zone " + g.mak);
	}

	/** Tells who has me as friend/enemy whether I am in */
	void harrAbisu(boolean dago) {
		for (Gunea gu : z.guneak) for (Bezero o : gu.bezeroak)
			if (o.e.harr.containsKey(KZubi.tocayo(izen))) ig.zerbHarrDat(o.ni, izen, e.ikono, dago, dago);
	}

	static Bezero online(Zerbitzari z, String izen) {
		for (Gunea gu : z.guneak) { Bezero b = gu.bilatu(izen); if (b != null) return b; }
		return null;
	}

	/** Unpaid: the day's free seconds less those played today at games not free */
	void bidaliPlus() { ig.zerbPlus(ni, false, e.harpid, Math.min(32767, Math.max(0, z.debaldeSecs - (int) (e.jokatu(0) / 1000)))); }

	/** My config for player o */
	String konfig(Bezero o) { return e.konfig(e.lagunDu(o.izen)); }

	////////////////////////////// CONNECTION, LOBBY //////////////////////////////

	@Override
	public void bezInit(Extremo x, String s0, String s1, String s2, String s3, String s4, String s5) {
		Erabiltzaile u = z.erab.get(KZubi.tocayo(s0));
		if (u == null || u.gako == null || !u.gako.equals(s2)) {
			ig.zerbInit(ni, "porLogin", "");
			ig.moztu(ni, "login");
			itxi();
			return;
		}
		for (Gunea gu : z.guneak) for (Bezero o : new ArrayList<>(gu.bezeroak)) if (o.e == u) { ig.moztu(o.ni, "login"); o.irten(); }
		e = u; izen = u.izen;
		Zerbitzari.log(izen + " in zone " + g.mak + " (" + s1 + ", java " + s3 + s4 + ")");
		ig.zerbInit(ni, "BAI", e.neuKonfig());
		bidaliPlus();
		ig.zerbJokoDebalde(ni, z.libre);
		for (Erabiltzaile.Harr h : e.harr.values()) {
			Bezero o = online(z, h.izen);
			Erabiltzaile he = z.erab.get(KZubi.tocayo(h.izen));
			ig.zerbHarrInit(ni, h.lagun, h.izen, he == null ? 0 : he.ikono, o != null, h.bell);
		}
		g.bezeroak.add(this);
		for (Bezero o : g.bezeroak) {
			ig.zerbKide(ni, o.konfig(this), true);
			if (o != this) ig.zerbKide(o.ni, konfig(o), true);
		}
		for (Mahai m : g.mahaiak.values()) m.erakutsi(this);
		for (Mahai m : g.mahaiak.values()) m.itzuli(this);
		for (Gunea gu : z.guneak) ig.zerbZInfo(gu.bezeroak, z.infoz());
		harrAbisu(true);
		if (g.mak == 0) g.ctoBerritu();
	}

	@Override
	public void bezNotifyOk(Extremo x) { ig.zerbNotifyKop(ni, e.notify); e.notify = 0; }
	@Override
	public void bezAbisu(Extremo x) { Zerbitzari.log(izen + " hears nothing from us"); }

	@Override
	public void bezFlag(Extremo x, int z0) {
		e.kbaiez = z0;
		ig.zerbFlag(g.bezeroak, 0, izen, z0, true);
		for (Mahai m : g.mahaiak.values()) if (m.aulki(e) >= 0) ig.zerbFlag(g.bezeroak, m.l, izen, z0, false);
	}

	@Override
	public void bezNahiago(Extremo x, String s0) { e.nahiago = s0; }
	@Override
	public void bezBilatu(Extremo x, int z, boolean b) { e.bila = z; }
	@Override
	public void bezSortak(Extremo e0, String s0) { e.sortak = s0.trim(); }

	@Override
	public void bezSaveIkon(Extremo e0, int zk) {
		e.ikono = zk;
		for (Bezero o : g.bezeroak) ig.zerbKide(o.ni, konfig(o), true);
		harrAbisu(true);
	}

	@Override
	public void bezEragin(Extremo x, String s0) {
		String t = KZubi.tocayo(s0);
		if (s0.matches("\\d+")) { if (g.mahaiak.containsKey(Integer.parseInt(s0))) ig.zerbKlik(ni, s0); return; }
		if (t.length() == 0) return;
		for (Bezero o : g.bezeroak) if (KZubi.tocayo(o.izen).equals(t)) { ig.zerbKlik(ni, o.izen); return; }
		for (Bezero o : g.bezeroak) if (KZubi.tocayo(o.izen).startsWith(t)) { ig.zerbKlik(ni, o.izen); return; }
	}

	/** Who is in: alphabetical, or by the game each one plays */
	@Override
	public void bezDena(Extremo x, boolean alfa) {
		List<String> iz = new ArrayList<>();
		for (Bezero o : g.bezeroak) iz.add(o.izen);
		iz.sort(String.CASE_INSENSITIVE_ORDER);
		StringBuilder r = new StringBuilder();
		if (alfa) r.append(lerroa(iz));
		else {
			for (Jokoak.Azal a : z.jokoak.azalak) {
				List<String> j = new ArrayList<>();
				for (String n : iz) for (Mahai m : g.mahaiak.values()) if (m.azal == a && m.aulki(z.erab.get(KZubi.tocayo(n))) >= 0 && !j.contains(n)) j.add(n);
				if (!j.isEmpty()) { r.append("J,").append(a.izen).append('\n').append(lerroa(j)); iz.removeAll(j); }
			}
			if (!iz.isEmpty()) r.append("J,sinJugar\n").append(lerroa(iz));
		}
		ig.zerbDena(ni, r.toString());
	}

	static String lerroa(List<String> iz) {
		StringBuilder r = new StringBuilder();
		for (int i = 0; i < iz.size(); i += 6) {
			r.append("L,");
			for (int j = i; j < Math.min(iz.size(), i + 6); j++) r.append(',').append(iz.get(j));
			r.append('\n');
		}
		return r.toString();
	}

	@Override
	public void bezIrain(Extremo x, String s0, String s1, String s2) {
		Zerbitzari.log("ABUSE REPORT by " + izen + " against " + s0 + " (" + s1 + "):\n" + s2);
	}

	@Override
	public void bezKontsola(Extremo x, String s0, String s1) { Zerbitzari.log("client log of " + izen + " (" + s0 + "):\n" + s1); }
	@Override
	public void bezAutoK(Extremo x, int z0, int z1) {}

	////////////////////////////// CHAT //////////////////////////////

	@Override
	public void bezTopak(Extremo x) { ig.zerbTopak(ni, g.topaZerrenda()); }

	@Override
	public void bezKideTopa(Extremo x, String t, int modu) {
		List<Bezero> kideak = g.topak.get(t);
		if (kideak == null) return;
		if (modu == 0) {
			if (kideak.remove(this)) ig.zerbKideTopatik(kideak, t, izen);
			return;
		}
		if (kideak.contains(this)) return;
		ig.zerbTopak(ni, g.topaZerrenda());
		ig.zerbKideTopara(ni, t, izen, e.ikono, g.azalJok(e));
		for (Bezero o : kideak) ig.zerbKideTopara(ni, t, o.izen, o.e.ikono, g.azalJok(o.e));
		ig.zerbKideTopara(kideak, t, izen, e.ikono, g.azalJok(e));
		kideak.add(this);
	}

	@Override
	public void bezEsanTopa(Extremo x, String t, String m) {
		List<Bezero> kideak = g.topak.get(t);
		if (kideak == null || !kideak.contains(this)) return;
		for (Bezero o : kideak) if (!o.e.gorrak.contains(KZubi.tocayo(izen))) ig.zerbEsanTopa(false, o.ni, t, izen, m);
	}

	@Override
	public void bezGorraTopa(Extremo x, String s, boolean b) {
		if (b) e.gorrak.add(KZubi.tocayo(s)); else e.gorrak.remove(KZubi.tocayo(s));
	}

	@Override
	public void bezEsanBis(Extremo x, String nori, String m) {
		Bezero o = online(z, nori);
		if (o == null) { ig.zerbBisHuts(ni, nori, "chatElNoEsta", -1, false); return; }
		ig.zerbEsanBis(o.ni, izen, o.izen, m);
		ig.zerbEsanBis(ni, izen, o.izen, m);
	}

	@Override
	public void bezBisHuts(Extremo x, String s1, String s2, boolean b) {
		Bezero o = online(z, s1);
		if (o != null) ig.zerbBisHuts(o.ni, izen, s2, -1, b);
	}

	////////////////////////////// FRIENDS AND ENEMIES //////////////////////////////

	@Override
	public void bezHarrDat(Extremo x, String s1, boolean lagun, boolean bell) {
		Erabiltzaile he = z.erab.get(KZubi.tocayo(s1));
		if (he == null || he == e) { ig.zerbHarrEzab(ni, s1, "errorizen"); return; }
		Erabiltzaile.Harr zen = e.harr.get(KZubi.tocayo(s1));
		e.harr.put(KZubi.tocayo(s1), new Erabiltzaile.Harr(he.izen, lagun, bell));
		Bezero o = online(z, he.izen);
		ig.zerbHarrDat(ni, he.izen, he.ikono, o != null, false);
		if (lagun && (zen == null || !zen.lagun)) {
			if (o == null) he.notify++;
			else if (o.g == g) ig.zerbKide(o.ni, konfig(o), true);
		} else if (!lagun && zen != null && zen.lagun && o != null && o.g == g) ig.zerbKide(o.ni, konfig(o), true);
	}

	@Override
	public void bezHarrEzab(Extremo x, String s) {
		Erabiltzaile.Harr zen = e.harr.remove(KZubi.tocayo(s));
		Bezero o = online(z, s);
		if (zen != null && zen.lagun && o != null && o.g == g) ig.zerbKide(o.ni, konfig(o), true);
	}

	@Override
	public void bezLagunik(Extremo x) {
		String r = "";
		for (Erabiltzaile.Harr h : e.harr.values()) {
			Bezero o = online(z, h.izen);
			if (h.lagun && o != null) r += (r.length() == 0 ? "" : " ") + o.izen + " " + o.g.mak;
		}
		ig.zerbLagunik(ni, r);
	}

	////////////////////////////// TABLES //////////////////////////////

	Mahai mahai(int l) { return g.mahaiak.get(l); }

	@Override
	public void bezIreki(Extremo x, String s0) {
		if (g.mak == 0) { ig.zerbErantzun(ni, "cto.noabre"); return; }
		Mahai m = Mahai.berria(g, s0);
		if (m == null) { ig.zerbErantzun(ni, "ezinSartu"); return; }
		m.eseri(this, m.sortzaileAulki());
		ig.zerbErantzun(ni, "bai");
	}

	@Override
	public void bezEskeini(Extremo x, String s0, String s1) {
		Bezero o = g.bilatu(s0);
		Jokoak.Azal a = null;
		try { a = z.jokoak.azal(new Jokoak.Baldintza(s1).azal); } catch (Exception ex) {}
		if (o == null || o == this || a == null || g.mak == 0) { ig.zerbErantzun(ni, "ezinSartu"); return; }
		eskeiniak.remove(KZubi.tocayo(o.izen));
		o.eskeiniak.put(KZubi.tocayo(izen), s1);
		ig.zerbEskeini(o.ni, izen, s1, e.puntu[a.iAzal]);
	}

	@Override
	public void bezErantzun(Extremo x, String s0, String s1) {
		String bald = eskeiniak.remove(KZubi.tocayo(s0));
		Bezero o = g.bilatu(s0);
		boolean bai = s1.equals("bai");
		if (bald == null || o == null) { if (bai) ig.zerbErantzun(ni, "ezinSartu"); return; }
		if (!bai) { ig.zerbErantzun(o.ni, s1); return; }
		Mahai m = Mahai.berria(g, bald);
		int p = m.sortzaileAulki();
		m.eseri(o, p);
		m.eseri(this, p == 0 ? 1 : 0);
		ig.zerbErantzun(o.ni, "bai");
		ig.zerbErantzun(ni, "bai");
	}

	@Override
	public void bezLehiara(Extremo x, int z0, int z1) {
		Mahai m = mahai(z0);
		String ez = m == null ? "ezinSartu" : m.eseriEz(this, z1);
		if (ez != null) { ig.zerbErantzun(ni, ez); return; }
		m.eseri(this, z1 < 0 ? m.lehenHuts() : z1);
		ig.zerbErantzun(ni, "bai");
	}

	@Override
	public void bezLehiatik(Extremo x, int zl) { Mahai m = mahai(zl); if (m != null) m.utzi(this); }
	@Override
	public void bezBegira(Extremo x, int z0) { Mahai m = mahai(z0); if (m != null) m.begiratu(this); }
	@Override
	public void bezBota(Extremo x, int zl, String s1) { Mahai m = mahai(zl); if (m != null) m.bota(this, s1); }
	@Override
	public void bezLehPrest(Extremo x, int zl, boolean b) { Mahai m = mahai(zl); if (m != null) m.prest(this, b); }
	@Override
	public void bezLehBizi(Extremo x, int zl, long t) {}
	@Override
	public void bezLehAkzio(Extremo x, int z1, int z2, int z3, long lo, String s, boolean b) { Mahai m = mahai(z1); if (m != null) m.akzio(this, z2, z3, lo, s); }
	@Override
	public void bezLehAsync(Extremo x, int z1, int z2, int z3, int z4, String s) { Mahai m = mahai(z1); if (m != null) m.async(this, z2, z3, z4, s); }
	@Override
	public void bezBukaLehia(Extremo x, int zl, String s) { Mahai m = mahai(zl); if (m != null) m.buka(this, s); }
	@Override
	public void bezEsanLehia(Extremo x, int zl, String s, boolean b) { Mahai m = mahai(zl); if (m != null) m.esan(this, s, b); }
	@Override
	public void bezGorraLeh(Extremo x, int z0, String s1, boolean b) { Mahai m = mahai(z0); if (m != null) m.gorra(this, s1, b); }
	@Override
	public void bezEaStop(Extremo x, int z1, int z2) { Mahai m = mahai(z1); if (m != null) m.stop(this, z2); }
	@Override
	public void bezStopEran(Extremo x, int z0, int z1, String s1) { Mahai m = mahai(z0); if (m != null) m.stopEran(this, z1, s1); }
	@Override
	public void bezEkin(Extremo x, int z0, String s0) { Mahai m = mahai(z0); if (m != null) m.ekin(this, s0); }
	@Override
	public void bezAnula(Extremo x, int z0, String s0) { Mahai m = mahai(z0); if (m != null) m.anula(this, s0); }
	@Override
	public void bezEaBerd(Extremo x, int zl) { Mahai m = mahai(zl); if (m != null) m.berdin(this); }
	@Override
	public void bezEaGaldu(Extremo x, int z1, int z2) { Mahai m = mahai(z1); if (m != null) m.galdu(this, z2); }
	@Override
	public void bezBerriz(Extremo x, int z0) { Mahai m = mahai(z0); if (m != null) m.berriz(this, true); }
	@Override
	public void bezBerrizEran(Extremo x, int z0, boolean b) { Mahai m = mahai(z0); if (m != null) m.berriz(this, b); }
	@Override
	public void bezTute(Extremo x, int zl, String s) { Zerbitzari.log("table " + zl + " scores from " + izen + ": " + s); }

	////////////////////////////// TOURNAMENT //////////////////////////////

	@Override
	public void bezCtoPrest(Extremo e0, int z0, int z1, boolean b) {
		if (g.mak != 0 || z0 != g.ctoZbk || g.ctoUtzi.contains(e)) return;
		if (b) g.ctoPrest.add(e); else g.ctoPrest.remove(e);
		g.ctoBerritu();
	}

	@Override
	public void bezCtoPuskatu(Extremo e0, int z0, int z1) {
		if (g.mak != 0 || z0 != g.ctoZbk) return;
		Erabiltzaile bik = g.bikote.remove(e);
		if (bik != null) g.bikote.remove(bik);
		g.ctoBerritu();
	}

	@Override
	public void bezCtoUtzi(Extremo e0, int z0, int z1) {
		if (g.mak != 0 || z0 != g.ctoZbk) return;
		g.ctoUtzi.add(e);
		g.ctoPrest.remove(e);
		ig.zerbCtoInfo(ni, g.ctoZbk, g.ctoEdi, 0, "kendu");
		g.ctoBerritu();
	}
}
