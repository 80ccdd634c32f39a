package ludo.zerbitzari;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;


/**
 * One Gameroom Classic client as the program runs it (Ekikus.main, Sarrera's sign-in, the zone button, Buru/ESare),
 * each in its own class loader since the client keeps its state in statics; driven and read by reflection.
 */
class Bezeroa {
	static File log;
	final ClassLoader cl;
	final Class<?> ekikus;
	final Object sarrera;
	final String izen;

	/** The stand-in on loopback, once per JVM, and the two settings that point the client at it */
	static synchronized void zerbitzaria() throws Exception {
		// The temporary log is created once per JVM, and later calls reuse it.
		if (log == null) {
			log = File.createTempFile("zerbitzari", ".log");
			System.setProperty("zerbitzari.log", log.getPath());
		}
		System.setProperty("gameroom.web", "http://127.0.0.1:8080");
		System.setProperty("gameroom.server", "127.0.0.1");
		Zerbitzari.hasi();
	}

	static URL[] bideak() throws Exception {
		Set<URL> r = new LinkedHashSet<>();
		// Each resource found marks one classpath root, which is its URL minus the resource path.
		// For example ".../classes/ralnovik/zona/Ekikus.class" gives ".../classes/". Resources not
		// found are skipped, and a root met twice is kept once.
		for (String s : new String[] { "ralnovik/zona/Ekikus.class", "org/torsaza/lw/LwApplet.class", "ludo/beti/ikonoak.gif", "img/sijar/mugi.png" }) {
			URL u = Bezeroa.class.getClassLoader().getResource(s);
			if (u == null) continue;
			String e = u.toString();
			r.add(new URL(e.substring(0, e.length() - s.length())));
		}
		return r.toArray(new URL[0]);
	}

	/** Opens the program and signs in with nick and password (Sarrera's button) */
	Bezeroa(String iz, String ph) throws Exception {
		zerbitzaria();
		izen = iz;
		// The parent is the platform loader, so every client loads its own copy of the client
		// classes and no statics are shared.
		cl = new URLClassLoader(bideak(), ClassLoader.getPlatformClassLoader());
		ekikus = cl.loadClass("ralnovik.zona.Ekikus");
		edt(() -> ekikus.getMethod("main", String[].class).invoke(null, (Object) new String[0]));
		sarrera = sf(ekikus, "sarrera");
		edt(() -> {
			((JTextComponent) f(sarrera, "jname")).setText(iz);
			((JTextComponent) f(sarrera, "jph")).setText(ph);
			((AbstractButton) f(sarrera, "bid")).doClick();
			return null;
		});
		itxaron("sign-in answer", () -> mezua().length() > 1);
		// An empty task on the event thread lets the events queued before it finish.
		edt(() -> null);
	}

	/** The sign-in window's message line */
	String mezua() { return ((JLabel) f(sarrera, "jmsg")).getText().trim(); }

	/** Sarrera's own text for a sign-in answer key (hola, ph, izen…) */
	String sarreraTestu(String gako) {
		// The answer texts are indexed by nhiz.
		return ((java.util.Map<String, String[]>) f(sarrera, "hiztegisartu")).get(gako)[(Integer) f(sarrera, "nhiz")];
	}

	boolean zonakIkusgai() { return ((JComponent) f(sarrera, "p2")).isVisible(); }

	/** Clicks a zone button and waits until the client is online */
	Bezeroa zona(boolean txapelketak) throws Exception {
		edt(() -> { ((AbstractButton) f(sarrera, txapelketak ? "bzonator" : "bzonaludo")).doClick(); return null; });
		// Online means gunean is true and the own nick is listed in kideak.
		itxaron("online", () -> (Boolean) f(bb(), "gunean") && kide(izen) != null);
		return this;
	}

	/** Connects again (as after a fall) */
	void zonaBerriz() {
		m(bb(), "saiaKonek");
		itxaron("online again", () -> (Boolean) f(bb(), "gunean") && kide(izen) != null);
	}

	Object ek() { return sf(ekikus, "ek"); }
	Object bb() { return f(ek(), "bb"); }
	Object neu() { return f(bb(), "neu"); }
	Object sare() { return f(bb(), "sare"); }
	java.util.Map<?, ?> mapa(String izena) { return (java.util.Map<?, ?>) f(bb(), izena); }
	Object kide(String k) { return m(f(bb(), "kideak"), "get", k); }
	/** My table (the first one, or number l) */
	Object lehia(int l) { return mapa("lehiak").get(l); }
	Object galdera(String g) { return mapa("hgaldegako").get(g); }
	Class<?> klase(String k) { try { return cl.loadClass(k); } catch (ClassNotFoundException e) { throw new RuntimeException(e); } }
	int kz(String k) { return (Integer) sf(klase("ludo.protocolo.KZubi"), k); }

	/** Answers a question the client asks (Galdera): 1 yes, 2 no */
	void erantzun(String g, int r) {
		itxaron("question " + g, () -> galdera(g) != null && f(galdera(g), "galdI") != null);
		m(galdera(g), "eran", r);
	}

	/** Leaves as the exit menu does, and closes the window */
	void itxi() {
		try {
			// Leaves only when a connection exists. Any failure while closing is swallowed.
			if (f(bb(), "sare") != null) m(bb(), "sareMoztu", "joan", "ospa", false);
			JFrame v = (JFrame) sf(ekikus, "ventana");
			SwingUtilities.invokeAndWait(v::dispose);
		} catch (Exception e) {}
	}

	////////////////////////////// reflection //////////////////////////////

	static Field field(Class<?> c, String f) {
		// Walks up the superclasses. The first class declaring the name wins.
		for (; c != null; c = c.getSuperclass())
			try { Field x = c.getDeclaredField(f); x.setAccessible(true); return x; } catch (NoSuchFieldException e) {}
		throw new RuntimeException("no field " + f);
	}

	static Object f(Object o, String f) {
		try { return field(o.getClass(), f).get(o); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
	}

	static Object sf(Class<?> c, String f) {
		try { return field(c, f).get(null); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
	}

	static void set(Object o, String f, Object v) {
		try { field(o.getClass(), f).set(o, v); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
	}

	/** Calls method name of o (or of the class o, if it is a Class) with args matched by count and type */
	static Object m(Object o, String name, Object... a) {
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		for (Class<?> k = c; k != null; k = k.getSuperclass())
			for (Method x : k.getDeclaredMethods()) {
				if (!x.getName().equals(name) || x.getParameterCount() != a.length) continue;
				Class<?>[] p = x.getParameterTypes();
				boolean ok = true;
				// null matches any non-primitive parameter. Only int, boolean and long are boxed
				// for matching, so a parameter of another primitive type matches no argument.
				for (int i = 0; i < a.length; i++) ok &= a[i] == null ? !p[i].isPrimitive() : wrap(p[i]).isInstance(a[i]);
				if (!ok) continue;
				try {
					x.setAccessible(true);
					// Invoked statically when o is a Class. The first method matching by count and
					// type is used.
					return x.invoke(o instanceof Class ? null : o, a);
				} catch (java.lang.reflect.InvocationTargetException e) {
					// Rethrows the method's own exception, not the reflection wrapper.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) { throw new RuntimeException(e); }
			}
		throw new RuntimeException("no method " + name + "/" + a.length + " in " + c);
	}

	static Class<?> wrap(Class<?> p) {
		return p == int.class ? Integer.class : p == boolean.class ? Boolean.class : p == long.class ? Long.class : p;
	}

	static void edt(Callable<?> c) throws Exception {
		Exception[] ex = new Exception[1];
		// An exception from the task is carried back and rethrown on the calling thread.
		SwingUtilities.invokeAndWait(() -> { try { c.call(); } catch (Exception e) { ex[0] = e; } });
		if (ex[0] != null) throw ex[0];
	}

	/** Waits (10 s at most) until the condition holds, else the test fails */
	static void itxaron(String zer, BooleanSupplier b) {
		long muga = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < muga) {
			// A RuntimeException while checking counts as not yet, for example a field that is
			// still null.
			try { if (b.getAsBoolean()) return; } catch (RuntimeException e) {}
			try { Thread.sleep(50); } catch (InterruptedException e) { return; }
		}
		fail("waited in vain for: " + zer);
	}
}
