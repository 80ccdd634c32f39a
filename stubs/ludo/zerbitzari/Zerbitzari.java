// Stand-in for the unavailable game server and web site of Gameroom Classic: one program on loopback.
// HTTP: naiz2017 (sign-in), infoz (zone info) and the files under src/main/resources;
// game protocol (ESare) on 8071 (zone 1) and 8070 (tournament zone).
package ludo.zerbitzari;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

/**
 * The stand-in. Settings (system properties): zerbitzari.http (HTTP port, 8080), zerbitzari.log (a file that also gets
 * the log). Nobody is paid (3600 free seconds a day at games not free; free game: the first of the list): only
 * {@link #ordaindu} and {@link #egunean} (called by a test) change that.
 */
public class Zerbitzari {
	public static final String ERABILTZAILEAK = "stubs/ludo/zerbitzari/erabiltzaileak.txt", BALIABIDEAK = "src/main/resources",
			TXAPELKETA = "stubs/ludo/zerbitzari/txapelketa.txt";
	public static final int ATAKA_ZONA = 8071, ATAKA_TXAP = 8070;
	static Zerbitzari z;

	final Object lock = new Object();
	final Jokoak jokoak;
	final Map<String, Erabiltzaile> erab = new LinkedHashMap<>();
	int debaldeSecs = 3600;
	final String libre;
	final Gunea[] guneak = new Gunea[2];
	HttpServer http;
	PrintWriter flog;
	final Random rnd = new Random();

	public static void main(String[] a) throws Exception {
		hasi();
		log("stand-in ready: http " + z.http.getAddress().getPort() + ", zones " + ATAKA_ZONA + " and " + ATAKA_TXAP);
	}

	/** Starts the stand-in (once) and returns it. */
	public static synchronized Zerbitzari hasi() throws IOException {
		if (z == null) z = new Zerbitzari();
		return z;
	}

	Zerbitzari() throws IOException {
		jokoak = Jokoak.emanJokoak();
		libre = jokoak.azalak.get(0).izen;
		String fl = System.getProperty("zerbitzari.log");
		if (fl != null) flog = new PrintWriter(new FileWriter(fl, true), true);
		int n = 0;
		for (String s : Files.readAllLines(Paths.get(ERABILTZAILEAK), StandardCharsets.UTF_8)) {
			String[] ss = Kit.split(s);
			if (ss.length >= 2 && !s.startsWith("#")) erab.put(KZubi.tocayo(ss[0]), new Erabiltzaile(ss[0], ss[1], ++n, jokoak.azalak.size()));
		}
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("zerbitzari.http", 8080)), 0);
		http.createContext("/", this::http);
		http.start();
		z = this;
		guneak[0] = new Gunea(this, 1, ATAKA_ZONA);
		guneak[1] = new Gunea(this, 0, ATAKA_TXAP);
		Thread t = new Thread(() -> {
			while (true) {
				Kit.sleep(15000);
				synchronized (lock) { for (Gunea g : guneak) Igorle.ig.bizi(g.bezeroak); }
			}
		}, "bizi");
		t.setDaemon(true);
		t.start();
	}

	/** Test hook, the only way to make an account paid: ms of subscription left (0 = unpaid again). */
	public static void ordaindu(String izen, long ms) {
		synchronized (z.lock) {
			Erabiltzaile e = z.erab.get(KZubi.tocayo(izen));
			e.harpid = ms;
			for (Gunea g : z.guneak) for (Bezero b : g.bezeroak) if (b.e == e) b.bidaliPlus();
		}
	}

	/** Test hook: the daily free seconds, told to everybody */
	public static void egunean(int secs) {
		synchronized (z.lock) {
			z.debaldeSecs = secs;
			for (Gunea g : z.guneak) for (Bezero b : g.bezeroak) b.bidaliPlus();
		}
	}

	static void log(String s) {
		System.out.println("[zerbitzari] " + s);
		if (z != null && z.flog != null) z.flog.println(s);
	}

	////////////////////////////// HTTP //////////////////////////////

	void http(HttpExchange h) throws IOException {
		String path = h.getRequestURI().getPath().substring(1);
		Map<String, String> q = new LinkedHashMap<>();
		String rq = h.getRequestURI().getRawQuery();
		if (rq != null) for (String p : rq.split("&")) {
			int x = p.indexOf('=');
			if (x > 0) q.put(p.substring(0, x), URLDecoder.decode(p.substring(x + 1), "UTF-8"));
		}
		byte[] r;
		int kod = 200;
		String mota = "text/plain; charset=utf-8";
		if (path.equals("naiz2017")) r = naiz(q).getBytes(StandardCharsets.UTF_8);
		else if (path.equals("infoz")) r = infoz().getBytes(StandardCharsets.UTF_8);
		else {
			Path f = Paths.get(BALIABIDEAK).resolve(path).normalize();
			if (!path.contains("..") && f.startsWith(Paths.get(BALIABIDEAK)) && Files.isRegularFile(f)) {
				r = Files.readAllBytes(f);
				mota = path.endsWith(".gif") ? "image/gif" : path.endsWith(".png") ? "image/png" : mota;
			} else { r = "not found".getBytes(); kod = 404; }
		}
		h.getResponseHeaders().set("Content-Type", mota);
		h.sendResponseHeaders(kod, r.length);
		try (OutputStream os = h.getResponseBody()) { os.write(r); }
	}

	/** Sign-in servlet: izen + ph (md5) → ok …; other calls (remember-me probe, zone choice) → a short "ok" the client ignores */
	String naiz(Map<String, String> q) {
		String iz = q.get("izen");
		if (iz == null) return "ok";
		if (q.containsKey("zjar") && !q.get("zjar").equals("2")) return "errorzjar";
		synchronized (lock) {
			Erabiltzaile e = erab.get(KZubi.tocayo(iz));
			if (e == null) return "errorizen hizk=en";
			if (!e.ph5.equalsIgnoreCase(q.getOrDefault("ph", ""))) return "errorph hizk=en";
			e.gako = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
			log("sign-in " + e.izen);
			return "ok mak=1 hizk=en izen=" + e.izen + " zbk=" + e.zbk + " gako=" + e.gako;
		}
	}

	/** Zone info: active zone, players in zone 1, players in the tournament zone */
	String infoz() {
		synchronized (lock) { return "1 " + guneak[0].bezeroak.size() + " " + guneak[1].bezeroak.size(); }
	}
}
