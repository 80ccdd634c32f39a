/*
 * Panel using Gainlay whose isVisible always returns true.
 */
package ralnovik.bakar;

import org.torsaza.lw.LwPanel;

public class GainPanel extends LwPanel {

	public GainPanel() {
		this.setLwLayout(new Gainlay());
	}

	public boolean isVisible() {
		return true;
	}
}
