/*
 * Loads a phrase table for one language from a text resource named after the language code, with
 * one tab-separated key and phrase per line, and looks phrases up by key. que wraps a phrase in ?
 * or !, adding the inverted opening mark when the language is "es".
 */
package ralnovik.bakar;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import ludo.beti.KErab;

public class Hizkuntz {
	Map<String, String> esaldiak;
	public String izen;

	public Hizkuntz(String izen) {
		this.izen = izen;
		esaldiak = hiztegi(KErab.sUrl("img/nojar/" + izen + "hiz.txt", true,
				true));
	}

	public String hi(String s) {
		return hi(true, s);
	}

	/**
	 * A null s or a missing key gives null before KErab.may is applied.
	 */
	public String hi(boolean may, String s) {
		String r = null;
		if (s != null)
			r = esaldiak.get(s);
		return may ? KErab.may(r) : r;
	}

	public String que(String s, boolean q) {
		return (izen.equals("es") ? (q ? "¿" : "¡") : "") + hi(s)
				+ (q ? "?" : "!");
	}

	/**
	 * Lines with fewer than two tab-separated fields are skipped, fields after the second are
	 * ignored, and a repeated key keeps its last phrase.
	 */
	private static Map<String, String> hiztegi(String s) {
		Map<String, String> r = new HashMap<String, String>();
		if (s != null) {
			StringTokenizer erdk = new StringTokenizer(s, "\n");
			while (erdk.hasMoreTokens()) {
				StringTokenizer itok = new StringTokenizer(erdk.nextToken(),
						"\t");
				if (itok.countTokens() > 1)
					r.put(itok.nextToken(), itok.nextToken());
			}
			return r;
		}
		return r;
	}

}
