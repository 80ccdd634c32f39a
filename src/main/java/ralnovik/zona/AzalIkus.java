/*
 * Shows one game skin as a row: the skin image, an option toggle, a promotion image, a SailIkus
 * view and a taxu image. The row observes its EAzal, and every notification runs berritu. kom must
 * run before berritu, because berritu uses the widgets that kom creates. A click on the toggle or
 * the skin image flips the favourite flag and reorders the skins. A click on any other source
 * toggles taxu.
 */
package ralnovik.zona;

import java.util.Observable;
import java.util.Observer;

import ludo.beti.KErab;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwTooltipMan;
import org.torsaza.lw.event.LwActionEvent;
import org.torsaza.lw.event.LwActionListener;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Hilay;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTOpz;

class AzalIkus extends ItemIkus implements LwActionListener, AginteEntzule, Observer, Isolable {
	EAzal azal;
	private LTOpz cIk;
	private SailIkus sIk;
	private LTImg iTa, iAzal, iPromo;
	private LwPanel panel;

	AzalIkus(EAzal ea) {
		super(ea.bb, ea);
		azal = ea;
		azal.addObserver(this);
		hasi();
	}

	@Override
	public void isola() {
		iTa = null;
		sIk = null;
		cIk = null;
		if (azal != null) {
			azal.deleteObserver(this);
		}
		azal = null;
	}

	/**
	 * This is the sort key: favourites get "A" and all others get "Z", followed by the translated
	 * name. So every favourite sorts ahead of every non-favourite, whatever their names.
	 */
	String orden() {
		return (azal.sa() != null && azal.sa().nahiago ? "A" : "Z") + KErab.hi(azal.izen);
	}

	public String id() {
		return azal.izen;
	}

	LwComponent kom() {
		panel = new LwPanel();
		panel.setLwLayout(new Hilay(false, 0, 3));
		panel.add("e",
				iAzal = new LTImg(azal.izen + "t.png", 1, this, null));
		panel.add("em", Hilay.flow(true, 0, 0, 0, cIk = new LTOpz(azal.izen, this, 12), "e"));
		panel.add("e", iPromo = new LTImg("promo", 0, null, "promozioan"));
		panel.add("l", new LTLabel(""));
		panel.add("e", sIk = new SailIkus(azal.bb.neu, azal));
		panel.add("e", iTa = new LTImg("taxuez", 0, this, "taxuJuego.TIP"));
		AzalTip at = new AzalTip(azal);
		LwTooltipMan.manager.setTooltipInfo(cIk, at);
		LwTooltipMan.manager.setTooltipInfo(iAzal, at);
		return panel;
	}

	public void update(Observable o, Object arg) {
		berritu();
	}

	void berritu() {
		// Nothing is refreshed while there is no ESailka for this skin, for example when iAzal
		// falls outside sailkak.
		if (azal.sa() == null) {
			return;
		}
		boolean nah = azal.sa().nahiago;
		cIk.aukera(nah);
		boolean taxbai = azal.sa() != null && azal.sa().taxu;
		iTa.jarri("taxu" + (taxbai ? "bai" : "ez"));
		sIk.setVisible(taxbai);
		sIk.berritu(azal.bb.neu, azal);
		iPromo.setVisible(azal.libre);
	}

	public void actionPerformed(LwActionEvent ae) {
		aginte(ae.getSource());
	}

	public void aginte(Object x) {
		ESailka sa = azal.sa();
		if (x == cIk || x == iAzal) {
			sa.nahiago = !sa.nahiago;
			azal.bb.ekikus.pbald.ordenAzal();
			azal.bb.ekikus.gustokoVis(false);
			azal.bb.neu.noizNahiago = KErab.ordu();
			azal.obser(null);
		} else {
			azal.taxutu();
			azal.bb.ekikus.taxutua(azal);
		}
	}
}
