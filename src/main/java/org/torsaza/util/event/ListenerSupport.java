/*
 * Keeps a lazily created list of listeners without duplicates and hands each event to every
 * listener through the subclass's two-argument perform. Static counters track live instances and
 * registered listeners for stat.
 */
package org.torsaza.util.event;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

public abstract class ListenerSupport {

	public ListenerSupport() {
		zins++;
	}

	public static int zins = 0;
    public static int zlis = 0;
    public static String stat() {
    	return "ListenerSupport: "+zins+" "+zlis;
    }
	
	protected void finalize() {
		zins--;
	  if(listeners != null)
	    zlis -= listeners.size();

	}

	private Vector<EventListener>	listeners;

	public void addListener(EventListener el) {
		if(listeners == null)
			listeners = new Vector<EventListener>(1);

		if (!listeners.contains(el)) {
		  listeners.addElement(el);
	      zlis++;
		}
	}

	public void removeListener(EventListener el) {
		if(listeners != null && listeners.contains(el)) {
		  zlis--;

		  listeners.removeElement(el);
		  // Dropping the empty vector lets perform and finalize skip it.
		  if(listeners.size() == 0)
		    listeners = null;
		}
	}

	/**
	 * Iterates over a copy so a listener can add or remove listeners during dispatch without
	 * disturbing the loop.
	 */
	public void perform(EventObject ev) {
		if(listeners != null)
			for (EventListener el : new Vector<EventListener>(listeners))
				perform(el, ev);
	}

	public abstract void perform(EventListener el, EventObject ev);
}
