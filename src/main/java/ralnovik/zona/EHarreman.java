/*
 * Holds one contact record. zikin is true only when noizAk is positive and KErab.ordu has passed
 * it by more than 30000, so a noizAk of 1000 needs ordu above 31000.
 */
package ralnovik.zona;

import ludo.beti.KErab;

public class EHarreman extends KObser {
	public String izen;
	public boolean lagun, dagoen, bell;
	public long noizAk;
	public String sAkats;
	public int ikono;
	public String zona;
	Buru bb;

	public EHarreman(Buru b, boolean lagunak, String izena, int ikonoa, boolean dago, boolean bel) {
		bb = b;
		lagun = lagunak;
		izen = izena;
		ikono = ikonoa;
		dagoen = dago;
		bell = bel;
	}

	public boolean zikin() {
		if (noizAk > 0 && KErab.ordu() > 30000 + noizAk) {
			return true;
		} else {
			return false;
		}
	}

}
