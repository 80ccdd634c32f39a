/*
 * Text field that calls an AginteEntzule handler with objAg, which defaults to the field itself.
 * It fires on Enter with non-blank text, on every key when the option string contains "key", and
 * on focus loss with non-blank text when it contains "tab". Static times record the last keystroke
 * in any field and the last in a field built with beti; the second is reset to 0 after such a
 * field fires. isola drops the handler and objAg.
 */
package ralnovik.bakar;

import java.awt.event.KeyEvent;

import ludo.beti.KErab;

import org.torsaza.lw.LwTextField;
import org.torsaza.lw.event.LwFocusEvent;
import org.torsaza.lw.event.LwKeyEvent;

public class Idatzi extends LwTextField implements Isolable {
	AginteEntzule agen;
	Object objAg;
	boolean agtab;
	boolean agkey;
	private boolean solasden;
	public static long noizType;
	public static long noizTypeSolas;

	public void isola() {
		agen = null;
		objAg = null;
	}

	public Idatzi(int tam, AginteEntzule handler, String opt, Object obj,
			boolean beti) {
		super("", tam);
		this.agen = handler;
		this.objAg = obj == null ? this : obj;
		this.agtab = opt != null ? opt.indexOf("tab") >= 0 : false;
		this.agkey = opt != null ? opt.indexOf("key") >= 0 : false;
		solasden = beti;
	}

	public String esan() {
		return getText().trim();
	}

	public void keyTyped(LwKeyEvent ev) {
		noizType = KErab.ordu();
		if (solasden)
			noizTypeSolas = noizType;
		int non = getPosController().getCurrentCol();
		if (ev.getKeyCode() == KeyEvent.VK_DELETE) {
			String s = getText();
			setText((non > 0 ? s.substring(0, non) : "")
					+ (non < s.length() ? s.substring(non) : ""));
			getPosController().setRowCol(0, non);
		} else
			super.keyTyped(ev);
		// Runs after the key has been applied, so esan sees the updated text; with the key option
		// it fires even when the text is empty.
		if (this.agen != null
				&& ((ev.getKeyCode() == KeyEvent.VK_ENTER && this.esan().length() > 0) || this.agkey)) {
			this.agen.aginte(this.objAg);
			if(solasden) noizTypeSolas = 0;
		}
	}

	public void focusLost(LwFocusEvent ev) {
		if (this.agen == null || !this.agtab || this.esan().length() <= 0)
			return;
		this.agen.aginte(this.objAg);
	}
}
