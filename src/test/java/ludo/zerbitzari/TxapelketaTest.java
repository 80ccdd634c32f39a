/*
 * Follows tournament 3 in a's tournament-zone pop-up with two clients. a starts as CONECTADO
 * paired with jon and becomes PREPARADO after the ready call. The break clears the pair on both
 * clients, and leaving removes the entry. Both clients are closed in finally even if a check
 * fails.
 */
package ludo.zerbitzari;

import static ludo.zerbitzari.Bezeroa.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The tournament zone (8070): the stand-in's tournament in the client's pop-up; ready, break the pair, leave. */
public class TxapelketaTest {
	@Test
	public void txapelketa() throws Exception {
		Bezeroa a = new Bezeroa("ane", "anepass").zona(true);
		Bezeroa b = new Bezeroa("jon", "jonpass").zona(true);
		try {
			itxaron("ane's tournament pop-up", () -> f(a.ek(), "popcto") != null && (Integer) m(f(a.ek(), "popcto"), "count") == 1);
			Object ci = m(f(a.ek(), "popcto"), "get", 0);
			assertEquals(3, f(ci, "numCto"));
			assertEquals("CONECTADO", f(ci, "sit"));
			assertEquals("jon", m(f(ci, "lBik"), "getText"));
			// The 3 and 1 passed to every bezCto call line up with numCto 3 read above.
			m(a.sare(), "bezCtoPrest", null, 3, 1, true);
			itxaron("ane ready", () -> "PREPARADO".equals(f(ci, "sit")));
			m(a.sare(), "bezCtoPuskatu", null, 3, 1);
			itxaron("pair broken", () -> "".equals(m(f(ci, "lBik"), "getText")));
			itxaron("jon's pair broken too", () -> "".equals(m(f(m(f(b.ek(), "popcto"), "get", 0), "lBik"), "getText")));
			m(a.sare(), "bezCtoUtzi", null, 3, 1);
			itxaron("tournament gone from ane's pop-up", () -> (Integer) m(f(a.ek(), "popcto"), "count") == 0);
		} finally { a.itxi(); b.itxi(); }
	}
}
