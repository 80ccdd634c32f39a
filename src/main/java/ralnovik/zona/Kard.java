/*
 * Card held by a Kaier: a button (saka) showing an optional image and a label, plus content (kom)
 * shown when the card is selected. A press calls kaier.klik(zein), so kaier must already be set,
 * which Kaier.sartu does. The tooltip comes from tti when given, otherwise from the text th. itxi
 * removes the listener and tooltip registration and drops the references.
 */
package ralnovik.zona;

import org.torsaza.lw.LwButton;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwTooltipMan;
import org.torsaza.lw.TooltipInfo;
import org.torsaza.lw.event.LwActionEvent;
import org.torsaza.lw.event.LwActionListener;

import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTErab;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;
import ralnovik.bakar.LTTip;

/**
 * Kaier bateko karta: saka (irudia eta labela) eta klik egitean erakusten den edukia (kom)
 */
class Kard implements TooltipInfo, LwActionListener {
	boolean beti;
	String zein;
	LwComponent kom;
	LwButton saka;
	LTLabel lh;
	LTImg lti;
	Kaier kaier;
	Buru bb;
	TooltipInfo tti;
	String th;
	void itxi() {
		if(saka != null) {
			saka.removeActionListener(this);
			LwTooltipMan.manager.removeTooltipInfo(saka);
		}
		tti = null;
		kom = null;
		saka = null;
		lh = null;
		lti = null;
		kaier = null;
	}
	
	Kard(Buru b,String z, String i, String t, LwComponent k, String h, TooltipInfo ti, boolean be) {
		bb = b;
		zein = z;
		kom = k;
		beti = be;
		// The label always exists, even for a null title, so tit can fill it later. tit ignores
		// null.
		lh = new LTLabel("");
		tit(t);
		if(i!=null)
			lti = new LTImg(i, 0, null, null);
		LwPanel p = Hilay.flow(false,0,1,2,lti,"e",lh,"eml");
		saka = new LwButton(p);
		Hilay hi = new Hilay(false,0,0);
		saka.setLwLayout(hi);
		// The layout is told directly that p fills the button under the "lzm" key.
		hi.componentAdded("lzm",p,0);
		tti = ti;
		th = h;
		LwTooltipMan.manager.setTooltipInfo(saka, this);
		saka.addActionListener(this);
		LTErab.ertza(saka, "raised",0);
	}
	/**
	 * Kaier handles pop content (an LTPop) through erak and ezkuta, and all other content through
	 * pkom.
	 */
	boolean popDen() { return kom instanceof LTPop; }
	public void tit(String t) { if(t != null) lh.setText(t); }
	public void actionPerformed(LwActionEvent ae) { kaier.klik(zein); }
	public LwComponent getTooltip(int x, int y) { 
		// tti takes precedence. With neither tti nor th there is no tooltip.
		return tti != null ? tti.getTooltip(x, y) : 
		th !=null ? new LTTip(th) :
			null; 
	}

	/** saka nabarmendu edo itzali */
	void piztu(boolean b) {
		// Lit cards use the "azul1" background and "adi" label colour, others "menu" and "lin".
		// Lighting a MahaiIkus card also calls its biluztu.
		LTErab.bg(saka, b ? "azul1" : "menu");
		if(lh != null)
			lh.kolore(b ? "adi" : "lin", null, -1);
		if(b && kom instanceof MahaiIkus)
			((MahaiIkus)kom).biluztu();
	}

	/** zein azal den erakusten */
	void joko(String azal) {
		// Maps the skin through bb.zeinAzal and bb.ekikus.sImg. It has no effect for cards created
		// without an image.
		if(lti!= null)
			lti.jarri(bb.ekikus.sImg(bb.zeinAzal(azal)));	
	}
	/** normala */
	void img(String im) {
		if(lti!= null)
			lti.jarri(im);	
		}
	void mezu(String kol, String s, boolean itz) {
		// Messages go only to LTPop or MahaiIkus content and are ignored for other kinds.
		if(kom instanceof LTPop)
			((LTPop)kom).mezu(kol, s, itz);
		if(kom instanceof MahaiIkus)
			((MahaiIkus)kom).mezu(kol, s, itz);
	}
}
