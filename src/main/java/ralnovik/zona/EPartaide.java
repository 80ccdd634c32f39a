/*
 * One seat of a table, holding its member or placeholder name, status, position and gorra toggle
 * state. hasteko clears the per-game data, and berriz also empties seats in P_ALTX and drops the
 * placeholder name.
 */
package ralnovik.zona;

import java.awt.Image;

import ludo.beti.Ikono;
import ludo.protocolo.KZubi;

public class EPartaide {
	ELehia lehia;
	public EKide kide;
	long noizErori;
	boolean itzulita;
	boolean gorra;
	long klikg;
	public int posic;
	public int stat;
	public String bitxi;
	String izenaltxa;
	
	public EPartaide(ELehia l, int a) {
		lehia=l; posic=a; stat=KZubi.P_HUTS;
	}
	public String izen() {
		// Seats that are not live show their name in brackets.
		String k = kide!=null?kide.izen : izenaltxa!=null?izenaltxa : "  ?  ";
		boolean par=k!=null&&!KZubi.pBizi(stat);
		return (par?"[":"")+k+(par?"]":"");
	}
	public Image iIkon() {
		return kide!=null?kide.imgIkono():Ikono.ldtk[posic];
	}
	void hasteko() {
		noizErori=0;
		itzulita=false;
		bitxi=null;
	}
	void berriz() {
		if(stat==KZubi.P_ALTX) stat=KZubi.P_HUTS;
		izenaltxa=null;
		gorra=false;
		hasteko();
	}
}
