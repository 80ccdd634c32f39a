/*
 * Button whose content panel holds an optional image and an optional label, and which calls its
 * AginteEntzule handler with itself on each action. Disabling it recolours the label through
 * alferrik. isola removes the handler, the label and the action listener.
 */
package ralnovik.bakar;

import java.awt.Image;

import org.torsaza.lw.LwButton;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.event.LwActionEvent;
import org.torsaza.lw.event.LwActionListener;

public class LTButton extends LwButton implements LwActionListener, Isolable {
	private LTLabel lab;
	private AginteEntzule agen;
	
	public void isola() {
		lab = null;
		agen = null;
		removeActionListener(this);
	}

	public LTButton(String s, Image ii, AginteEntzule handler) {
		super(new LwPanel());
		LwPanel p = (LwPanel) get(0);
		p.setLwLayout(new Hilay(false, 0,3));
		if(ii != null) p.add("e", new LTImg(3, ii, null));
		if(s != null) p.add("e",lab = new LTLabel(s, 0, false,12,1, 1, "lin"));
		agen = handler;
		addActionListener(this);
		LTErab.bg(this, "menu");
		alferrik(false);
	}

	/**
	 * Always false, so the button never reports keyboard focus.
	 */
	public boolean hasFocus() {
		return false;
	}

	public void actionPerformed(LwActionEvent ev) {
		agen.aginte(this);
	}

	public void esan(String s) {
		lab.setText(s);
	}

	public void setEnabled(boolean b) {
		alferrik(!b);
		super.setEnabled(b);
	}

	/**
	 * Uses colour key azul1 when b is true, meaning disabled, and lin otherwise; it does nothing
	 * when there is no label.
	 */
	public void alferrik(boolean b) {
		if(lab != null)
		lab.kolore(b ? "azul1" : "lin", null, 0);
	}
}
