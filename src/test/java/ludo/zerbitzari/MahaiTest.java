/*
 * Exercises tables in zone 1 with three shared clients: k opens, m sits and plays, a watches or
 * tries to sit. jokoa takes a table from opening to a running game and returns its number. mugitu
 * sends one move once the client is caught up and it is its turn. atal, kontr and luz read a
 * table's state, controller and log length. utzi runs after every test and closes each client's
 * tables, so every test starts with all three "lehiak" maps empty. States are compared with the kz
 * values named L_JOKO, L_BUKA, L_ETEN and L_EROR rather than literals.
 */
package ludo.zerbitzari;

import static ludo.zerbitzari.Bezeroa.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Table jobs of the stand-in through two or three clients in zone 1: koldo opens, miren plays, ane watches. */
public class MahaiTest {
	static Bezeroa k, m, a;
	/** Chess, white chosen by who opens (seat 0 = white, no shuffle), 5 minutes */
	static final String XAKE = "ajed\tb2\tbez\tb5\tb0\tb0\tb0\tb-1\tb-1\tb-\tbkolBlancas";

	@BeforeClass
	public static void hasi() throws Exception {
		k = new Bezeroa("koldo", "koldopass").zona(false);
		m = new Bezeroa("miren", "mirenpass").zona(false);
		a = new Bezeroa("ane", "anepass").zona(false);
		// The condition covers k and m seeing a, the last client to sign in.
		itxaron("all see all", () -> k.kide("ane") != null && m.kide("ane") != null);
	}

	@AfterClass
	public static void bukatu() { k.itxi(); m.itxi(); a.itxi(); }

	/** Each test leaves its tables */
	@After
	public void utzi() {
		for (Bezeroa c : new Bezeroa[] { k, m, a })
			for (Object l : c.mapa("lehiak").values().toArray()) if (f(l, "mahai") != null) m(l, "itxi", "joan");
		// Every map must empty, including entries for tables a client only sees listed.
		itxaron("tables gone", () -> k.mapa("lehiak").isEmpty() && m.mapa("lehiak").isEmpty() && a.mapa("lehiak").isEmpty());
	}

	static int atal(Bezeroa c, int l) { return (Integer) f(c.lehia(l), "atal"); }
	static Object kontr(Bezeroa c, int l) { return f(c.lehia(l), "controller"); }
	/**
	 * luz counts the moves in a client's controller log, so it is 1 after e2-e4 and 2 after the
	 * reply.
	 */
	static int luz(Bezeroa c, int l) { return (Integer) m(f(kontr(c, l), "log"), "length"); }

	/** c moves once its client has played what came before and it is its turn; the move is in its own log */
	static void mugitu(Bezeroa c, int l, String cmd) {
		// performedActions equal to luz means the client has applied every move in its log, and
		// only then, on its own turn, is the next move sent.
		itxaron(c.izen + "'s turn", () -> (Integer) f(kontr(c, l), "performedActions") == luz(c, l) && (Boolean) m(kontr(c, l), "isLocalTurn"));
		// n is read before firing, and the move counts as done when the client's own log grows
		// from n to n+1.
		int n = luz(c, l);
		m(kontr(c, l), "fireFromGame", cmd, false, false);
		itxaron(c.izen + " moved", () -> luz(c, l) == n + 1);
	}

	/** koldo opens with these conditions, miren sits, both answer "ready": the game runs; the table number */
	static int jokoa(String bald) {
		// The null second argument opens an ordinary table, whereas erronkaPasahitzaMugak passes a
		// member there for a challenge.
		m(k.bb(), "irekiBez", bald, null);
		// The table number is taken as the only key of k's map, which relies on utzi having
		// emptied it before.
		itxaron("koldo's table window", () -> k.mapa("lehiak").size() == 1 && kontr(k, (Integer) k.mapa("lehiak").keySet().iterator().next()) != null);
		int l = (Integer) k.mapa("lehiak").keySet().iterator().next();
		itxaron("miren sees the table", () -> m.lehia(l) != null);
		m(m.bb(), "jokatuBez", m.lehia(l), 1);
		k.erantzun("prest", 1);
		// Both players answer "prest", and only then is the game checked to be running.
		m.erantzun("prest", 1);
		int joko = k.kz("L_JOKO");
		// started on m's controller is checked together with both states, so k's first move does
		// not go to a game m has not begun.
		itxaron("game on", () -> atal(k, l) == joko && atal(m, l) == joko && (Boolean) f(kontr(m, l), "started"));
		return l;
	}

	@Test
	public void irekiEseriMugitu() {
		int l = jokoa(XAKE);
		// Seat 1 holds m, who sat, and seat 0 is k, who opened and, per XAKE, plays white.
		assertEquals("miren", f(f(((Object[]) f(k.lehia(l), "jokatu"))[1], "kide"), "izen"));
		assertNotNull(f(m.lehia(l), "glog"));
		// Both clients must hold the same randomSeed, so any random part of the game comes out the
		// same on both.
		assertEquals(f(f(k.lehia(l), "glog"), "randomSeed"), f(f(m.lehia(l), "glog"), "randomSeed"));
		mugitu(k, l, "e2-e4");
		itxaron("miren gets the move", () -> luz(m, l) == 1);
		mugitu(m, l, "e7-e5");
		itxaron("koldo gets the move", () -> luz(k, l) == 2);
		// koldo leaves during the game: it ends for miren
		m(k.lehia(l), "itxi", "joan");
		int buka = m.kz("L_BUKA");
		// The endReason values these tests expect are 2 here, 4 after the draw, 5 after bukaNik
		// and 3 when k ends a game m fell from.
		itxaron("game over for miren, left", () -> atal(m, l) == buka && (Integer) f(kontr(m, l), "endReason") == 2);
	}

	@Test
	public void begiratuHitzEginBota() {
		int l = jokoa(XAKE);
		mugitu(k, l, "e2-e4");
		itxaron("miren gets the move", () -> luz(m, l) == 1);
		// a only needs to see the table listed in the L_JOKO state before asking to watch it.
		itxaron("ane sees it running", () -> a.lehia(l) != null && atal(a, l) == a.kz("L_JOKO"));
		m(a.bb(), "begiraBez", a.lehia(l), 0);
		// Watching mid-game brings the move history, so a's log already holds the 1 move played.
		itxaron("ane watches with the history", () -> kontr(a, l) != null && luz(a, l) == 1);
		itxaron("koldo sees his watcher", () -> ((java.util.List<?>) f(k.lehia(l), "begiak")).contains("ane"));
		mugitu(m, l, "e7-e5");
		itxaron("ane gets the move", () -> luz(a, l) == 2);
		// table chat, to players and watchers; mute
		m(k.sare(), "bezEsanLehia", null, l, "zorte on", false);
		itxaron("ane reads koldo", () -> GelaTest.lerroak(f(f(a.lehia(l), "mahai"), "irakur")).contains("koldo: zorte on"));
		itxaron("miren reads koldo", () -> GelaTest.lerroak(f(f(m.lehia(l), "mahai"), "irakur")).contains("koldo: zorte on"));
		m(m.sare(), "bezGorraLeh", null, l, "koldo", true);
		m(m.sare(), "bezEsanLehia", null, l, "ados", false);
		itxaron("koldo reads miren", () -> GelaTest.lerroak(f(f(k.lehia(l), "mahai"), "irakur")).contains("miren: ados"));
		// k sends this only after seeing m's "ados", which m sent after the mute, so the mute is
		// in place when "isilik" goes out.
		m(k.sare(), "bezEsanLehia", null, l, "isilik", false);
		itxaron("ane reads koldo", () -> GelaTest.lerroak(f(f(a.lehia(l), "mahai"), "irakur")).contains("koldo: isilik"));
		// m's own later line is the marker: once m sees "bukatu", k's "isilik", which a already
		// received, would have reached m too were k not muted.
		m(m.sare(), "bezEsanLehia", null, l, "bukatu", false);
		itxaron("miren reads herself", () -> GelaTest.lerroak(f(f(m.lehia(l), "mahai"), "irakur")).contains("miren: bukatu"));
		assertFalse(GelaTest.lerroak(f(f(m.lehia(l), "mahai"), "irakur")).contains("koldo: isilik"));
		// koldo sends the watcher away
		m(k.sare(), "bezBota", null, l, "ane");
		// bota turns true on a's table entry, and k's watcher list empties.
		itxaron("ane sent away", () -> (Boolean) f(a.lehia(l), "bota"));
		itxaron("koldo's watchers", () -> ((java.util.List<?>) f(k.lehia(l), "begiak")).isEmpty());
	}

	@Test
	public void geldituEkinBerdinBerriz() {
		int l = jokoa(XAKE);
		m(k.sare(), "bezEaStop", null, l, 1);
		// Each request needing consent (stop, resume, draw, rematch, annul) is followed here by an
		// erantzun on m with the matching name.
		m.erantzun("stopEran", 1);
		int eten = k.kz("L_ETEN"), joko = k.kz("L_JOKO"), buka = k.kz("L_BUKA");
		itxaron("stopped", () -> atal(k, l) == eten && atal(m, l) == eten);
		m(k.sare(), "bezEkin", null, l, "nik");
		m.erantzun("ekinEran", 1);
		itxaron("resumed", () -> atal(k, l) == joko && atal(m, l) == joko);
		// draw offered and taken
		m(k.sare(), "bezEaBerd", null, l);
		m.erantzun("berdinEran", 1);
		itxaron("drawn", () -> atal(k, l) == buka && atal(m, l) == buka && (Integer) f(kontr(k, l), "endReason") == 4);
		// another game at the same table
		Object zen = kontr(k, l);
		m(k.lehia(l), "nahiBerriz");
		m.erantzun("berriz", 1);
		// After "berriz", both answer "prest" again, as in jokoa, and the new log starts empty.
		k.erantzun("prest", 1);
		m.erantzun("prest", 1);
		itxaron("rematch on", () -> kontr(k, l) != zen && atal(k, l) == joko && atal(m, l) == joko);
		assertEquals(0, luz(k, l));
	}

	@Test
	public void baliogabetuEtaAmore() {
		int l = jokoa(XAKE);
		int buka = k.kz("L_BUKA");
		m(k.sare(), "bezAnula", null, l, "nik");
		m.erantzun("anulaEran", 1);
		itxaron("annulled", () -> atal(k, l) == buka && atal(m, l) == buka && ((int[]) f(kontr(m, l), "results"))[0] == -2);
		// Called by hand because jokoa requires k to hold exactly one table before opening the
		// next.
		utzi();
		// rated table: miren gives up, ratings change
		int l2 = jokoa(XAKE.replace("\tbez\t", "\tbbai\t"));
		int iaz = (Integer) f(f(f(k.lehia(l2), "bald"), "azal"), "iAzal");
		// iaz is the index of the table's game in sailkak, and zen is k's rating for it before m
		// gives up, the value the later check must exceed.
		int zen = (Integer) f(((Object[]) f(k.neu(), "sailkak"))[iaz], "trebep");
		m(m.lehia(l2), "bukaNik", 0, 1, 5);
		itxaron("given up", () -> atal(k, l2) == buka && atal(m, l2) == buka && (Integer) f(kontr(k, l2), "endReason") == 5);
		itxaron("koldo's rating up", () -> (Integer) f(((Object[]) f(k.neu(), "sailkak"))[iaz], "trebep") > zen);
	}

	/** 30 free seconds a day, used up at a game that is not free: miren may sit only at the free game's table, until paid */
	@Test
	public void egunekoDenboraAgortuta() throws Exception {
		// Limits daily free time to 30 seconds. The finally block restores 3600 and resets m's
		// payment so other tests see the usual limits.
		Zerbitzari.egunean(30);
		try {
			int l = jokoa(XAKE);
			// Sleeping 1.5 s in a running non-free game, then ending it, is expected to leave
			// debaldeSecs below 30.
			Thread.sleep(1500);
			m(m.lehia(l), "bukaNik", 0, 1, 5);
			itxaron("miren's daily time used up", () -> (Integer) f(m.neu(), "debaldeSecs") < 30);
			// Closes the chess table so that m's map holds only a's two tables next.
			utzi();
			m(a.bb(), "irekiBez", XAKE, null);
			itxaron("ane's chess table", () -> m.mapa("lehiak").size() == 1 && !(Boolean) f(a.bb(), "jokatuNahi"));
			m(a.bb(), "irekiBez", "tute\tb4\tbez\tb5\tb0\tb0\tb-1\tb-1\tb-1\tb-\tb5-no-0", null);
			itxaron("ane's tute table", () -> m.mapa("lehiak").size() == 2);
			// The new tables are looked up as l+1 and l+2, which relies on table numbers following
			// the first one in the order tables are opened.
			Object xake = m.lehia(l + 1), tute = m.lehia(l + 2);
			assertFalse((Boolean) m(m.bb(), "jokatzerik", xake, false));
			// jokatzerik refuses chess once m's free time is used but allows tute, the free game,
			// as the class comment above states.
			assertTrue((Boolean) m(m.bb(), "jokatzerik", tute, false));
			m(m.bb(), "jokatuBez", tute, 1);
			itxaron("miren at the free game's table", () -> m(tute, "partaide", m.neu()) != null && f(tute, "mahai") != null && !(Boolean) f(m.bb(), "jokatuNahi"));
			// After payment, jokatzerik turns true for chess too, and m sits there while still at
			// tute.
			Zerbitzari.ordaindu("miren", 3600000);
			itxaron("miren paid", () -> (Boolean) m(m.bb(), "jokatzerik", xake, false));
			m(m.bb(), "jokatuBez", xake, 1);
			itxaron("miren at the chess table", () -> m(xake, "partaide", m.neu()) != null && f(xake, "mahai") != null);
		} finally { Zerbitzari.ordaindu("miren", 0); Zerbitzari.egunean(3600); }
	}

	@Test
	public void erronkaPasahitzaMugak() {
		// challenge
		m(k.bb(), "irekiBez", XAKE, k.kide("miren"));
		// m accepts k's challenge by answering "eskeini", and then both have exactly one table
		// with a mahai.
		m.erantzun("eskeini", 1);
		itxaron("both at the table", () -> k.mapa("lehiak").size() == 1 && m.mapa("lehiak").size() == 1
				&& f(m.lehia((Integer) m.mapa("lehiak").keySet().iterator().next()), "mahai") != null
				&& f(k.lehia((Integer) k.mapa("lehiak").keySet().iterator().next()), "mahai") != null);
		utzi();
		// password table, rated table with limits that ane does not meet
		m(k.bb(), "irekiBez", XAKE.replace("\tb-\t", "\tbsekretu\t").replace("\tbez\t", "\tbbai\t").replace("\tb-1\tb-1\tbsekretu", "\tb2000\tb-1\tbsekretu"), null);
		itxaron("ane sees the table", () -> a.mapa("lehiak").size() == 1);
		Object leh = a.mapa("lehiak").values().iterator().next();
		assertTrue((Boolean) m(f(leh, "bald"), "phOk", "sekretu"));
		assertFalse((Boolean) m(f(leh, "bald"), "phOk", "-"));
		m(a.bb(), "jokatuBez", leh, 1);
		// jokatuNahi back to false with no partaide entry for a is what shows the refusal.
		itxaron("ane refused", () -> !(Boolean) f(a.bb(), "jokatuNahi"));
		assertNull(m(leh, "partaide", a.neu()));
	}

	@Test
	public void eroriItzuliBukatu() {
		int l = jokoa(XAKE);
		mugitu(k, l, "e2-e4");
		int eror = k.kz("L_EROR"), joko = k.kz("L_JOKO"), buka = k.kz("L_BUKA");
		try {
			// moztu drops m's connection as a fall, and zonaBerriz in finally brings m back even
			// if a check fails, so later tests still have m.
			m(m.sare(), "moztu", "erori", false, "proba", false);
			itxaron("koldo told miren fell", () -> atal(k, l) == eror && (Integer) f(k.lehia(l), "surely") == 1);
		} finally { m.zonaBerriz(); }
		// On return m gets its game back with the one move already played, and both are again in
		// L_JOKO.
		itxaron("miren back at her game", () -> kontr(m, l) != null && luz(m, l) == 1 && atal(m, l) == joko && atal(k, l) == joko);
		try {
			m(m.sare(), "moztu", "erori", false, "proba", false);
			itxaron("koldo told miren fell", () -> atal(k, l) == eror);
			// After the second fall k asks to end with nahiBuka and answers its own "buka" prompt,
			// which is expected to give endReason 3.
			m(k.lehia(l), "nahiBuka");
			k.erantzun("buka", 1);
			itxaron("koldo ends it", () -> atal(k, l) == buka && (Integer) f(kontr(k, l), "endReason") == 3);
		} finally { m.zonaBerriz(); }
	}
}
