/*
 * Groups the given components in an inner panel under an optional translated title, on a shaded
 * background. The group counts as visible only when its own visibility holds and at least one
 * grouped component is visible.
 */
package ralnovik.zona;

import ludo.beti.KErab;

import org.torsaza.lw.Difu;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;

import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTLabel;

class Apart extends Difu implements Isolable {
	LwComponent[] kom;

	public void isola() {
		super.isola();
		kom = null;
	}

	Apart(String s, LwComponent[] comps, boolean zab) {
		LwPanel pp = new LwPanel();
		kom = comps;
		pp.setLwLayout(new Hilay(true, 0, 0));
		for (int i = 0; i < comps.length; i++) {
			// The zab flag picks one layout constraint that applies to every component alike.
			pp.add(zab ? "z" : "e", comps[i]);
		}

		bg(false, KErab.kols("azul1,azul0"), null, new double[] { 1 }, 3);
		setLwLayout(new Hilay(true, 0, 2));
		if (s != null) {
			add("i", new LTLabel("hi." + s, 0, true, 12, 3, 2, "tit"));
		}
		add("z", pp);
	}

	public boolean isVisible() {
		if (!super.isVisible()) {
			return false;
		}
		// An empty kom array makes the group report itself invisible.
		for (int i = 0; i < kom.length; i++) {
			if (kom[i].isVisible()) {
				return true;
			}
		}
		return false;
	}
}
