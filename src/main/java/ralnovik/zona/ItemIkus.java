/*
 * Abstract row for a Segida list that observes its model object and refreshes on notification.
 * Subclasses supply the component, an id, an ordering key (orden) and the redraw (berritu). hasi
 * must be called once to lay out the component and do the first draw. In update, "kitto" removes
 * the row and stops observing, "klik" stamps the time and brings the row into view, and any other
 * value redraws.
 */
package ralnovik.zona;

import java.awt.Insets;
import java.util.Observable;
import java.util.Observer;

import ludo.beti.KErab;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;

import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTErab;

/**
 * Segida batean erakusten den elementu baten panela, bere objektua behatzen duena
 */
abstract class ItemIkus extends LwPanel implements Observer, Isolable {
	Buru bb;
	Segida seg;
	String esan;
	/** azken klikaren ordua */
	long noizKlik;
	/**
	 * 45 seconds expressed in milliseconds.
	 */
	static long BETAKLIK = 45 * 1000;
	abstract LwComponent kom();
	abstract void berritu();
	abstract String orden();

	ItemIkus(Buru b, Object x) {
		bb = b;
		((Observable) x).addObserver(this);
	}
	public void isola() { seg = null; }
	abstract String id();
	/**
	 * Returns true when orden() differs from the cached key, then caches the new key. The first
	 * call, with esan still null, returns true.
	 */
	boolean ordena() {
		String s = orden();
		boolean r = s.equals(esan);
		esan = s;
		return !r;
	}
	/**
	 * Klik berriena duena lehenago; berdinketan, esan-en ordena alfabetikoa
	 */
	boolean lehen(ItemIkus beste) {
		// Example: rows clicked at 2000 and 1000 put the 2000 row first. With equal times, "ana"
		// comes before "bo".
		if(noizKlik > beste.noizKlik ||
			noizKlik == beste.noizKlik && esan.compareTo(beste.esan)<0 ) {
			return true;
		}
		return false;
	}
	public void update(Observable obs, Object x) {
		// After isola sets seg to null, "kitto" is not handled here and the row is just redrawn.
		if(x !=null && x.equals("kitto") && seg != null) {
			seg.atera(this);
			obs.deleteObserver(this);
			return;
		}
		if(x!= null && x.equals("iko") && this instanceof KideIkus) {
			KideIkus ki = (KideIkus)this;
			ki.iko.jarri(ki.kide.imgIkono());
		}
		if(x!= null && x.equals("klik") && seg != null) {
			noizKlik = KErab.ordu();
			seg.begira(this);
			// The enclosing scroll pane is reset to its top so the clicked row, now moved by
			// begira, is visible.
			LTErab.aitaScroll(seg).setSOLocation(0, 0);
			bb.ekikus.libraItem(this instanceof KideIkus);
		}
		else 
			berritu();
	}
	void hasi() {
		setLwLayout(new Hilay(true,0,0));
		add("zlm", kom());
		berritu();
	}
	public Insets getInsets() {
		int z = ertz();
		return new Insets(z, z, z, z);
	}
	int ertz() { return 2; }
}
