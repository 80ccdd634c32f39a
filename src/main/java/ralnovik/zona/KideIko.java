/*
 * Member icon whose tooltip comes from ekikus.kideTip. Only the user's own member (bb.neu) gets a
 * click handler, which opens the icon editor.
 */
package ralnovik.zona;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.TooltipInfo;

import ralnovik.bakar.AginteEntzule;
import ralnovik.bakar.Isolable;
import ralnovik.bakar.LTImg;

/**
 * Kide baten ikonoa; norberarena bada, klik eginez editatu daiteke.
 */
class KideIko  extends LTImg implements TooltipInfo,Isolable  {
	private EKide kide;
	/**
	 * Isolation also drops the member reference.
	 */
	public void isola() { super.isola(); kide = null; }
	KideIko(EKide k) { super(1, k.imgIkono(), k==Ekikus.ek.bb.neu ? 
		new AginteEntzule(){public void aginte(Object x) { Ekikus.ek.editIkon(); }}:null); kide = k; }
	public LwComponent getTooltip(int x, int y) {
		return kide.bb.ekikus.kideTip(kide);
	}
}
