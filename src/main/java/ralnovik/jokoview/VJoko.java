/*
 * Abstract base for game views: a panel holding its Txoko environment, with a factory that builds
 * a view from a class name.
 */
package ralnovik.jokoview;

import ludo.beti.KErab;

import org.torsaza.lw.LwPanel;

/**
 * Jokoaren ikuspegi partikularraren abstrakzioa.
 */

public abstract class VJoko extends LwPanel {
public Txoko txoko; // mezu-koadroak eta abar daukana

public abstract void itxi();

/**
 * Needs a public no-argument constructor; any failure, such as an unknown class or a class that is
 * not a VJoko, goes to KErab.akats and yields null.
 */
public static VJoko load(String s) {
	try { return (VJoko)Class.forName(s).newInstance(); } catch(Exception e) { KErab.akats(e); }
	return null;
	}

public abstract void moldatu();
public abstract boolean moldatuBehar();

public abstract void showit();
public abstract boolean pictit(Object im);
public abstract void erakutsi();
public abstract void ertza(int z);

public abstract boolean hasteko();

public abstract boolean txatBakar();

public abstract double propxy();

public abstract void iraulith();
public abstract boolean iraulible();

}
