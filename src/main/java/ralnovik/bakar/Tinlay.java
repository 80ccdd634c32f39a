/*
 * Splits a panel along one axis, vertical when bert is set, among components placed by the numeric
 * string id they are added with. Each slot gets its fixed size zab plus its prop share of the
 * space left after fixed sizes and gaps. The last slot takes whatever remains. Every slot fills
 * the whole cross axis.
 */
package ralnovik.bakar;

import java.awt.Dimension;
import java.awt.Insets;

import org.torsaza.lw.LayoutContainer;
import org.torsaza.lw.Layoutable;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwLayout;
import org.torsaza.lw.LwPanel;

/** bi osagai, proportzioetan */
public class Tinlay implements LwLayout {
  
  private  Layoutable[] kom;
  private int[] zab;
  private int tarte;
  public double[] prop;
  private boolean bert;

  public Tinlay(boolean bert, int tarte, int[] zab, double[] prop) {
    this.bert = bert;
    this.tarte = tarte;
    kom = new Layoutable[zab.length];
    this.zab = zab;
    this.prop = prop;
  }

  public Tinlay(boolean bert, int tarte, int zab0, int zab1, double prop0, double prop1) { 
    this(bert, tarte, new int[] { zab0, zab1 }, new double[] { prop0, prop1 });
  }

  @Override public Dimension calcPreferredSize(LayoutContainer c) {
    int m = 0, s = 0;
    for (int i = 0; i < zab.length; i ++) {
      if (kom[i] != null && kom[i].isVisible()) {
        Dimension d = kom[i].getPreferredSize();
        m = Math.max(m, bert ? d.width : d.height);
      }
      // A gap is counted after every slot and the extra one is removed below, with the result kept
      // at least 1.
      s += zab[i] + tarte;
    }
    s = Math.max(1, s - tarte);
    return new Dimension(bert ? m : s, bert ? s : m);
  }

  @Override public void layout(LayoutContainer c) {
    
    // panela eta behar den tamaina
    Dimension dago = c.getSize(); Insets in = c.getInsets();
    int t = (zab.length - 1) * tarte;
    dago.width -= in.left + in.right + (bert ? 0 : t);
    dago.height -= in.top + in.bottom + (bert ? t : 0);
    
    int hasi = bert ? in.top : in.left;
    int sum = 0; double xp = 0;
    for (int i = 0; i < zab.length; i ++) { sum += zab[i]; xp += prop[i]; }
    // xp is pixels per unit of prop: width 300, gap 10, zab 50 and 50, prop 0.3 and 0.7 give 290
    // available and xp 190.
    xp = ((bert ? dago.height : dago.width) - sum) / xp;

    for (int i = 0; i < zab.length; i++) {
      // The last slot takes all of the remaining size so rounding leaves no stray pixels; in the
      // example, 107 then 183.
      int w = !bert && i != zab.length - 1 ? zab[i] + (int)Math.round(prop[i] * xp) : dago.width;
      int h = bert && i != zab.length - 1 ? zab[i] + (int)Math.round(prop[i] * xp) : dago.height;
      if (kom[i] != null) { 
        kom[i].setSize(w, h);
        kom[i].setLocation(bert ? in.left : hasi, bert ? hasi : in.top);
      }
      hasi += tarte + (bert ? h : w);
      // Shrinks the remaining space so the last slot receives exactly what is left.
      if (bert) dago.height -= h; else dago.width -= w;
    }
  }

  @Override public void componentAdded(Object id, Layoutable lw, int index) { 
    // id must be a String holding an index below zab.length, or the cast, parse or array access
    // throws.
    kom[Integer.parseInt((String)id)] = lw; 
  }

  @Override public void componentRemoved(Layoutable lw, int index) { 
    for (int i = 0; i < zab.length; i ++) if (kom[i] == lw) kom[i] = null;
  }

  /**
   * Replaces the proportions with a two-slot split; it applies from the next layout.
   */
  public void prop(double p) { prop = new double[] { p, 1 - p }; }

  public static LwPanel bi(boolean bert, int insets, int tarte, LwComponent comp0, LwComponent comp1, int zab0, int zab1, double prop0) {
    LwPanel r = new LwPanel();
    r.setLwLayout(new Tinlay(bert, tarte, new int[] { zab0, zab1 }, new double[] { prop0, 1 - prop0 }));
    r.setInsets(insets, insets, insets, insets);
    // The ids "0" and "1" choose the slots, so a null component leaves its slot empty while the
    // other keeps its place.
    if (comp0 != null) r.add("0", comp0); if (comp1 != null) r.add("1", comp1);
    return r;
  }

}
