/*
 * Keeps ItemIkus children ordered by their lehen test inside a scroll pane, inserting, removing
 * and re-sorting them and scheduling a delayed scroll refresh after changes. sartu, begira and
 * denakIkusi synchronize on the panel, and each item's seg field records which Segida holds it.
 */
package ralnovik.zona;

import ludo.beti.DThread;
import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;

import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTErab;

public class Segida extends LwPanel {		// ITEMENTZAKO IKURTZAILEA
	boolean resi; int altu; private Buru bb;
	Segida(Buru b, int a) { bb = b; altu = a; setLwLayout(new Hilay(true,0,2)); }
	int non(final ItemIkus it) { it.ordena(); int r = 0; ItemIkus gi = null;
		// Counts leading items that come before it, skipping it itself, and stops at the first
		// other item; with A and B before it the result is 2.
		for(int x=0; x<count(); x++) if((gi = ((ItemIkus) get(x))) == it || gi.lehen(it)) r += it==gi? 0: 1;
			else break;
	return r; }	// ORDENA, LEKU BAT AURKITU
	/**
	 * Removing any item with the same id first keeps ids unique before the new item goes in.
	 */
	synchronized void sartu(final ItemIkus it) { ateraid(it.id()); int zn = non(it);
		insert(zn,"z",it); resi(); it.seg = this;
		if(this == bb.ekikus.lKide || this == bb.ekikus.lLehia) bb.ekikus.evento();	// EGUNERATU
	}
	void atera(ItemIkus it) { 
		try { LTErab.isola(it, true); } catch (Exception e) { KErab.akats(e); }
		it.seg = null; resi();
	}
	void ateraid(String s) { for(int i=0; i<count(); i++) { ItemIkus it;
		if((it = ((ItemIkus) get(i))).id().equals(s)) { atera(it); break; } }
	}
	/**
	 * Copies the children first because begira may remove items while the copy is walked.
	 */
	void denakIkusi() { synchronized(this) { ItemIkus[] iti = new ItemIkus[count()];
		for(int i=0; i<iti.length; i++) iti[i] = (ItemIkus) get(i);
		for(int i=0; i<iti.length; i++) begira(iti[i]);
	} }
	synchronized void begira(final ItemIkus it) { if(it.seg != this) { atera(it); return; }
		it.berritu(); int x = non(it);
		// non skips it itself, so x is the slot it should occupy once removed, and the item is
		// moved only when it sits elsewhere.
		if(get(x) != it) { remove(it); insert(x, "z",it); }
	}
	/**
	 * The resi flag allows only one pending refresh; it waits 500 ms so several changes share one
	 * scroll update.
	 */
	private void resi() { if(resi || !bb.ekikus.martxan()) return; resi = true;
		new DThread(new Runnable() { public void run() {
			Kit.sleep(500);
			LwScrollPan sp = LTErab.aitaScroll(Segida.this);
			if(sp != null) sp.scrollObjResized(0,0); resi = false;
	} }).nice(); }
	
	protected void recalc() {
		super.recalc();
		LwScrollPan sp = LTErab.aitaScroll(this);
		// Scrolling moves by one row height altu per unit and by a visible height less one row per
		// block.
		if(sp != null) sp.setIncrements( -1,  -1,  altu,   sp.getSize().height-altu);
	}
}
