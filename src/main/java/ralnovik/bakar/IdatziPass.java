/*
 * Panel pairing a label with an Idatzi whose view is replaced by a password view over the same
 * text model. The handler receives this panel, and beti becomes the field's option string.
 */
package ralnovik.bakar;

import ludo.beti.KErab;

import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwPasswordText;

public class IdatziPass extends LwPanel {
	public Idatzi id;

	public IdatziPass(int tam, AginteEntzule handler, String beti) {
		this.setLwLayout(new Hilay(false, 0,3));
		this.add("e",new LTLabel(KErab.hi("password")+":", 0, false,11,0, 2, "lin"));
		id = new Idatzi(tam, handler, beti, this, false);
		this.add("em", id);

		id.getViewMan(true).setView(new LwPasswordText(id.getTextModel()));
	}
}
