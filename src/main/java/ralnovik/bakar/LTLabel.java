/*
 * Text label canvas with an optional click action, border and button fill. Text given as "HI.key"
 * is translated through KErab.hi, and the key is kept in gako so the tooltip can look up
 * gako+".TIP". The size comes from font metrics plus gaps; paint shrinks the font by up to two
 * points to fit and places the text by alig. When active (agen set and enabled), hover sets barru
 * and either underlines the text or tints aita with kaita. Subclasses indent the text through
 * ezkerrean().
 */
package ralnovik.bakar;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import ludo.beti.KErab;

import org.torsaza.lw.Cursorable;
import org.torsaza.lw.LwCanvas;
import org.torsaza.lw.LwComponent;
import org.torsaza.lw.LwToolkit;
import org.torsaza.lw.TooltipInfo;
import org.torsaza.lw.event.LwMouseEvent;
import org.torsaza.lw.event.LwMouseListener;

public class LTLabel extends LwCanvas implements LwMouseListener,Cursorable,TooltipInfo,Isolable {

/**
 * Drops the listener, payload and parent references for LTErab.isola.
 */
public void isola() {agen = null; agob = null; ma = null; aita = null;}

public String esan;
public String gako; // HI identifikadorea, tip'a egiteko KErab.hi-k itzultzen duena
int alig; // 0: ezkerrean, 1: erdian, bestela: eskuinean
public int tam;
int gapH,gapW;
boolean bold;
public boolean barru;
public AginteEntzule agen;
Object agob; // pasatu nahi diogun objektua click egitean
MouseAdapter ma;
public Color kolore;
/**
 * X of the text, set by paint and read by subclasses such as LTOpz.
 */
public int tx;

public LwComponent aita;
public String kaita;

public Color kolErtz; // null bada, ez da ertzik izango
private Color kolBot,kolBotArgi;

public LTLabel() {this("");}
public LTLabel(String s) {this(s,0,false);}
public LTLabel(String s,int a,boolean b) {this(s,a,b, 12,3,2,null);}
public LTLabel(String s,int a,boolean b,int x,int gw,int gh,String k) {
    esan(s); alig = a;
    gapW = gw; gapH = gh;
    tam = x; bold = b;
    // With no colour name given, the text uses "lin".
    kolore = KErab.kol(k != null ? k : "lin");
    }

private void esan(String s) {
    // The "HI." prefix is matched in any case; the key is what follows its 3 characters.
    boolean gk = s != null && s.toUpperCase().startsWith("HI.");
    esan = (gk) ? KErab.hi(s.substring(3)) : s;
    gako = (gk) ? s.substring(3) : null;
    // azken atala letra larriz badago, gakotik kendu
    int x;
    // Example: "menu.open.TITLE" leaves the key "menu.open"; a lowercase last segment is kept.
    if (gako != null && (x = gako.lastIndexOf(".")) > -1 && gako.substring(x).equals(gako.substring(x).toUpperCase())) gako = gako.substring(0,x);
   }

public void eginBotoi(Color ertz,Color atze,Color argi) {
    kolErtz = ertz;
    kolBot = atze;
    // kolBotArgi replaces the fill while an active label is hovered.
    kolBotArgi = argi;
    }

public void kolore(String hizki,String atze,int bol) {
    LTErab.bg(this,atze);
    if (hizki != null) kolore = KErab.kol(hizki);
    // bol above 0 sets bold, below 0 clears it, 0 leaves it; the label is opaque only when a
    // background is given.
    if (bol != 0) bold = bol > 0;
    setOpaque(atze != null);
    vrp();
    }

public Dimension tam(int x) {
    FontMetrics fm = LwToolkit.getFontMetrics(KErab.ffami(x, bold));
    // Width is the indent, both gaps and the text width, plus 2 for a border; height is both gaps
    // plus the font height, plus 2 for a border.
    return new Dimension(ezkerrean() + 2 * gapW + (esan == null ? 0 : fm.stringWidth(esan)) +
                            ((kolErtz == null) ? 0 : 2),
                         2 * gapH + fm.getHeight() + ((kolErtz == null) ? 0 : 2));
    }

public Dimension getPreferredSize() {
    Dimension r = tam(tam);
    return new Dimension((psWidth >= 0) ? psWidth : r.width,
                         (psHeight >= 0) ? psHeight : r.height);
    }

// testuaren ezkerreko tartea; azpiklaseek aldatzen dute
public int ezkerrean() {return 0;}

public void paint(Graphics g) {
    int z = getSize().width;
    int h = getSize().height;

    // ez badago lekurik, letra bi puntu arte txikitu
    int t = tam;
    int zz;
    // Tries tam, tam-1 and tam-2 at most; with tam 12 and too little room it stops at 10 even if
    // the text still overflows, and zz keeps the last width tried.
    for (; (zz = tam(t).width) > z && t > tam - 2; t--);

    if (kolBot != null) {
        g.setColor(akt() && barru ? kolBotArgi : kolBot);
        g.fillRect(0,0,z,h);
        }
    if (kolErtz != null) {
        g.setColor(kolErtz);
        g.drawRect(0,0,z - 1,h - 1);
        }

    if (esan == null) return;

    g.setFont(KErab.ffami(t, bold));
    FontMetrics fm = LwToolkit.getFontMetrics(KErab.ffami(t, bold));

    g.setColor(isEnabled() ? kolore : KErab.nahastu(kolore,KErab.kol("gris")));
    // alig 0 left-aligns at gapW, 1 centres, other values right-align; z 100, zz 60 and gapW 3
    // centred give 3 + 34/2 = 20.
    tx = gapW + ((alig == 0) ? 0 : Math.max(0,(z - zz - 2 * gapW)/((alig == 1) ? 2 : 1)));
    int ty = (h - fm.getHeight())/2 + fm.getMaxAscent();
    // Shifts by the subclass indent and by 1 pixel inside a border.
    int ek = ezkerrean() + ((kolErtz == null) ? 0 : 1);
    // The hover underline only appears on plain labels: no button fill and no kaita tint.
    if (kolBot == null && akt() && barru && kaita == null) g.drawLine(tx + ek,ty + fm.getDescent(),tx +fm.stringWidth(esan)  + ek, ty + fm.getDescent());
    g.drawString(esan,tx + ek,ty);
    }

public String getText() {return esan;}
public void setText(String s) {
    // Berdina den kasuan ez dago ezer egiteko
    if (esan == null || !esan.equals(s)) {esan(s); vrp();}
    }
void barruan(boolean b) {
    // Inactive labels ignore hover, so barru keeps its last value; with aita set, aita's
    // background changes instead of a repaint.
    if (!akt()) return;
    barru = b;
    if (aita != null) LTErab.bg(aita,b ? kaita : null);
    else repaint();
    }

 public void jarriAginte(AginteEntzule ae,Object x,boolean ktit) {
     agob = x;
     agen = ae;
     // ktit also switches the text colour to "tit".
     if (ktit) kolore = KErab.kol("tit");
     }

public void mouseExited(LwMouseEvent me) {
    barruan(false);
    }
public void mouseEntered(LwMouseEvent me) {
    barruan(true);
    }

public void mouseClicked(LwMouseEvent me) {}
public void mouseReleased(LwMouseEvent me) {}
public void mousePressed(LwMouseEvent me) {
    if (akt()) agen.aginte(agob);
    }

public boolean akt() {return agen != null && isEnabled();}

public int getCursorType(int x,int y) {return !akt() ? Cursor.DEFAULT_CURSOR : Cursor.HAND_CURSOR;}

public LwComponent getTooltip(int x, int y) {
    if (gako == null) return null;
    // An empty translation means no tooltip.
    String itz = KErab.hi(gako+".TIP");
    return itz.length() > 0 ? new LTTip(itz) : null;
    }
}
