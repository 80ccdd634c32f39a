/*
 * Drives zone 1 lobby features through two clients, a and b, which hasi opens once and bukatu
 * closes once. The features are the member list with each member's config, flag changes, room chat
 * with muting and leaving, private chat, friend and enemy relations, search and the who-is-in
 * request, abuse reports, and settings that must survive a new sign-in. Every test shares a and b,
 * so anything one test changes (flags, rooms, relations) is still there for the next. Each effect
 * on the other side is checked through an itxaron condition rather than asserted at once.
 */
package ludo.zerbitzari;

import static ludo.zerbitzari.Bezeroa.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Lobby jobs of the stand-in, through two clients (ana, bego) in zone 1. */
public class GelaTest {
	static Bezeroa a, b;

	@BeforeClass
	public static void hasi() throws Exception {
		// zona(false) is the same call every lobby and table test makes, while TxapelketaTest
		// passes true for the tournament zone.
		a = new Bezeroa("ana", "anapass").zona(false);
		b = new Bezeroa("bego", "begopass").zona(false);
		// Tests look b up through a.kide("bego") and would get null if a did not list b yet, so
		// the class setup ends on that condition.
		itxaron("ana sees bego", () -> a.kide("bego") != null);
	}

	/**
	 * The clients are shared by all tests, so they are closed here once rather than after each
	 * test.
	 */
	@AfterClass
	public static void bukatu() { a.itxi(); b.itxi(); }

	/** Text lines of a chat panel (Irakur) */
	static List<String> lerroak(Object irakur) {
		List<String> r = new ArrayList<>();
		// Builds one "nork: zer" string per item of the panel's list and loops over a copy of that
		// list, so items added during the loop are not seen. MahaiTest reuses this helper for
		// table chat.
		for (Object lin : new ArrayList<>((List<?>) f(f(irakur, "ta"), "parr"))) r.add(f(lin, "nork") + ": " + f(lin, "zer"));
		return r;
	}

	@Test
	public void zerrendakEtaIrtetea() throws Exception {
		// the lobby list with each player's config (icon, flags, a rating per game)
		Object kb = a.kide("bego");
		// The member entry carries one sailkak element per entry of the client's "azalak" map, so
		// the two sizes must match, and the first element must not be null.
		assertEquals(a.mapa("azalak").size(), ((Object[]) f(kb, "sailkak")).length);
		assertNotNull(((Object[]) f(kb, "sailkak"))[0]);
		assertTrue((Boolean) m(kb, "flagi", a.kz("F_UTOF")));
		// A third client signs in so that a's list is seen to gain it and then, after itxi, to
		// lose it. It is closed here, not in bukatu.
		Bezeroa k = new Bezeroa("koldo", "koldopass").zona(false);
		itxaron("koldo in ana's list", () -> a.kide("koldo") != null);
		k.itxi();
		itxaron("koldo out of ana's list", () -> a.kide("koldo") == null);
	}

	@Test
	public void aukerak() {
		int ve = a.kz("F_MAPA");
		// zen is the flag as b sees a before the change, and the condition only needs the value to
		// differ from it, so the test works whether the flag started set or clear.
		boolean zen = (Boolean) m(b.kide("ana"), "flagi", ve);
		m(a.neu(), "aldaflag", ve);
		itxaron("bego sees ana's new flags", () -> (Boolean) m(b.kide("ana"), "flagi", ve) != zen);
	}

	@Test
	public void topak() {
		// Each client asks for the room list before joining room 1, and its "talk" entry for room
		// 1 is expected only once it is in.
		m(a.bb(), "eskaZenbTopak");
		itxaron("room list", () -> a.mapa("topak").containsKey("1"));
		m(a.sare(), "bezKideTopa", null, "1", 1);
		itxaron("ana in room 1", () -> f(a.mapa("topak").get("1"), "talk") != null);
		m(b.bb(), "eskaZenbTopak");
		itxaron("room list", () -> b.mapa("topak").containsKey("1"));
		m(b.sare(), "bezKideTopa", null, "1", 1);
		itxaron("bego in room 1", () -> f(b.mapa("topak").get("1"), "talk") != null);
		Object ta = f(a.mapa("topak").get("1"), "talk"), tb = f(b.mapa("topak").get("1"), "talk");
		m(a.sare(), "bezEsanTopa", null, "1", "kaixo gela");
		itxaron("bego reads ana", () -> lerroak(tb).contains("ana: kaixo gela"));
		// The sender's own panel also holds the line it sent.
		assertTrue(lerroak(ta).contains("ana: kaixo gela"));
		// bego mutes ana: her next line (after bego's, so the stand-in has the mute) does not reach bego
		m(b.bb(), "gorraBez", "ana", true);
		m(b.sare(), "bezEsanTopa", null, "1", "entzun dut");
		itxaron("ana reads bego", () -> lerroak(ta).contains("bego: entzun dut"));
		m(a.sare(), "bezEsanTopa", null, "1", "isildua");
		itxaron("ana's line", () -> lerroak(ta).contains("ana: isildua"));
		// b's "azkena" is sent after a's muted line, so once b sees its own line, a's line would
		// already be there if lines arrive in the order sent. That is what lets the assertFalse
		// below mean the mute worked.
		m(b.sare(), "bezEsanTopa", null, "1", "azkena");
		itxaron("bego's line", () -> lerroak(tb).contains("bego: azkena"));
		assertFalse(lerroak(tb).contains("ana: isildua"));
		// The mute is lifted so that b hears a again in any later test on the shared clients.
		m(b.bb(), "gorraBez", "ana", false);
		// bego leaves the room (her client asks the list again: one left in it)
		m(b.bb(), "itxiTalk", tb);
		itxaron("room 1 with one in it", () -> (Integer) f(b.mapa("topak").get("1"), "jende") == 1);
		m(a.sare(), "bezEsanTopa", null, "1", "joan da");
		itxaron("ana's line", () -> lerroak(ta).contains("ana: joan da"));
		// Once a has "joan da" back, b, which closed tb by leaving, must not have it.
		assertFalse(lerroak(tb).contains("ana: joan da"));
	}

	@Test
	public void bis() {
		// One private line from a makes a "solasak" entry keyed by the other's name on both sides,
		// and closing b's entry must clear a's as well.
		m(a.sare(), "bezEsanBis", null, "bego", "kaixo bego");
		itxaron("bego's private chat with ana", () -> b.mapa("solasak").get("ana") != null);
		itxaron("ana's private chat with bego", () -> a.mapa("solasak").get("bego") != null);
		m(b.bb(), "itxiTalk", b.mapa("solasak").get("ana"));
		itxaron("ana told bego closed it", () -> a.mapa("solasak").get("bego") == null);
	}

	@Test
	public void harremanak() throws Exception {
		// klaseBerri builds an EHarreman from (owner, flag, name, 0, false, flag). The first and
		// last flags are true here and for the friend with the bell, and false for the enemy
		// below.
		Object h = klaseBerri(a, "ralnovik.zona.EHarreman", a.bb(), true, "bego", 0, false, true);
		m(a.ek(), "wHarre", h);
		itxaron("bego is in (friend)", () -> a.mapa("harremanak").get("bego") != null && (Boolean) f(a.mapa("harremanak").get("bego"), "dagoen"));
		itxaron("bego knows ana has her as friend", () -> (Boolean) f(b.kide("ana"), "laguNaiz"));
		// After bezLagunik with a null argument, b's relation entry is expected to report zone
		// "1", the zone every client here uses.
		m(a.sare(), "bezLagunik", (Object) null);
		itxaron("bego's zone", () -> "1".equals(f(a.mapa("harremanak").get("bego"), "zona")));
		// an enemy, then no relation
		m(a.ek(), "wHarre", klaseBerri(a, "ralnovik.zona.EHarreman", a.bb(), false, "koldo", 0, false, false));
		itxaron("koldo is an enemy", () -> (Boolean) m(a.bb(), "etsaiDen", "koldo"));
		m(a.bb(), "botaHarre", a.mapa("harremanak").get("koldo"));
		// a friend (with the bell) comes in and goes
		m(a.ek(), "wHarre", klaseBerri(a, "ralnovik.zona.EHarreman", a.bb(), true, "nerea", 0, false, true));
		itxaron("nerea known", () -> a.mapa("harremanak").get("nerea") != null);
		// The relation to nerea is made before she signs in, so dagoen starts false, turns true
		// when her client joins and false again after itxi.
		assertFalse((Boolean) f(a.mapa("harremanak").get("nerea"), "dagoen"));
		Bezeroa n = new Bezeroa("nerea", "nereapass").zona(false);
		itxaron("nerea comes in", () -> (Boolean) f(a.mapa("harremanak").get("nerea"), "dagoen"));
		n.itxi();
		itxaron("nerea left", () -> !(Boolean) f(a.mapa("harremanak").get("nerea"), "dagoen"));
	}

	@Test
	public void bilaketaEtaDena() {
		List<Object> ikusi = new ArrayList<>();
		((java.util.Observable) a.kide("bego")).addObserver((Observer) (o, x) -> ikusi.add(x));
		m(a.bb(), "eragin", "BEG");
		itxaron("bego highlighted", () -> ikusi.contains("klik"));
		long[] noiz = (long[]) f(a.bb(), "noizDena");
		// lehen keeps element 0 from before the request, so the assert can tell that
		// eskaDena(true) wrote a new value.
		long lehen = noiz[0];
		m(a.bb(), "eskaDena", true);
		assertTrue(noiz[0] != lehen); // asked (the answer may be in already)
		// The eskaDena field turns false once the answer is in, which can already be the case when
		// this line runs.
		itxaron("who is in, answered", () -> !(Boolean) f(a.bb(), "eskaDena"));
	}

	@Test
	public void irain() throws Exception {
		// The third argument is the report body, and the expected log text places it after a
		// header naming reporter, target and "top".
		m(a.bb(), "iraindua", "bego", "top", "bego\nzozo hori");
		itxaron("report in the stand-in's log", () -> {
			// A failed read yields false instead of an exception, so the condition just reports
			// "not found".
			try { return new String(Files.readAllBytes(log.toPath())).contains("ABUSE REPORT by ana against bego (top):\nbego\nzozo hori"); }
			catch (Exception e) { return false; }
		});
	}

	@Test
	public void ikonoaSortakGustokoakGordeta() throws Exception {
		Bezeroa u = new Bezeroa("unai", "unaipass").zona(false);
		// Entry 3 of tAzal is read before taxutu toggles it, so the new sign-in can expect the
		// opposite value.
		Object azal = ((Object[]) f(u.bb(), "tAzal"))[3];
		boolean taxu = (Boolean) f(m(azal, "sa"), "taxu");
		m(azal, "taxutu");
		m(u.sare(), "bezSaveIkon", null, 4242);
		m(u.sare(), "bezSortak", null, "bris=kuku");
		// noizNahiago is expected to fall to 0 once the pending settings are sent, and u is closed
		// only after that and after others see icon 4242.
		itxaron("sent", () -> (Long) f(u.neu(), "noizNahiago") == 0);
		itxaron("others see the icon", () -> (Integer) f(a.kide("unai"), "zIkon") == 4242);
		u.itxi();
		Bezeroa u2 = new Bezeroa("unai", "unaipass").zona(false);
		try {
			// u2 is a fresh client for the same user that sets nothing itself, so the icon, the
			// toggled taxu and "bris=kuku" must come from what u stored.
			assertEquals(4242, f(u2.neu(), "zIkon"));
			assertEquals(!taxu, f(m(((Object[]) f(u2.bb(), "tAzal"))[3], "sa"), "taxu"));
			assertEquals("bris=kuku", m(u2.klase("ralnovik.bakar.DefineBaraja"), "strJuegos"));
		} finally { u2.itxi(); }
	}

	static Object klaseBerri(Bezeroa c, String k, Object... a) throws Exception {
		// Takes a declared constructor whose parameter count equals the number of arguments, so
		// same-arity overloads are not told apart. setAccessible lets it call non-public ones.
		for (java.lang.reflect.Constructor<?> x : c.klase(k).getDeclaredConstructors())
			if (x.getParameterCount() == a.length) { x.setAccessible(true); return x.newInstance(a); }
		throw new RuntimeException("no constructor " + k);
	}
}
