/*
 * Forwards AWT mouse press, release, enter and exit events to the game controller, each tagged
 * with the key fixed at construction.
 */
package ludo.model.base;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class MouseAwt extends MouseAdapter
{
private GameController controller;
private String key;

public MouseAwt(GameController gc, String k) {controller=gc; key=k;}

public void mousePressed(MouseEvent me) {controller.mouseOn(key);}
public void mouseReleased(MouseEvent me) {controller.mouseOff(key);}
public void mouseEntered(MouseEvent me) {controller.mouseIn(key);}
public void mouseExited(MouseEvent me) {controller.mouseOut(key);}
}
