/*
 * Abstract base for panels that show each player's icon, name and last message. hasteko() sizes
 * the three widget arrays to the player count; it must run before identif(), pictit() and
 * kokaNeu(), which all index those arrays. pictit() reacts to talk, turn-change, "paint" and
 * "changeplayer" events. kokaNeu() shifts the widgets so that the slots follow the current
 * viewpoint.
 */
package ralnovik.jokoview;

import ludo.beti.KErab;
import ludo.model.base.ChangeTurn;
import ludo.model.base.GameController;
import ludo.model.base.Kit;
import ludo.model.base.ShowTalk;

import org.torsaza.lw.LwPanel;

import ralnovik.bakar.Hilay;
import ralnovik.bakar.LTImg;
import ralnovik.bakar.LTLabel;

/** Jokalarien ikono, izen eta esaldiak erakusten dituen jokoen oinarri abstraktua */
public abstract class TJoko extends VJoko {
	protected LTImg[] iIkon;
	protected LTLabel[] lIzen, lEsan;
	protected int azkenIkuspegi;

	public void itxi() { }

	public boolean moldatuBehar() { return false; }

	/** Jokoa berriro marrazten du */
	public void erakutsi() { repaint(); }

	
	/** Mugetatik zenbat tarte utziko duen */
	public void ertza(int e) { setInsets(e,e,e,e); }

	/** Ez dauka txat bakarrik */
	public boolean txatBakar() { return false; }


	/** x eta y arteko proportzioa */
	public double propxy() { return 1; }

	/** Ez du ezer egiten */
	public void iraulith() { }

	/** Ez da iraulgarria */	
	public boolean iraulible() { return false; }

	/**
	 * moldatu() runs before the superclass recalculation.
	 */
	protected void recalc() { moldatu(); super.recalc(); }
	public void moldatu() { }
	
	public boolean hasteko() {
		// The arrays are only allocated here; identif() and subclasses fill their entries.
		lIzen=new LTLabel[zk()];
		iIkon=new LTImg[zk()];
		lEsan=new LTLabel[zk()];
		return true;
	}
	protected LwPanel identif(int x) {
		LwPanel n=null;
		n=Hilay.flow(false,1,0,5,
		iIkon[x]=new LTImg(0,cont().getIcon(x%zk()),null),"e",
		lIzen[x]=new LTLabel(cont().getName(x%zk()),1,true,12,3,2,"ttit"),"lm");
		return n;
	}


	public boolean pictit(Object obj) {
		try { 
	    	if (obj instanceof ShowTalk) {
	    		ShowTalk st=(ShowTalk)obj;
	    		String msg=st.translate ? KErab.hi(txoko.izjoko()+"."+st.message,st.message): st.message;
	    		// An empty message is shown as a single space.
	    		lEsan[st.player].setText(msg.length()==0 ? " "  : msg);
	    	}
	     	if (obj instanceof ChangeTurn) {
	    		ChangeTurn ct=(ChangeTurn)obj;
	    	    // Only the turn owner's name label gets "adi"; the others get null.
	    	    if (lIzen!=null) for(int i=0;i<lIzen.length;i++) if ((lIzen[i])!=null) (lIzen[i]).kolore("ttit",ct.turnOwner==i?"adi":null,0);

	    	} 
	    	if (Kit.equalString(obj,"paint")) { repaint(); }     		    	
	    	if (Kit.equalString(obj,"changeplayer")) {
	    	    // Icons and names are reloaded from the controller for each index.
	    	    if (iIkon!=null) for(int i=0;i<iIkon.length;i++) iIkon[i].jarri(cont().getIcon(i%zk()));
	    	    if (lIzen!=null) for(int i=0;i<lIzen.length;i++) { (lIzen[i]).esan=cont().getName(i%zk()); }
	    	    else return true;
	    	}
	    }
	    catch(Exception e) {
	    	// Any exception is reported through KErab.akats and gives false.
	    	KErab.akats(e);
	    	return false;
	    	
	    }
	    return true;
	}

	protected GameController cont() { return txoko.game().controller; }
	protected int zk() { return txoko.game().getPlayerCount(); }

	/** Ikuspegiari gehitzen zaion saltoa */
	public int saltopegi() { return 0; }
	
	public void kokaNeu() {
		int z=lIzen.length;
		int n=(txoko.ikuspegi()+saltopegi())%z;
		LTImg[] iIk=new LTImg[z];
		LTLabel[] lIz=new LTLabel[z];
		LTLabel[] le=new LTLabel[z];
		// Example with 4 players, azkenIkuspegi 1 and n 3: salto is 2, so widget 0 moves to 2, 1
		// to 3, 2 to 0 and 3 to 1. Adding z keeps the index non-negative when salto is negative.
		int salto=n-azkenIkuspegi;
		for (int i=0;i<z;i++) {
			iIk[(i+salto+z)%z]=iIkon[i];
			lIz[(i+salto+z)%z]=lIzen[i];
			le[(i+salto+z)%z]=lEsan[i];
		}
		lIzen=lIz; iIkon=iIk; lEsan=le;
		azkenIkuspegi=n;
		// After the move, each widget is refilled with the icon and name of the slot it now sits
		// in.
		pictit("changeplayer");
	}
}
