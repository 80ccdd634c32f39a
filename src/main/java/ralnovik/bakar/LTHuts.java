/*
 * Square canvas filled with the background colour named k, with a preferred size of t by t pixels.
 */
package ralnovik.bakar;

import java.awt.Dimension;

import org.torsaza.lw.LwCanvas;

public class LTHuts extends LwCanvas {
int tam;
public LTHuts(int t,String k) {
    LTErab.bg(this,k);
    tam = t;
    }

public Dimension getPreferredSize() {return new Dimension(tam,tam);}
}
