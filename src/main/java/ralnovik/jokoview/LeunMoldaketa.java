/*
 * Builds a Moldaketa from three colour and proportion pairs, where a null colour leaves that slot
 * empty. It can also attach a reverse image taken from the image table.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;

class LeunMoldaketa extends Moldaketa {
	String aldrebes;
	public LeunMoldaketa(Color kol0, double prop0, Color kol1,double prop1,Color kol2,double prop2,String dre) {
		ald=new Aldaketa[] {kol0==null ? null:new LeunAldaketa(kol0,prop0),kol1==null ? null:new LeunAldaketa(kol1,prop1),kol2==null ? null:new LeunAldaketa(kol2,prop2)};
		aldrebes=dre;
	}
	public Tankera emanTankera(Image im, Joko j, Hashtable<String,Image> tam) {
		Tankera tk=super.emanTankera(im,j,tam);
		// The lookup key joins the given name, the game's kAlor and "D" with commas.
		if (aldrebes!=null) { tk.aldrebes=tam.get(aldrebes+","+j.kAlor+",D"); }
		return tk;
	}
}
