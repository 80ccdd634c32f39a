/*
 * Shows a text as a column of labels, one per wrapped line, and rebuilds them when the text
 * changes or, in flexible mode, when the width changes. Both setText and setSize end in split.
 * split asks LTErab.hartuLerroak for the lines that fit the usable width, adds one LTLabel per
 * line, and schedules a delayed vrp call on a background thread. kolore recolours the labels
 * already built.
 */
package ralnovik.bakar;

import java.awt.FontMetrics;

import ludo.beti.DThread;
import ludo.beti.KErab;
import ludo.model.base.Kit;

import org.torsaza.lw.LwPanel;
import org.torsaza.lw.LwToolkit;

/** Paragraph -- wrap texts automatically */
public class LTParr extends LwPanel {

  /**
   * zab is the width in pixels that the text is wrapped to; tam and lodi pick the font through
   * KErab.ffami.
   */
  private int zab, alig, tam;
  /**
   * Minimum number of rows that the preferred height reserves in flex mode, even when the text has
   * fewer lines.
   */
  public int lerromin;
  private String esan;
  public String kol;
  private boolean flex, lodi;
  private LTLabel[] labs;

  public LTParr(String esan, int zab) {
    this(esan, zab, false, 0, 12, false, "lin", null);
  }

  public LTParr(String esan, int zab, boolean flex, int alig, int tam, boolean lodi, String kol, String bg) {
    this.zab = zab;
    this.tam = tam;
    this.lodi = lodi;
    this.kol = kol;
    if (bg != null) LTErab.bg(this, bg);
    this.alig = alig;
    setLwLayout(new Hilay(true, 1, 0));
    this.flex = flex;
    setText(esan);
  }

  private FontMetrics fm() { return LwToolkit.getFontMetrics(KErab.ffami(tam, lodi)); }
  /**
   * Horizontal space lost to the left and right insets plus a fixed 6 pixels; with zero insets and
   * zab 250, lines wrap at 244 pixels.
   */
  private int mg() { return getInsets().left + getInsets().right + 6; }
  
  public void setText(String esan) {
    // A null or unchanged text skips the rebuild, so repeated calls with the same string cost
    // nothing.
    if (esan != null && !esan.equals(this.esan)) {
      this.esan = esan;
      split();
    }
  }

  /** labeletan zatitu, etab */
  void split() {
    String[] lins = LTErab.hartuLerroak(esan, fm(), zab - mg(), zab - mg());
    labs = new LTLabel[lins.length];
    LTErab.isola(this, false); 
    // The preferred height is one font height plus a pixel per row; a 14-pixel font with 3 lines
    // and lerromin 0 gives 45.
    if (flex) setPSSize(zab, (fm().getHeight() + 1) * Math.max(lerromin, lins.length));
    for (int i = 0; i < lins.length; i ++) 
      add("zml", labs[i] = new LTLabel(lins[i], alig, lodi, tam, 3, 2, kol));
    thvrp();
  }

  /** label guztiak koloratu */
  public void kolore(String kol) { 
    this.kol = kol;
    // labs is still null when no text has ever been set, so the loop is guarded.
    if (labs != null) for (int i = 0; i < labs.length; i ++) labs[i].kolore = KErab.kol(kol);
    repaint(); 
  }

  public void setSize(int w, int h) {
    super.setSize(w, h);
    // Only a real width change rewraps; zab is updated first so split wraps to the new width.
    if (flex && w > 0 && w != zab) {
      zab = w;
      split();
    }
  }

  /**
   * Waits 400 ms on a DThread named "ltparr" and then calls vrp, without blocking the caller.
   */
  void thvrp() { 
    new DThread(new Runnable() { public void run() { 
      Kit.sleep(400L); vrp();
    }}, "ltparr").nice();
  }
  
}
