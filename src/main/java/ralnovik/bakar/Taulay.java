/*
 * Grid layout with fixed rows and columns, filled row by row in the order components are added.
 * Each row is as tall as its tallest visible member and each column as wide as its widest. Empty
 * rows and columns take no gap. layout calls calcPreferredSize first because that call fills zh,
 * zw and dkom. Spare or missing space is spread proportionally by ext, or, when ext is negative,
 * goes entirely to the last row and column.
 */
package ralnovik.bakar;

import java.awt.Dimension;
import java.awt.Insets;

import org.torsaza.lw.LayoutContainer;
import org.torsaza.lw.Layoutable;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwLayout;
import org.torsaza.lw.LwPanel;

/** taula legez layout bat */
public class Taulay implements LwLayout {
  
  private  Layoutable[][] kom;
  private int lerro, habe, gapw, gaph;
  private boolean luzazk;
  private double ext;
  private int[] zw, zh;
  private Dimension dkom;

  public Taulay(int lerro, int habe, int gapw, int gaph, double ext) {
    this.lerro = lerro; this.habe = habe;
    kom = new Layoutable[lerro][habe];
    this.ext = Math.max(ext, 0);
    // A negative ext switches to last-cell stretching, and the stored ext is clamped to 0.
    luzazk = ext < 0;
    this.gapw = gapw; this.gaph = gaph;
    zw = new int[habe]; zh = new int[lerro];
  }

  private int hh(int row) { 
    int r = 0;
    for (int i = 0; i < habe; i++) if (kom[row][i] != null && kom[row][i].isVisible()) 
      r = Math.max(r, kom[row][i].getPreferredSize().height);
    zh[row] = r;
    return r;
  }

  private int ww(int col) { 
    int r = 0;
    for (int i = 0; i < lerro; i++) if (kom[i][col] != null && kom[i][col].isVisible()) 
      r = Math.max(r, kom[i][col].getPreferredSize().width);
    zw[col] = r;
    return r;
  }
  
  public Dimension calcPreferredSize(LayoutContainer c) {
    int zlerro = 0, zhabe = 0;
    dkom = new Dimension(); Insets ins = c.getInsets();
    // Zero-height rows do not count toward gaps; heights 20, 0 and 30 with gaph 5 give 50 + 5 plus
    // insets.
    for (int i = 0; i < lerro; i++) { int x = hh(i); zlerro += x == 0 ? 0 : 1; dkom.height += x; }
    for (int i = 0; i < habe; i++) { int x = ww(i); zhabe += x == 0 ? 0 : 1; dkom.width += x; }
    return new Dimension(dkom.width + ins.left + ins.right + (zhabe == 0 ? 0 : (zhabe - 1) * gapw), 
                         dkom.height + ins.top + ins.bottom + (zlerro == 0 ? 0 : (zlerro - 1) * gaph));
  }

  public void layout(LayoutContainer c) {
    
    // panela eta behar den tamaina
    Dimension dago = c.getSize();
    Dimension behar = calcPreferredSize(c);
    Insets in = c.getInsets();
    double wext = 0, hext = 0;
    
    // kokapen eta hedapenak
    int[] xx = new int[habe]; int[] yy = new int[lerro]; 
    int[] ww = new int[habe]; int[] hh = new int[lerro];
    xx[0] = in.left; yy[0] = in.top;
    double bat = 1; // zenbat sobra behar izan den kalkulatzen du
    if (dkom.width > 0 && dkom.height > 0) {
      // Ratio of the available content width to the preferred width: dkom.width 200 in a container
      // 20 pixels wider than preferred gives 1.1.
      wext = (dkom.width + dago.width - behar.width) / (bat * dkom.width);
      hext = (dkom.height + dago.height - behar.height) / (bat * dkom.height);

      // extent-a kontuan hartzen du
      xx[0] += luzazk ? 0 : wext < 1 ? 0 : (int)Math.round(((wext - 1)*(1 - ext) *dkom.width / 2));
      yy[0] += luzazk ? 0 : hext < 1 ? 0 : (int)Math.round(((hext - 1)*(1 - ext) *dkom.height / 2));
      // Growth is scaled by ext (1.1 becomes 1.05), while shrinking below 1 is applied in full.
      wext = wext < 1 ? wext : 1 + (wext - 1) * ext;
      hext = hext < 1 ? hext : 1 + (hext - 1) * ext;
    }

    // osagaiak
    for (int i = 0; i < lerro; i++) {
      // In stretch mode only the last row absorbs the size difference, which can also be negative.
      hh[i] = luzazk ? zh[i] + (i < lerro - 1 ? 0 : dago.height - behar.height) : (int)Math.round(zh[i] * hext);
      // Zero-height rows add no gap, so hidden rows collapse.
      if (i < lerro - 1) yy[i + 1] = yy[i] + (hh[i] == 0 ? 0 : hh[i] + gaph); 
    }
    for (int i = 0; i < habe; i++) {
      ww[i] = luzazk ? zw[i] + (i < habe - 1 ? 0 : dago.width - behar.width) : (int)Math.round(zw[i] * wext);
      if (i < habe - 1) xx[i + 1] = xx[i] + (ww[i] == 0 ? 0 : ww[i] + gapw); 
    }
    for (int i = 0; i < lerro; i++) for (int j = 0; j < habe; j++) 
      if (kom[i][j] != null && kom[i][j].isVisible()) { 
      kom[i][j].setLocation(xx[j], yy[i]); kom[i][j].setSize(ww[j], hh[i]); 
      }
  }

  public void componentAdded(Object id, Layoutable lw, int index) {
    // Row-major mapping: with habe 3, index 5 lands in row 1, column 2; an index beyond the grid
    // throws ArrayIndexOutOfBoundsException.
    kom[index/habe][index%habe] = lw;
  }

  public void componentRemoved(Layoutable lw, int index) {
    for (int i = 0; i < lerro; i++) for (int j = 0; j < habe; j++) 
      if (kom[i][j] == lw) kom[i][j] = null;
  }

  /**
   * irau transposes the input, so c[j][i] fills cell (i, j) and the two gaps swap; null entries
   * are not added.
   */
  public static LwPanel tau(boolean irau, int e, int gw, int gh, LwComponent[][] c, double p) {
    LwPanel r = new LwPanel();
    r.setLwLayout(new Taulay(irau ? c[0].length : c.length, irau ? c.length : c[0].length, 
      irau ? gh : gw, irau ? gw : gh, p));
    r.setInsets(e, e, e, e);
    for (int i = 0; i < (irau ? c[0].length : c.length); i ++) for (int j = 0; j < (irau ? c.length : c[0].length); j ++)
      if (c[irau ? j : i][irau ? i : j] != null) r.add(c[irau ? j : i][irau ? i : j]);
    return r;
  }

}
