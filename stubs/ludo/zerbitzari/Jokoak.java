// Stand-in for the unavailable game server / web site of Gameroom Classic: the list of games
// (src/main/resources/azalak20.txt + stubs/ludo/zerbitzari/jokoak.txt) and the GameLog properties of a table.
package ludo.zerbitzari;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import ludo.model.base.Kit;
import ludo.protocolo.KZubi;

/** Games ("azalak") of the stand-in: one per line of azalak20.txt, same order as jokoak.txt. */
public class Jokoak {
	public static final String AZALAK = "src/main/resources/azalak20.txt", JOKOAK = "stubs/ludo/zerbitzari/jokoak.txt";
	static final String TALDEKA = ".tute.gino.buti.cuat.domp.pare.suec.", TALDEKA2 = ".trua.truc.scop.muso.musc.psd.";

	/** One game: skin line + model/view/fixed properties. */
	public static class Azal {
		public String izen, model, view;
		public int iAzal;
		public boolean flipKol;
		String[] desk, prop;
		Properties finko = new Properties();
	}

	static Jokoak lehena;
	public final List<Azal> azalak = new ArrayList<>();

	/** The list read from the working directory (the repo root). */
	public static synchronized Jokoak emanJokoak() {
		if (lehena == null) lehena = new Jokoak(AZALAK, JOKOAK);
		return lehena;
	}

	public Jokoak(String fazal, String fjoko) {
		try {
			List<String> la = new ArrayList<>(), lj = new ArrayList<>();
			for (String s : Files.readAllLines(Paths.get(fazal), StandardCharsets.UTF_8)) if (s.trim().length() > 0) la.add(s.trim());
			for (String s : Files.readAllLines(Paths.get(fjoko), StandardCharsets.UTF_8)) if (s.trim().length() > 0 && !s.startsWith("#")) lj.add(s.trim());
			for (int i = 0; i < la.size(); i++) {
				String[] ss = Kit.split(la.get(i)), sj = i < lj.size() ? Kit.split(lj.get(i)) : new String[0];
				Azal a = new Azal();
				a.izen = ss[0]; a.iAzal = i; a.flipKol = ss[5].equals("bai");
				int n = (ss.length - 6) / 5;
				a.desk = new String[n]; a.prop = new String[n];
				for (int j = 0; j < n; j++) { a.desk[j] = ss[6 + j * 5]; a.prop[j] = ss[9 + j * 5]; }
				if (sj.length >= 3 && sj[0].equals(a.izen)) {
					a.model = sj[1]; a.view = sj[2];
					for (int j = 3; j < sj.length; j++) {
						int x = sj[j].indexOf('=');
						if (x > 0) a.finko.put(sj[j].substring(0, x), sj[j].substring(x + 1));
					}
				} else System.err.println("jokoak.txt: no line for " + a.izen + " (" + (i + 2) + ")");
				azalak.add(a);
			}
		} catch (Exception e) { throw new RuntimeException("game list: " + e, e); }
	}

	public Azal azal(String izen) {
		String iz = Kit.split(izen, ".")[0];
		for (Azal a : azalak) if (a.izen.equals(iz)) return a;
		return null;
	}

	/** Team game? (as EBaldintza.taldeka) */
	static boolean taldeka(Azal a, int zk, String[] opz) {
		if (TALDEKA.indexOf("." + a.izen + ".") >= 0) return true;
		for (int i = 0; i < a.desk.length; i++) if (a.desk[i].equals("teams")) return i < opz.length && opz[i].equals("yes");
		return zk > 2 && TALDEKA2.indexOf("." + a.izen + ".") >= 0;
	}

	/** GameLog properties of a table of the default list: conditions string (EBaldintza, fields joined by "\tb") and seed. */
	public static Properties logProps(String baldintza, long seed) {
		Baldintza b = new Baldintza(baldintza);
		Azal a = emanJokoak().azal(b.azal);
		Properties p = new Properties();
		p.putAll(a.finko);
		String[] opz = Kit.split(b.opz, "-");
		for (int i = 0; i < a.prop.length && i < opz.length; i++) {
			if (a.prop[i].equals("-")) continue;
			String v = opz[i];
			if (v.matches("\\d+x\\d+")) v = v.substring(0, v.indexOf('x'));
			if (v.matches("\\d+\\+\\d+")) { p.put("mirror", "yes"); v = v.substring(0, v.indexOf('+')); }
			p.put(a.prop[i], v);
		}
		p.put("class", a.model);
		p.put("jview", a.view);
		p.put("players", "" + b.zK);
		p.put("seed", "" + seed);
		if (b.guztiz > 0) p.put("startTime", "" + b.guztiz);
		if (b.gehituz > 0) p.put("addTime", "" + b.gehituz);
		if (b.txandaz > 0) p.put("turnTime", "" + b.txandaz);
		boolean tald = taldeka(a, b.zK, opz);
		if (tald) p.put("teams", "yes");
		// seat chosen: seat i plays colour i (flipKol: colours alternate with the choice)
		if (b.aulkiAuk >= 0) p.put("mix", a.flipKol && b.aulkiAuk % 2 == 1 ? "flip" : "no");
		else p.put("mix", "yes");
		return p;
	}

	/** The conditions string of a table (EBaldintza). */
	public static class Baldintza {
		public String azal, opz, testu;
		public int zK, guztiz, txandaz, gehituz, aulkiAuk, pMin, pMax;
		public boolean taxu;

		public Baldintza(String s) {
			testu = s;
			String[] ss = Kit.split(s, "\tb");
			azal = Kit.split(ss[0], ".")[0];
			zK = Kit.zb(ss[1]);
			taxu = KZubi.baiAlaEz(ss[2]);
			guztiz = ss[3].startsWith(".") ? Kit.zb(ss[3].substring(1)) : Kit.zb(ss[3]) * 60;
			txandaz = Kit.zb(ss[4]);
			gehituz = Kit.zb(ss[5]);
			aulkiAuk = Kit.zb(ss[6]);
			pMin = Kit.zb(ss[7]);
			pMax = Kit.zb(ss[8]);
			opz = ss.length < 11 ? "" : ss[10];
		}

		/** The string with another seat choice */
		String aulki(int aa) {
			String[] ss = Kit.split(testu, "\tb");
			ss[6] = "" + aa;
			String r = ss[0];
			for (int i = 1; i < ss.length; i++) r += KZubi.atal(ss[i]);
			return r;
		}
	}
}
