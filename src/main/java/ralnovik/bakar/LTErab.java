/*
 * Static helpers for the lightweight widgets: backgrounds, borders, parent and child tree walks,
 * detaching whole trees, and splitting text into lines of a given pixel width. Most helpers either
 * climb getLwParent links (aitaScroll, location) or recurse over LwContainer children (isola,
 * fokoIdatzi, kristala, inv). hartuLerroak is the wrapper LTKTxat uses to break chat messages into
 * display lines.
 */
package ralnovik.bakar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.util.StringTokenizer;

import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.Layoutable;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwContainer;
import org.torsaza.lw.LwLayout;
import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwScrollPan;
import org.torsaza.lw.LwTextField;

import ralnovik.zona.Ekikus;

public class LTErab {
/**
 * The colour name is resolved through KErab.kol, then passed to the Color overload, which ignores
 * a null component.
 */
public static void bg(LwComponent comp,String col) {bg(comp,KErab.kol(col));}
public static void bg(LwComponent comp,Color col) {if (comp != null) comp.setBackground(col);}

public static void ertza(LwPanel p,String nola,int z) {
    if (p != null)
        {
        // The border name gets a "br." prefix; a null nola clears the border. The same inset z is
        // applied on all four sides.
        p.getViewMan(true).setBorder((nola != null) ? ("br." + nola) : null);
        p.setInsets(z,z,z,z);
        }
    }

public static void idazteko(LwTextField t,boolean b) {
    t.setEnabled(b);
    t.setEditable(b);
    }

public static void dfix(LwPanel p,int w,int h) {
    LwLayout lay = p.getLwLayout();
    // Only a Hilay layout gets the fixed size; any other layout, or none, leaves the panel
    // unchanged.
    if (lay != null && lay instanceof Hilay) ((Hilay)p.getLwLayout()).dfix(w, h);
    }

// bilatu goiko LwScrollPan-a baldin badago
public static LwScrollPan aitaScroll(LwComponent c) {
    // Returns c itself if it is a scroll pane; otherwise climbs parents and returns null at the
    // top of the tree.
    if (c == null) return null;
    if (c instanceof LwScrollPan) return (LwScrollPan)c;
    return aitaScroll(c.getLwParent());
    }

public static void isola(LwComponent k,boolean etani) {
    if (k == null) return;
    try {
        // Children are detached depth first. An LTTip with gorde set keeps its children. The loop
        // always reads index 0 because each recursive call removes that child from kon, which
        // shrinks count().
        if ((k instanceof LwContainer) && (!(k instanceof LTTip) || !((LTTip)k).gorde)) {
            LwContainer kon = (LwContainer)k;
            while (kon.count() > 0) {
                Layoutable sem;
                if ((sem = kon.get(0)) instanceof LwComponent)
                    isola((LwComponent)sem,true);
                }
            }
        }
    catch (Exception e) {KErab.akats(e);}

    // After its children, k itself leaves its parent and, if Isolable, drops its own references;
    // errors go to KErab.akats so one failure does not stop the caller.
    if (etani) try {
        remove(k);
        if (k instanceof Isolable) ((Isolable)k).isola();
        }
    catch (Exception e) {KErab.akats(e);}
    }

public static void remove(LwComponent c) {
    LwComponent cc;
    // Removal happens only when the parent is an LwPanel; other parents keep c.
    if (c != null && (cc = c.getLwParent()) != null && cc instanceof LwPanel) ((LwPanel)cc).remove(c);
    }

// k-n idazteko testu bat eman nahi badiogu, pasa hemen eta
// lehen agertzen dan idazteko eremuan kurtsorea jartzen dau
public static boolean fokoIdatzi(Object k) {
    Idatzi id = null;
    // Depth-first search in child order: the first visible Idatzi gets focus and stops the search;
    // an invisible container is skipped with all its children.
    if (k != null && (k instanceof Idatzi) && (id = (Idatzi)k).isVisible()) {
        id.requestFocus();
        return true;
        }
    if (k != null && (k instanceof LwContainer)) {
        LwContainer kon = (LwContainer)k;
        if (kon.isVisible()) {
            for (int i = 0; i < kon.count(); i++)
                if (fokoIdatzi(kon.get(i))) return true;
            return false;
            }
        }
    return false;
    }

// Bere laguntzaile metodoak:
static String[] hartuLerroak(String zer,FontMetrics fm,int zabal0,int zabal) {
    // The second width is ignored, so every line, first or not, is wrapped to zabal0.
    return hartuLerroak(zer,fm,zabal0);
    }

// testua zabal neurriko lerroetan banatu; hitz luzeegiak zatitu egiten dira
static String[] hartuLerroak(String zer,FontMetrics fm,int zabal) {
    StringTokenizer hitz = new StringTokenizer(zer);
    String s,rr;
    // lerroen arteko banatzailea
    String separa = "\tX\t";
    int zab,zh;
    // Widths below 20 are raised to 20.
    zabal = Math.max(zabal,20);
    zab = 0;
    rr = "";
    while (hitz.hasMoreTokens()) {
        String ss;
        s = hitz.nextToken();
        do {
            ss = s;
            s = null;
            // Each word is measured with its leading space; if it would overflow the current line
            // it starts a new one.
            if (zab + (zh = fm.stringWidth(" "+ss)) > zabal) {
                // A word wider than a whole line is cut at a proportional index: zabal 100, 10
                // chars 250 wide gives x = 4, and the other 6 chars go round the loop again as s.
                if (zh > zabal) {
                    int x = Math.max(0,Math.min(ss.length(),zabal*ss.length()/zh));
                    s = ss.substring(x);
                    ss = ss.substring(0,x);
                    }
                rr += separa + ss;
                // The new line's width starts with the word just moved onto it.
                zab = zh;
                }
            else {
                rr += " " + ss;
                zab += zh;
                }
            } while (s != null);
        }
    return Kit.split(rr,separa);
    }

// osagaia aitaren barruan geratzen da
static void locatop(LwComponent c,int x,int y) {
    Dimension dp = c.getLwParent().getSize();
    Dimension dc = c.getSize();
    // Clamps the position so c stays inside its parent; parent 200 wide, c 50 wide, x 180 gives
    // 150. If c is wider than the parent, it is placed at 0.
    c.setLocation(Math.max(0,Math.min(x,dp.width - dc.width)),
               Math.max(0,Math.min(y,dp.height - dc.height)));
    }

public static Point erdian(Dimension a, Dimension b) {
	// Offset that centres b inside a; it is negative where b is larger.
	return new Point((a.width - b.width)/2,(a.height - b.height)/2);
	}

public static Point location(LwComponent k,LwComponent aita) {
	Point r,p;
	r = new Point(0,0);
	// Sums local positions up to aita; if aita is not an ancestor, the walk reaches null and the
	// result is null.
	while (k != null && k != aita) {
		p = k.getLocation();
		r.translate(p.x,p.y);
		k = k.getLwParent();
		}
	return (k == aita) ? r : null;
	}

public static Component root(LwComponent c) {
	// The argument is ignored; the shared Ekikus.ek component is always returned.
	return Ekikus.ek;
	}

public static void kristala(Layoutable c) {
	try {
		// Marks this panel and every descendant panel; recursion stops at non-panels, and
		// exceptions are swallowed.
		if (c instanceof LwPanel) {
			LwPanel cc = (LwPanel)c;
			cc.kristala = true;
			for (int i = 0; i < cc.count(); i++) kristala(cc.get(i));
			return;
			}
		} catch (Exception e) {}
	}

public static void inv(LwComponent c) {
	try {
		// Only leaf components are invalidated; containers are just recursed into.
		if (c instanceof LwContainer) {
			LwContainer cc = (LwContainer)c;
			for (int i = 0; i < cc.count(); i++) inv((LwComponent)cc.get(i));
			return;
			}
		c.invalidate();
		} catch (Exception e) {}
	}

}
