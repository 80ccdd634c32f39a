package ralnovik.jokoview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.util.List;
import java.util.Vector;

import ludo.beti.KErab;
import ludo.model.base.CardGameModel;
import ludo.model.base.GameController;

import org.torsaza.lw.Cursorable;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwRasterLayout;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;

/**
 * Zenbait alor ordokatzeko osagaia, posizio bat dela adierazten duena.
 * <p>Leku bat edo gehiago izan ditzake; une bakoitzean horietako bat
 * dago aktibo (non).</p>
 */
public class Talde extends LwPanel implements LwMouseListener, Cursorable {
Joko joko;
public Leku[] leku; // kokapen guztiak
public int non; // une horretan dagoen lekua
public int lerro;
public int habe;
public String marraski;

public boolean ertz=true;
String ezaugarriak = "";
public String gako;
public String esan;   // altuEsan altueran idatziko den testua
public double altuEsan;
boolean cursor;
Image[] imTxo;
public double txo;
Polygon pol;
public Color kolore;           // betegarrirako kolorea
List<Alor> alorrak;

public static final String BOROBIL = "B";
public static final String POLI = "P";

/**
 * 
 * @param g  posizio horren gakoa
 */

public Talde(String g) {
	setLwLayout(new LwRasterLayout());
	gako=g; lerro=-1; habe=-1;
	alorrak = new Vector<Alor>();
	ertz=true;
	}

/**
 * Beste posizio baten lekuak eta ezaugarriak hartzen dituen posizioa.
 * @param g  posizio berriaren gakoa
 * @param t  kopia hartzen den posizioa
 */

public Talde(String g, Talde t) {
	this(g);
	// Only the reference is assigned, so both positions share one leku array and changes to its
	// elements show in both.
	leku=t.leku; non=t.non;
	horrelaDa(t.ezaugarriak);
	}

/**
 * Posizio bat, leku gabe.
 * @param g  posizio berriaren gakoa
 * @param s  honen ezaugarriak
 */

public Talde(String g, String s) {
	this(g);
	horrelaDa(s);
	}
	
/**
 * Behar beste leku dituen posizio bat sortu,
 * hasieran haietako bat aktibatuta.
 * @param g posizio berriaren gakoa
 * @param s honen ezaugarriak
 * @param l lekuak
 * @param n hasierakoaren ordena
 */
public Talde(String g, String s, Leku[] l, int n) {
	this(g,s);
	leku=l;
	non=n; // hasieran non lekua aktibo bat
	}

/**
 * Leku bakarreko posizio bat sortu.
 * @param g  posizio berriaren gakoa
 * @param s  honen ezaugarriak
 * @param l  bere lekua, finko dena
 */

public Talde(String g, String s, Leku l ) {
	this(g, s, new Leku[] { l }, 0 );
	}

@Override public boolean skipPaint() {
	return joko.skipPaint();
	}

public void mouseReleased(LwMouseEvent e){}
public void mouseClicked(LwMouseEvent e){}
public void mouseEntered(LwMouseEvent e){ joko.cont().mouseIn(gako); }
public void mouseExited(LwMouseEvent e){ joko.cont().mouseOut(gako); }

public void mousePressed(LwMouseEvent e){
	joko.cont().mouseOn(gako);
	}

public void repaint(int a, int b, int c, int d) {
	}

public void paint(Graphics g) {
	}

public void update(Graphics g) {
	}

public void invalidate() {
	}

/**
 * Hurrengo lekura igaro (ziklikoki).
 */
void rot() {
	if (leku==null) return;
	// Cyclic: with three lekus, non 2 goes to 0. Without lekus nothing changes.
	non=(non+1)%leku.length;
	tokitu();
	}

/**
 * Ezaugarriak gehitu
 * @param s gehituko diren ezugarrien errenka
 */

public void horrelaDa(String s) {
	ezaugarriak = KErab.gehitu(ezaugarriak,s);
}

/**
 * kendu
 * @param s  kenduko diren ezaugarrien zerrenda
 */

public void horrelaEzDa(String s) {
	ezaugarriak=KErab.kenduCh(ezaugarriak,s);
}

/**
 * galdetu
 * @param s  honek izan daitezken ezugarri-zerrenda
 * @return   sarrerako baldintz(ar)en bat betetzen duen
 */

public boolean horrelaDen(String s) {
	return KErab.baDitu(ezaugarriak,s);
}

boolean horrelaDen(int n) {
	return horrelaDen(Integer.toString(n));
	}

/**
 * Posizio honen jabea
 * @return ezaugarrietako lehen zenbakia (0-9), edo -1
 */

public int jabe() {
	// Returns the lowest digit 0–9 found among the features; with features "3" and "7" the result
	// is 3.
	for (int i=0; i<10; i++) {
		if (horrelaDen(i)) return i;
	}
	return -1;
}

/**
 * alorra posizio honetan jarri
 * @param a posizio honek hartuko duen alorra
 */

public void jarri(Alor a) {
	jarri(a, false,-1);
	}

/**
 * alorra posizio honetan jarri, z ordenan.
 * @param a posizio honek hartuko duen alorra
 * @param z alorra posizio honen barruan jartzeko posizioa
 */

public void jarri(Alor a,int z) {
	jarri(a,false,z);
	}

void jarri(Alor a, boolean ok) {
	jarri(a, ok,-1);
	}

void jarri(Alor a, boolean ok, int z) {
	// The alor is first detached from any other position, so it sits in one position's list at a
	// time.
	if (a.talde!=null && a.talde!=this) a.talde.kendu(a);
	if (!alorrak.contains(a)) {
		if (z<0) alorrak.add(a); else alorrak.add(z,a);
		LwComponent ko=a;
		// Child order is the reverse of list order: list index z maps to child index count()-z,
		// with count() taken before insertion. z of -1 appends to the list and inserts the child
		// at 0.
		insert(z==-1? 0:count()-z,ko);
		}
	tokitu(1);
	// Unless ok is set, the alor is also told its new position, and true is passed so the call is
	// not repeated here.
	if (!ok) a.jarri(this,true);
}

/**
 * kendu
 * @param a posizio honetatik kenduko den alorra
 * */


public void kendu(Alor a) {
	// The child is removed only while this panel is still its parent.
	if (a.getLwParent()==this) remove(a);
	alorrak.remove(a);
	tokitu(0);
	}

/**
 * hutsik dagoen
 * @return bertan alorrik ez duen.
 */

public boolean huts() {
	return alorrak.isEmpty();
}

/**
 * zenbat alor
 * @return bertan dauden alor kopurua
 * */

public int zenbatAlor() {
	return alorrak.size();
}

/**
 * posiziotan dagoen alorra
 * @param n bilatuko den posizioa
 * @return  this.alorrak[n], edo null
 */

public Alor zeinAlor(int n) {
	// An index at or past the size gives null; a negative index throws from List.get.
	return n<alorrak.size()? alorrak.get(n):null;
}

boolean dauka(Alor a) {
	return alorrak.contains(a);
	}


/**
 * ezaugarri bat duen alorrik dagoen
 * @param s ezaugarri hori
 * @return  bilatzen den ezaugarria duen alorrik bertan dagoen
 */

boolean dauka(String s) {
	for (int i=0; i<zenbatAlor(); i++) {
		Alor a=zeinAlor(i);
		if (a.horrelaDen(s)) return true;
	}
	return false;
}

/**
 * Beteta dagoen.
 * @return alor kopuruak muga iritsi duen
 */

boolean beteta() {
	// Without lekus, the limit falls back to joko.zenbatAlor().
	if (mugaAlor()<=zenbatAlor()) return true;
	return false;
}

int mugaAlor() {
	return leku==null? joko.zenbatAlor():leku[non].mugaAlor;
}

/**
 * These accessors need leku to be non-null and non to be a valid index.
 */
public Kokapen erdi() {
	return leku[non].erdi;
}

Kokapen luze() {
	return leku[non].luze;
}

public Multzo muga() {
	return leku[non].muga;
}

Multzo[] bana() {
	return leku[non].bana;
}

void argitu(boolean b) {
	joko.argiTalde(this,b);
	cursor=b;
}

public int getCursorType(int x, int y) {
	return cursor? 12:0;
}

public LwComponent getLwComponentAt(int xx,int yy) {
	// Only points inside dentro reach the children; outside points give null, so this position is
	// not hit there.
	return dentro(xx,yy)? super.getLwComponentAt(xx,yy):null;
}


boolean dentro(int x,int y) {
	// With a polygon, that shape is tested. Otherwise a BOROBIL position scales x and y to 0..1 by
	// size-1 and keeps points within 0.5 of the centre. With width 101, x=100 scales to 1.0. Any
	// other position accepts its whole rectangle.
	return pol!=null? pol.contains(x,y):
		!horrelaDen(BOROBIL) || KErab.dist(x/(getSize().width-1.0), y/(getSize().height-1.0), 0.5, 0.5)<=0.5;
	}

void tokitu() {
	tokitu(-1);
}

/**
 * Bere alorrak beren lekuetara eramaten ditu.
 * @param mode -1 mugimendua
 *             0 kendu
 * 			   1 jarri & mugimendua
 */
void tokitu(int mode) {
	if (leku==null || bana()==null) return;
	int n=alorrak.size();
	for (int i=0; i<n; i++)
	try {
	  // A single Multzo serves any count. Otherwise the Multzo at n-1 lays out n alors, so 3 alors
	  // use bana()[2]. A failure on one alor is logged and the loop goes on.
	  zeinAlor(i).tokitu(bana()[bana().length==1? 0:n-1].zein(i),mode);
	} catch(Exception e) { KErab.sy("exception tokitu"); }
}

void margotu(Irudi ir) {
	margotu(ir,false);
}

public boolean isVisible() {
	GameController c=joko.cont();
	// With no controller nothing shows. Card games show only positions that hold alors; other
	// games always show them.
	return c==null? false:c.game instanceof CardGameModel? zenbatAlor()>0:true;
	}

/**
 * Posizioa eta bere oinarri diren hainbat osagai markatzen ditu ir grafikoan.
 * Hots: <ul>
 * <li> jokoaren margoAurretik() eta margoOndoren() metodoei deitzen die,
 * <li>bere izena ere (esan)
 * <li>nahi bada, bere gainean diren alorrak
 * </ul>
 * 
 * @param ir object where graphics will be draw
 * @param aEre alorrak ere margotu behar diren
 */
void margotu(Irudi ir, boolean aEre) {
	if (leku==null) return;
	if (joko.cont()==null) return;
	
	// The top-left corner is the centre minus half the size. Hidden positions get size zero.
	joko.lok(this, erdi().ken(luze().erdi()) ); setSize(isVisible()? joko.luze(luze().x):0,isVisible()? joko.luze(luze().y):0);
	if (horrelaDen(POLI)) {
		pol=new Polygon(); Multzo m=muga(); for (int i=0; i<=m.zenbat(); i++) {
			// The loop runs to i==zenbat, and i%zenbat repeats the first point to close the
			// outline. Points are made relative to the top-left corner.
			Point p; pol.addPoint((p=joko.luze(m.zein(i%m.zenbat()).ken(leku[non].erdi).gehi(leku[non].luze.bider(0.5)))).x,p.y);
		}
	}


	

	joko.margoAurretik(this,ir);

	
	Tankera tk=joko.bilaTankera(marraski);
	// Highlighting needs the mouse over this position, and either no alors or joko.argiBete.
	boolean argi=(huts() || joko.argiBete) && joko.cont().isMouseLighted(gako);
	if (tk!=null && ir!=null)
		ir.margotu(argi && txo==0? tk.aukera:tk.beti,erdi(),luze());
	if (kolore!=null || ertz) joko.kutxa(ir,kolore==null? null:
		argi && txo==0?
			joko.koloreArgi(this):kolore,ertz? Color.black:null,muga());

// txo argia
	if (txo>0) {
		// The txo images are built on the first lit paint and reused. After an unlit paint they
		// are dropped, so the next highlight builds them again. Index 1 is lit, 0 is unlit.
		if (argi && imTxo==null) imTxo=ir.argitxo(erdi(),txo,joko.kolTxanda());
		if (imTxo!=null) {
			ir.margotu(imTxo[argi?1:0],erdi());
			if (!argi) imTxo=null;
			}
		}
		
	joko.margoOndoren(this,ir);

	if (esan!=null) {
		ir.mezu(erdi(), altuEsan,esan,false);
		}
	
	if (aEre) for (int i=0; i<zenbatAlor(); i++) {
		Alor a=zeinAlor(i);
		a.margotu(ir);
	}

	// Needs at least one alor, because the box size comes from the first alor: zabal times 1.1.
	if (joko.lastInTalde && (joko.cont().isLastMoved(gako) ||joko.cont().isMarked(gako)) && !huts()) {
	  joko.kutxa(ir,null,joko.kolMark(jabe(),joko.cont().isLastMoved(gako)),erdi(), zeinAlor(0).zabal*1.1);
	  }
	}

/**
 * Alor hau posizio honen zerrendan kokatzen du
 * @param a  posizioan koka litekeen alorra
 * @param z  aldatuko den posizioa
 */

public void aldatu(Alor a, int z) {
	// Same reversed list-to-child mapping as jarri.
	alorrak.remove(a);
	remove(a);
	alorrak.add(z,a);
	insert(count()-z, a);
	tokitu();
}

}
