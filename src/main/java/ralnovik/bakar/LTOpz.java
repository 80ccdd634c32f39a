/*
 * Checkbox-like option built on LTLabel: paint draws a tbor-square box at tx, and when hauxe is
 * set it draws a ta-square mark centred in the box. The text is indented by ezkerrean() to leave
 * room for the box, and a press passes the option itself to the listener. Text is translated as an
 * "hi." key unless it starts with a digit.
 */
package ralnovik.bakar;

import java.awt.Graphics;

import ludo.beti.KErab;

public class LTOpz extends LTLabel {
/**
 * tbor is the box side and ta the mark side, in pixels.
 */
static int tbor = 10,ta = 4;
public boolean hauxe;
boolean ezin;
public LTOpz(String s,AginteEntzule ae,int f) {this(s,ae,f,s.length() == 0 || !Character.isDigit(s.charAt(0)));}
public LTOpz(String s,AginteEntzule ae,int f,boolean itzuli) {
	super(itzuli ? "hi." + s : s,0,false,f,1,1,null);
    jarriAginte(ae,(Object)this,false);
	}

public void aukera(boolean auk) {aukera(auk,false);}
public void aukera(boolean auk,boolean ez) {
    // Nothing is recoloured when state and disabled flag are unchanged.
    if (hauxe == auk && ezin == ez && kolore != null) return;
    hauxe = auk;
    String s;
    // Selected uses "adi"; unselected uses "gris" when ez is set, otherwise "lin". ezin is only
    // updated on unselect.
    if (auk) s = "adi";
    else {
        ezin = ez;
        s = ez ? "gris" : "lin";
        }
    kolore(s,null,0);
    repaint();
    }
public void flip() {aukera(!hauxe);}

public int ezkerrean() {return tbor + 4;}

public void paint(Graphics g) {
	super.paint(g);
	g.setColor(KErab.kol(isEnabled() ? "menu" : "azul1"));
    // Centres the box vertically at the text's x.
    int y = (getSize().height - tbor)/2;
	g.fillRect(tx,y,tbor,tbor);
	g.draw3DRect(tx,y,tbor-1,tbor-1,hauxe);
    if (hauxe) {
        g.setColor(KErab.kol(isEnabled() ? "tit" : "menu"));
        g.fillRect(tx + (tbor - ta)/2,y + (tbor - ta)/2,ta,ta);
        }
     }
}
