/*
 * Builds a Tankera from three images. Each image is the input changed by the matching Aldaketa, or
 * the input itself when that slot is null.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;

import ludo.beti.KErab;

public class Moldaketa extends Aldaketa {
	Aldaketa[] ald=new Aldaketa[3];
	public Color kol;
	public Tankera emanTankera(Image im, Joko j, Hashtable<String,Image> h) {
		Image[] ima=new Image[3];
		for (int i=0;i<3;i++) ima[i]=(ald[i]==null ? im : ald[i].aldatu(im,j));
		KErab.itxaroni(ima,j.txoko.etxe());
		return new Tankera(ima,j);
	}
}
