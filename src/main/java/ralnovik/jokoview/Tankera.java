package ralnovik.jokoview;

import java.awt.Dimension;
import java.awt.Image;

import ludo.beti.KErab;

/**
 * Mahai-tableroan pieza bat irudikatzeko irudi-multzoa.
 */

public class Tankera {
public Image beti; // normalean gelditzen dena
Image aukera; // argituta dagoenean
Image adi;
Image aldrebes;
int x; // irudi zutabe kop
int y;
Dimension krop; // xIrudia x yIrudia (def: (1,1))

/**
 * Computed once and then cached while positive: a 300-pixel-wide image with krop width 3 gives
 * 100. With no image it returns 0.
 */
int x() { return beti==null? 0: x>0? x: (x=beti.getWidth(null)/krop.width); }
int y() { return beti==null? 0: y>0? y: (y=beti.getHeight(null)/krop.height); }

/**
 * Irudi-multzo batetik tankera egin.
 * @param im tankeraren irudiak
 * @param j jokoa
 */

Tankera(Image im[], Joko j) {
	// Needs at least three images. aldrebes is not set here.
	beti=im[0];
	aukera=im[1];
	adi=im[2];
	krop=new Dimension(1,1); // lehenespenez irudiak xehaki gabe
	KErab.itxaroni(im,j.txoko.etxe());
	}

/**
 * Aldatu tankeraren irudiak.
 * beti <= aldatu(beti), aukera <= aldatu(aukera) eta a.k.
 * @param k aldaketa bat
 * @param j jokoa
 */
void aldatu(Aldaketa k, Joko j) {
	beti=k.aldatu(beti, j);
	aukera=k.aldatu(aukera, j); adi=k.aldatu(adi, j);
	KErab.itxaroni(new Image[] {beti,aukera,adi},j.txoko.etxe());
	}

}
