/*
 * Canvas that paints a chat from txa: imgCto centred when present, then each Lin on its own
 * 15-pixel row, the name at x 3 and the text at x xZer + 10, in the LTKTxat font.
 */
package ralnovik.bakar;

import java.awt.Graphics;

import org.torsaza.lw.LwCanvas;

/** txatean bistaratzen den osagaia */
class TxatComp extends LwCanvas implements Isolable {
  
  /* txata */
  LTKTxat txa;

  /**
   * Drops the reference to the chat when the component is isolated.
   */
  @Override public void isola() { txa = null; };

  @Override public void paint(Graphics g) { 
    if (txa.imgCto != null)
      g.drawImage(txa.imgCto, (getSize().width - txa.imgCto.getWidth(null)) / 2, 
                              (getSize().height - txa.imgCto.getHeight(null)) / 2, null);
    g.setFont(LTKTxat.font());
    for (int i = 0; i < txa.lin.size(); i ++) {
      Lin l = txa.lin.get(i); 
      // Baselines step by 15 pixels starting at 15, so row i is drawn at (i + 1) × 15.
      if (l.nork != null) { g.setColor(l.kNork); g.drawString(l.nork, 3, (i + 1) * 15); }
      g.setColor(l.kZer); g.drawString(l.zer, 4 + l.xZer + 7 - 1, (i + 1) * 15);
    }
  }

}
