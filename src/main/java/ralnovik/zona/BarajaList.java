/*
 * Lists each DefineBaraja deck that the current KartaJoko accepts, as an image with a label.
 * Clicking either one passes that deck to MahaiIkus.eligeBaraja and closes barajapop. The
 * preferred deck gets a highlighted background. It comes from barajasJuegos by skin name, or else
 * it is the first accepted deck.
 */
package ralnovik.zona;

import java.awt.Color;

import ludo.beti.KErab;

import org.torsaza.lw.LwPanel;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.DefineBaraja;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.jokoview.KartaJoko;

public class BarajaList extends LwPanel implements AginteEntzule {
	LTImg[] imgs;
	LTLabel[] labs;
	DefineBaraja[] defs;
	MahaiIkus mahai;

	public void aginte(Object x) {
		for (int i = 0; i < imgs.length; i++) {
			if (x == imgs[i] || x == labs[i]) {
				mahai.eligeBaraja(defs[i]);
				mahai.barajapop.hil();
			}
		}
	}

	BarajaList(MahaiIkus mi) {
		mahai = mi;
		// The first pass only counts accepted decks so the arrays can be sized. The second pass
		// must apply the same valeBaraja test in the same order, so that index i matches across
		// imgs, labs, defs and p.
		int kop = 0;
		for (DefineBaraja db : DefineBaraja.barajas) {
			if (((KartaJoko) mahai.vjoko).valeBaraja(db)) {
				kop++;
			}
		}
		imgs = new LTImg[kop];
		labs = new LTLabel[kop];
		defs = new DefineBaraja[kop];
		LwPanel[] p = new LwPanel[kop];
		int i = 0;
		DefineBaraja pref = DefineBaraja.barajasJuegos.get(mahai.lehia.bald.azal.izen);
		for (DefineBaraja db : DefineBaraja.barajas) {
			if (((KartaJoko) mahai.vjoko).valeBaraja(db)) {
				if (pref == null) {
					pref = db;
				}
				imgs[i] = new LTImg("isor" + db.clave, 1, this, null);
				labs[i] = new LTLabel(KErab.hi("sorta." + db.clave), 0, true);
				labs[i].kolore = Color.white;
				labs[i].jarriAginte(this, labs[i], false);
				defs[i] = db;
				p[i] = Hilay.flow(false, 0, 0, 2, imgs[i], "e", labs[i], "e");
				if (db == pref) {
					LTErab.bg(p[i], new Color(0xa000));
				}
				i++;
			}
		}
		setLwLayout(new Hilay(true, 1, 2));
		for (LwPanel pi : p) {
			add("z", pi);
		}
	}
}
