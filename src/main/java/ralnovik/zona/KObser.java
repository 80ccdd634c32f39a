package ralnovik.zona;

import java.util.Observable;

/**
 * Jakinarazi aurretik setChanged deitzen duen Observable
 */
public class KObser extends Observable {
	/**
	 * Observable notifies only when its changed flag is set, so setChanged makes every call
	 * notify.
	 */
	public void obser(Object x) { setChanged(); super.notifyObservers(x); 
	}
}
