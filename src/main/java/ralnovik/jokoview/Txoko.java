/*
 * Interface the view uses to reach its hosting environment: AWT component, applet, messages, chat,
 * options and the game model.
 */
package ralnovik.jokoview;

import java.awt.Color;
import java.awt.Component;

import ludo.model.base.GameModel;

import org.torsaza.lw.LwApplet;
import org.torsaza.lw.LwComponent;

/**
 * Jokoaren ikuspegia daukan inguruneak izan beharreko metodoak.
 */
public interface Txoko {

/**
 * Tankera hands the returned component to KErab.itxaroni together with its images.
 */
Component etxe();
boolean istalita();
void baDabil(int waitms);

LwApplet applet();
void mezu(String cap, String str, boolean sf);
void itxi(VJoko joko);
void mezuPop(String s);
GameModel game();

double abiadura();

byte[] by(String s);
boolean maparik();

void txat(String who,Color color);
void txat(String who,Color whoc,String tx,Color c);
String izjoko();
String opzioa(int i);
void remove(LwComponent c);
int ikuspegi();

}
