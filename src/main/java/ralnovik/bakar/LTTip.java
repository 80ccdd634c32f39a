/*
 * Tooltip panel that holds one component in a flow layout, with a background chosen by mota and a
 * plain 2-pixel border; the string form wraps the text in a 250-pixel LTParr.
 */
package ralnovik.bakar;

import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwFlowLayout;
import org.torsaza.lw.LwPanel;

/** LT tooltip */
public class LTTip extends LwPanel {

  public boolean gorde;

  public LTTip(LwComponent comp, String mota) {
    setLwLayout(new LwFlowLayout());
    add(comp);
    LTErab.bg(this, mota);
    LTErab.ertza(this, "plain", 2);
  }

  public LTTip(String esan) { this(new LTParr(esan, 250), "ttit"); }

}
