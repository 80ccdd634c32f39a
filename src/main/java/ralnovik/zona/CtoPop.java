/*
 * Fills the "cto" popup with CtoInfo rows, each keyed by numCto, ediCto and tipoSesion, under a
 * header that holds a "none" message and a help image. infoCto adds, updates or removes rows from
 * incoming info strings. txekOrden puts the rows into their natural sort order. A background
 * thread makes the header visible three seconds after construction.
 */
package ralnovik.zona;

import java.util.ArrayList;
import java.util.Collections;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;

public class CtoPop extends LwPanel implements AginteEntzule {
	LTPop pop;
	LTLabel lEzer;
	LTImg iHelp;
	private String sEzer;

	private Buru bb;

	CtoPop(Buru b) {
		bb = b;
		setLwLayout(new Hilay(true, 0, 6));
		setInsets(6, 6, 6, 6);
		sEzer = KErab.hi("cto.orain.ez");
		lEzer = new LTLabel(sEzer, 1, true, 13, 0, 5, "adi");
		iHelp = new LTImg("zerdaludo", 1, this, null);
		final LwPanel pgoi = Hilay.flow(false, 2, 0, 5, lEzer, "lm", iHelp, "e");
		// This panel sits below the header inside the scroll pane, and the popup shows that scroll
		// pane.
		LwScrollPan sp = new LwScrollPan(Hilay.flow(true, 1, 0, 0, pgoi, "z", this, "lmz"), 2);
		pgoi.setVisible(false);
		LTErab.ertza(sp, "sunken2", 2);
		pop = new LTPop(bb, sp, "cto", "ctou", KErab.hi("cto.titpop"), null, false, false, null, KErab.kol("menu0"));
		pop.ubi = new UbiPop(350, 0.3, 250, 0.2, 0.5, .5);
		pop.erak(true);
		new Thread(new Runnable() {
			public void run() {
				Kit.sleep(3000L);
				pgoi.setVisible(true);
			}
		}).start();
	}

	void txekOrden() {
		ArrayList<CtoInfo> lista = new ArrayList<CtoInfo>();
		for (int i = 0; i < count(); i++) {
			lista.add((CtoInfo) get(i));
		}
		Collections.sort(lista);
		for (int i = 0; i < count(); i++) {
			// Goes through the positions in sorted order and moves each misplaced row to its
			// index. Positions before i are already settled.
			if (lista.get(i) != get(i)) {
				remove(lista.get(i));
				insert(i, "z", lista.get(i));
			}
		}
	}

	void infoCto(int numc, int nume, int tipoSes, String info) {
		// Updates for numc 1 are dropped unless Ekikus.berritxu is set.
		if (numc == 1 && !Ekikus.berritxu) {
			return;
		}
		CtoInfo cinfo = null;
		for (int i = 0; i < count(); i++) {
			CtoInfo ci = (CtoInfo) get(i);
			if (ci.numCto == numc && ci.ediCto == nume && ci.tipoSesion == tipoSes) {
				cinfo = ci;
			}
		}
		// The info "kendu" removes the matching row, and the "none" message comes back once no
		// rows remain.
		if (info.equals("kendu")) {
			if (cinfo != null) {
				remove(cinfo);
			}
			if (count() == 0) {
				lEzer.setText(sEzer);
			}
			return;
		}
		lEzer.setText("");
		boolean added = cinfo == null;
		if (added) {
			add("z", cinfo = new CtoInfo(bb, numc, nume, tipoSes));
		}
		cinfo.getInfo(info);
		// An "up" info also brings up the popup.
		if (info.equals("up")) {
			pop.erak();
		}
	}

	public void aginte(Object x) {
		if (x == iHelp) {
			Ekikus.browse(KErab.hi(false, "wctoServlet").toLowerCase() + ".html");
		}
	}
}
