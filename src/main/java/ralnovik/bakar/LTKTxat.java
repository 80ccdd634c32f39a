/*
 * Scrollable chat view. Raw messages are kept in parr (at most maxLerro) and wrapped display lines
 * in lin, built by LTErab.hartuLerroak at the current width. On resize, tam() recomputes zabal and
 * altu and rebuilds lin by feeding every stored message back through sartu. xek resizes the
 * content component and scrolls to the bottom unless the user moved the scroll bar within
 * gordeMugi; posChanged records those moves. The methods that change the line lists are
 * synchronized.
 */
package ralnovik.bakar;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.LinkedList;
import java.util.List;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.LwScroll;
import org.torsaza.lw.LwScrollPan;
import org.torsaza.misc.event.PosEvent;
import org.torsaza.misc.event.PosListener;

public class LTKTxat extends LwScrollPan implements PosListener,Isolable {

public boolean listo() {return zabal >= zabalMin;}

/**
 * The message is stored in parr before the width check, so messages that arrive before listo() are
 * wrapped later by tam().
 */
public synchronized void sartu(String nork,Color kNork,String zer,Color kZer) {
    parr.add(new Lin(nork,kNork,zer, kZer,0));
    while (parr.size() > maxLerro) parr.remove(0);
    if (!listo()) return;

    FontMetrics fmt = fm();

    // The author's width narrows the line; hartuLerroak ignores its second width, so continuation
    // lines are wrapped to the same narrower width.
    int zab = (nork == null) ? 0 : fmt.stringWidth(nork);
    String[] ss = LTErab.hartuLerroak(zer,fmt,zabal - zab - inde, zabal - inde);

    if (ss.length > 0) lin.add(new Lin(nork,kNork, ss[0],kZer, zab));
    for (int i = 1; i < ss.length; i++) lin.add(new Lin(ss[i],kZer));

    // Once lin passes 200 lines it is cut back to 119 in one batch, and the cut forces a scroll.
    boolean ezab = lin.size() > maxLerro;
    if (ezab) while (lin.size() >= gordeLerro) lin.remove(0);
    xek(ezab,true);
    }

List<Lin> parr, lin;
int zabal,altu;
static final int maxLerro = 200,gordeLerro = 120,altuEtik = 15,inde = 7,fTam = 11,ertziki = 4;
private static final int ertz = 30,zabalMin = 60;
private TxatComp cIk;

/**
 * Both are in the units of KErab.ordu: the quiet time after a user scroll before autoscroll
 * resumes, and the time after an unscrolled new line during which scroll moves are ignored.
 */
private static long gordeMugi = 10000L, gordeLin = 500L;

static Font font() {return KErab.ffami(fTam,false);}
static FontMetrics fm() {return Toolkit.getDefaultToolkit().getFontMetrics(font());}

private long azkenMugi;
private long azkenLin;
private boolean behPend;

public Image imgCto;

public void isola() {lin = null; parr = null; cIk = null;}

public boolean hutsik() {return lin.isEmpty();}

public static LTKTxat txa() {return new LTKTxat(new TxatComp());}

public LTKTxat(TxatComp k) {
    super(k, 2);
    LTErab.ertza(this,"sunken2",ertz/15);
    cIk = k;
    cIk.txa = this;
    lin = new LinkedList<Lin>();
    parr = new LinkedList<Lin>();
    tam();
    }


// edukiaren tamaina eguneratu eta, erabiltzaileak aspaldi mugitu ez badu, behera joan
public synchronized void xek(boolean beh,boolean linberri) {
    if (cIk == null) return;
    // A requested scroll stays pending until it runs; it runs when forced, or when one is pending
    // and the user has not scrolled for gordeMugi.
    behPend |= linberri;
    beh |= behPend && azkenMugi + gordeMugi < KErab.ordu();

    int lh = cIk.getSize().height;
    // The content is at least the viewport height; hh() for 10 lines is 21*15/2 = 157.
    int h = Math.max(altu,hh());
    if (lh != h || cIk.getSize().width != zabal + 2) cIk.setPSSize(zabal + 2, h);

    behPend = !beh && behPend;
    if (beh) {
        setSOLocation(0,altu - h);
        scrollObjResized(0,0);
        cIk.repaint();
        ((LwScroll)get(0)).getPosController().setOffset(h - altu);
        }
    else
        azkenLin = KErab.ordu();
    }

private int hh() {return (2 * lin.size() + 1) * altuEtik/2;}

public void posChanged(PosEvent e) {
    super.posChanged(e);
    // The vertical bar of the nearest enclosing scroll pane, which may be this one.
    LwScroll sc = LTErab.aitaScroll(this).vBar;
    if (!sc.isVisible()) return;
    long lm = sc.lastMoved;
    // A move no newer than the last recorded one is ignored.
    if (lm > 0 && lm <= azkenMugi) return;
    long noiz = KErab.ordu();

    if (azkenLin + gordeLin < noiz) azkenMugi = lm;
    }

public void hustu() {if (parr != null) parr.clear(); if (lin != null) lin.clear(); tam(); xek(true,false);}

protected void recalc() {
	super.recalc();
    tam();
	}

public synchronized void tam() {
    int z, a;
    z = zabal;
    a = altu;
	// zabal and altu are the size less the margins; if neither changed, nothing is rebuilt.
	zabal = getSize().width - ertz;
	altu = getSize().height - ertziki;
    if (a == altu && z == zabal) return;

    // One line per step and one screen less one line per page; altu 150 gives a page of 135.
    setIncrements(-1,-1,altuEtik,altuEtik * (altu/altuEtik - 1));
    List<Lin> vp = parr;
    parr = new LinkedList<Lin>();
    lin = new LinkedList<Lin>();

    if (vp != null)
        for (Lin l: vp)
            sartu(l.nork,l.kNork, l.zer,l.kZer);

    xek(true,false);
	}    

// azken mezuak testu gisa, egile bakoitza eta bere mezua lerro banatan
public String bota() {
    String ret = "";

    List<Lin> v = new LinkedList<Lin>();
    for (Lin l: parr) {
        // Skips entries with no author and those by the reserved uppercase author name.
        if (l.nork == null || l.nork.length() <= 0 || l.nork.equals("ludoteka".toUpperCase())) continue;
        // v is newest first, and the loop below walks it from oldest to newest.
        v.add(0,l);
        }
    Lin li;

    long orain = Kit.time();
    for (int i = v.size() - 1; i >= 0; i--)
        if ((li = v.get(i)).noiz > orain - Math.max(20,80 - i)*60000)
            ret += (ret.length() == 0 ? "" : "\n") + li.nork +"\n"+ li.zer;
    return ret;
    }
}
