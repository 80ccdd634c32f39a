/*
 * Builds the tooltip for a skin each time it is requested. It shows the translated name and
 * description, the allowed player counts, and a green promotion label when libre is set.
 */
package ralnovik.zona;

import ludo.beti.KErab;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.TooltipInfo;

import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTParr;
import ralnovik.bakar.LTTip;

class AzalTip implements TooltipInfo {
	EAzal azal;

	AzalTip(EAzal az) {
		azal = az;
	}

	LwComponent tip() {
		// Joins zKide with commas, so {2,4} gives "2,4".
		String zk = "";
		for (int i = 0; i < azal.zKide.length; i++) {
			zk += (i == 0 ? "" : ",") + azal.zKide[i];
		}
		LTLabel lp = null;
		LTLabel l;
		LwPanel r = Hilay.flow(true, 0, 0, 2, new LTLabel(KErab.hi(azal.izen), 0, true), "ie", new LTParr(KErab.hi(azal.izen + ".TIP"), 250), "ie", Hilay
				.flow(false, 0, 0, 5, l = new LTLabel(zk + " " + KErab.hi(false, "jugadorZ")), "e",
						azal.libre ? (lp = new LTLabel(KErab.hi("promozioan"), 2, true)) : null, "lm"), "z");
		l.kolore("adi", null, 0);
		if (lp != null) {
			lp.kolore("berde", null, 0);
		}
		return r;
	}

	public LwComponent getTooltip(int x, int y) {
		return new LTTip(tip(), "ttit");
	}
}
