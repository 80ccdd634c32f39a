package ralnovik.bakar;

import java.util.HashMap;
import java.util.Map;

import ludo.beti.KErab;
import ludo.model.base.Kit;

public class DefineBaraja {
	public String clave;
	public boolean comodines;
	public boolean JQK;
	public boolean ochosYnueves;
	public String txtCopy;
	/**
	 * Filled only by setJuegos; HashMap iteration order is unspecified, so the order of pairs in
	 * strJuegos output can vary.
	 */
	public static HashMap<String, DefineBaraja> barajasJuegos = new HashMap();
	public String fuente;
	
	DefineBaraja(String clave, boolean com, boolean oyn, boolean jqk, String txtCopy, String fuente) {
		this.clave = clave;
		this.comodines = com;
		this.ochosYnueves = oyn;
		this.JQK = jqk;
		this.txtCopy = txtCopy;
		this.fuente = fuente;
	}
	
	public static DefineBaraja[] barajas = new DefineBaraja[] {new DefineBaraja("ludo", true, true, true, null, null), 
		new DefineBaraja("kuku", false, false, false, "© Kukuxumusu", "Verdana"),
		new DefineBaraja("comcat", true, true, false, "Comas Grupo Cartamundi", def()),
	    new DefineBaraja("cadiz", true, true, false, "Comas Grupo Cartamundi", def()) };
	
	/**
	 * Font family taken from KErab.ffami(10, false), used by the comcat and cadiz decks; it is
	 * evaluated once, when the class initialises the barajas array.
	 */
	private static String def() {
		return KErab.ffami(10, false).getFamily();
	}
	
	public static String strJuegos() {
		String ret = "";
		for(Map.Entry<String, DefineBaraja> entry : barajasJuegos.entrySet()) {
			if (entry.getKey().length() > 0)
				ret += (ret.length() == 0 ? "" : " ") + entry.getKey() + "=" + entry.getValue().clave;
		}
		return ret;
	}
	/**
	 * Clears the map first, so it holds only the pairs from the latest string. A pair whose key
	 * matches no deck is dropped, and a game name repeated later replaces the earlier entry.
	 */
	public static void setJuegos(String str) {
		barajasJuegos.clear();
		for(String spar : Kit.split(str)) {
			String[] ss = Kit.split(spar, "=");
			for(DefineBaraja db : barajas)
				if (db.clave.equals(ss[1])) {
					barajasJuegos.put(ss[0], db );
				}
		}
	}

}
