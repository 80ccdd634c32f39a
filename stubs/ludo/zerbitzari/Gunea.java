// Stand-in for the unavailable game server of Gameroom Classic: one zone (8071 zone 1, 8070 tournament zone).
package ludo.zerbitzari;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

/** A zone: its players, tables, chat rooms and (zone 0) the tournament. Everything runs under Zerbitzari.lock. */
public class Gunea {
	final Zerbitzari z;
	final int mak;
	ServerSocket ss;
	final List<Bezero> bezeroak = new ArrayList<>();
	final Map<Integer, Mahai> mahaiak = new TreeMap<>();
	final Map<String, List<Bezero>> topak = new LinkedHashMap<>();
	int azkenL;
	// tournament (zone 0): data lines, who is ready, who left, pairs
	final Map<String, String> cto = new LinkedHashMap<>();
	int ctoZbk, ctoEdi;
	final Set<Erabiltzaile> ctoPrest = new HashSet<>(), ctoUtzi = new HashSet<>();
	final Map<Erabiltzaile, Erabiltzaile> bikote = new LinkedHashMap<>();

	Gunea(Zerbitzari zb, int mk, int ataka) throws IOException {
		z = zb; mak = mk;
		topak.put("1", new ArrayList<>());
		topak.put("2", new ArrayList<>());
		if (mak == 0) irakurCto();
		ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), ataka));
		Thread t = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					new Bezero(this, s).start();
				} catch (IOException e) {}
			}
		}, "gunea" + mak);
		t.setDaemon(true);
		t.start();
	}

	Bezero bilatu(String izen) {
		for (Bezero b : bezeroak) if (KZubi.tocayoak(b.izen, izen)) return b;
		return null;
	}

	/** Games a player sits at, for the chat rooms: "skin,table,skin,table" */
	String azalJok(Erabiltzaile e) {
		String r = "";
		int n = 0;
		for (Mahai m : mahaiak.values()) if (m.aulki(e) >= 0 && n++ < 2) r += (r.length() == 0 ? "" : ",") + m.azal.izen + "," + m.l;
		return r;
	}

	void aldaAzalJok(Erabiltzaile e) {
		List<Bezero> x = new ArrayList<>();
		for (List<Bezero> lb : topak.values()) for (Bezero b : lb) if (!x.contains(b)) x.add(b);
		Igorle.ig.zerbAzalJok(x, e.izen, azalJok(e));
	}

	/** Room list "id[|title]#count#…" */
	String topaZerrenda() {
		String r = "";
		for (Map.Entry<String, List<Bezero>> t : topak.entrySet())
			r += (r.length() == 0 ? "" : "#") + t.getKey() + (t.getKey().startsWith("c") ? "|" + cto.get("nom") : "") + "#" + t.getValue().size();
		return r;
	}

	////////////////////////////// TOURNAMENT //////////////////////////////

	void irakurCto() throws IOException {
		for (String s : Files.readAllLines(Paths.get(Zerbitzari.TXAPELKETA), StandardCharsets.UTF_8)) {
			if (s.startsWith("#") || s.trim().length() == 0) continue;
			String[] ss = Kit.split(s);
			String bal = s.trim().substring(ss[0].length()).trim();
			if (ss[0].equals("zbk")) ctoZbk = Kit.zb(bal);
			else if (ss[0].equals("edizio")) ctoEdi = Kit.zb(bal);
			else if (ss[0].equals("bikote")) {
				Erabiltzaile a = z.erab.get(KZubi.tocayo(ss[1])), b = z.erab.get(KZubi.tocayo(ss[2]));
				bikote.put(a, b); bikote.put(b, a);
			} else cto.put(ss[0], bal);
		}
		topak.put("c" + ctoZbk, new ArrayList<>());
	}

	/** The tournament as player b sees it (CtoInfo keys, one "key\nvalue" pair per line) */
	String ctoInfo(Bezero b) {
		int tins = 0, tcone = 0, tprep = 0;
		for (Erabiltzaile e : z.erab.values()) if (!ctoUtzi.contains(e)) tins++;
		for (Bezero o : bezeroak) if (!ctoUtzi.contains(o.e)) tcone++;
		for (Erabiltzaile e : ctoPrest) if (!ctoUtzi.contains(e)) tprep++;
		StringBuilder r = new StringBuilder();
		for (Map.Entry<String, String> k : cto.entrySet()) r.append(k.getKey()).append('\n').append(k.getValue()).append('\n');
		Erabiltzaile bik = bikote.get(b.e);
		r.append("tins\n" + tins + "\ntcone\n" + tcone + "\ntprep\n" + tprep + "\nsit\n" + (ctoPrest.contains(b.e) ? "PREPARADO" : "CONECTADO"));
		r.append("\nbik\n" + (bik == null ? "" : bik.izen) + "\nsbik\n" + (bik == null ? 0 : z.guneak[1].bilatu(bik.izen) != null ? 1 : 2));
		return r.toString();
	}

	void ctoBerritu() {
		for (Bezero o : bezeroak) if (!ctoUtzi.contains(o.e)) Igorle.ig.zerbCtoInfo(List.of(o), ctoZbk, ctoEdi, 0, ctoInfo(o));
	}
}
