/*
 * Hashtable whose String overloads of get, put and remove store and look up keys through
 * KZubi.tocayo, so keys that tocayo maps alike share one entry.
 */
package ralnovik.zona;

import java.util.Hashtable;

import ludo.protocolo.KZubi;

public class Hashtocay<T> extends Hashtable<String,T> {
private static final long serialVersionUID=1L;

public T get(String s) {
	return super.get(KZubi.tocayo(s));
	}
public T put(String s,T x) {
	return super.put(KZubi.tocayo(s),x);
	}
public void remove(String s) {
	super.remove(KZubi.tocayo(s));
	}
}
