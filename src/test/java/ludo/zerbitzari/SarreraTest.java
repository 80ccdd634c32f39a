package ludo.zerbitzari;

import static org.junit.Assert.*;

import org.junit.Test;

/** Sign-in (naiz2017) through Sarrera, and the socket's init through the zone button. */
public class SarreraTest {
	@Test
	public void sartuEtaZonara() throws Exception {
		Bezeroa a = new Bezeroa("miren", "mirenpass");
		try {
			// The greeting is the "hola" text followed by ", miren".
			assertEquals(a.sarreraTestu("hola") + ", miren", a.mezua());
			assertTrue(a.zonakIkusgai());
			a.zona(false);
			Object neu = a.neu();
			assertEquals("miren", Bezeroa.f(neu, "izen"));
			// unpaid, with the daily free seconds; the free game of the day named
			assertFalse((Boolean) Bezeroa.m(neu, "isPlus"));
			assertTrue((Integer) Bezeroa.f(neu, "debaldeSecs") > 0);
			// The first space-separated name in libre is the free game of the day; its skin must
			// be marked free.
			Object azal = a.mapa("azalak").get(Zerbitzari.z.libre.split(" ")[0]);
			assertTrue((Boolean) Bezeroa.f(azal, "libre"));
			assertNotNull(a.kide("miren"));
		} finally { a.itxi(); }
	}

	@Test
	public void pasahitzOkerra() throws Exception {
		Bezeroa a = new Bezeroa("miren", "ezdakit");
		try {
			// A wrong password gives only the "ph" text and keeps the zones hidden.
			assertEquals(a.sarreraTestu("ph"), a.mezua());
			assertFalse(a.zonakIkusgai());
		} finally { a.itxi(); }
	}
}
