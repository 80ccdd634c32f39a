/*
 * Image canvas that can act as a button: it draws img centred, sizes itself from the image plus an
 * ertz margin on each side, and calls agen.aginte when pressed. While agen is set and bizi is
 * true, it shows a hand cursor and tints the background of aita with kaita on hover. An image with
 * agen set but bizi false is drawn through the shared urdindu filter. Images named by string are
 * loaded through KErab.agif under img/sijar/.
 */
package ralnovik.bakar;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import ludo.beti.KErab;

import org.torsaza.lw.Cursorable;
import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.TooltipInfo;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;

public class LTImg extends LwCanvas implements LwMouseListener,TooltipInfo,Cursorable,Isolable {

/**
 * Drops the listener, image and parent references so the widget keeps nothing alive after
 * LTErab.isola.
 */
public void isola() {img = null; agen = null; aita = null;}

/**
 * Shared by all instances to tint images whose action is disabled.
 */
private static RGBImageFilter urdindu = new MatizFilter("menu",0.5);

public Image img;
public String stat; 
public String gako;
private int ertz;

public AginteEntzule agen;
// Agindua egiten duenean pasatuko zaion objektua
public Object objAgen;
// Tamaina minimoa
public Dimension tMin;
// img-ren dimentsioak
Dimension tImg;
// Agindua gaituta dagoen
public boolean bizi;
/**
 * True while the pointer is inside an active image.
 */
boolean barru;
public LwComponent aita;
public String kaita;

public LTImg(int m,Image im,AginteEntzule ae) {
    this(m,ae,null);
    jarri(im);
 
    }

public LTImg(String im,int m,AginteEntzule ae,String s) {
    this(m,ae,s);
    jarri(im);
    }

/**
 * Only a non-null listener makes the image active (bizi); the status text is translated through
 * KErab.hi.
 */
public LTImg(int m,AginteEntzule ae,String s) {
    ertz = m;
    stat = (s == null) ? null: KErab.hi(s);
    if (ae != null) {
        agen = ae;
        bizi = true;
        }
    }

public boolean isVisible() {
    // An image with neither img nor tMin reports itself invisible.
    return super.isVisible() && (img != null || tMin != null);
    }

public int getCursorType(int x,int y) {return agen != null && bizi ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR;}

public LwComponent getTooltip(int x, int y) {
    return (stat != null) ? new LTTip(stat) : null;
    }

public void mouseExited(LwMouseEvent me) {
    barru = false;
    // Leaving always resets aita's background through KErab.kol(""), even when the hover tint was
    // never set.
    if (aita != null) LTErab.bg(aita,"");
    }

public void mouseEntered(LwMouseEvent me) {
    if (agen != null && bizi) {
        barru = true;
        if (aita != null) LTErab.bg(aita,kaita);
        }
    }

public void mouseClicked(LwMouseEvent me) {}
public void mouseReleased(LwMouseEvent me) {}
public void mousePressed(LwMouseEvent me) {
    // The listener receives objAgen when set, otherwise this image.
    if (agen != null && bizi) agen.aginte(objAgen != null ? objAgen : (Object)this);
    }

public void jarri(String s) {jarri((s == null) ? null : KErab.agif("img/sijar/"+s,true));}

public void jarri(Image im) {
    boolean re = img != im;
    img = im;
    // The cached size is refreshed before vrp so the next layout uses the new image.
    tImg = tImg();
    vrp();
    }

private Dimension tImg() {
    return (img == null) ? null : new Dimension(img.getWidth(null),img.getHeight(null));
    }

public Dimension getPreferredSize() {
    return tam();
    }

public Dimension getMinimumSize() {
    return tam();
    }

// irudia bi aldeetan ertz-arekin, tMin baino txikiagoa izan gabe
private Dimension tam() {
    // Example: a 16x16 image, ertz 2 and tMin 24x10 give 24x20.
    tImg = tImg();
    return new Dimension(Math.max(tMin != null ? tMin.width : 0,tImg != null ? (tImg.width + 2*ertz) : 0),
                         Math.max(tMin != null ? tMin.height : 0,tImg != null ? (tImg.height + 2*ertz) : 0));
    }

Image filtro(RGBImageFilter fi) {
    Component com = LTErab.root(this);
    // A new filtered image is built on each call and waited for through KErab.itxaroni before it
    // is returned.
    Image r = com.createImage(new FilteredImageSource(img.getSource(),fi));
    KErab.itxaroni(r,com);
    return r;
    }

public void paint(Graphics g) {
    Dimension d = getSize();
    if (img != null)
        g.drawImage(agen != null && !bizi ? filtro(urdindu) : img,(d.width - tImg.width)/2,
                (d.height - tImg.height)/2,null);
          
    }

public boolean contains(int x, int y) {
    Dimension d = getSize();
    Dimension dTam =  tam();
    // The hit area is the tam() box centred in the component, edges included.
    int p = (d.width - dTam.width)/2;
    int q = (d.height - dTam.height)/2;
	if ((x < p) || (y < q) ||
		(x > p + dTam.width) || (y > q + dTam.height))
            return false;
	return true;
	}
}
