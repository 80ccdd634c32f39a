package ludo.model.games;

import static ludo.model.games.Mahaia.ireki;
import static org.junit.Assert.*;

import org.junit.Test;

/** Board games of the lobby list: a table as the stand-in starts it, a few moves as the relay delivers them, the view loads. */
public class BoardGamesTest {

	@Test
	public void chess() {
		// Each test uses its own fixed seed, so the table is reproducible.
		Mahaia m = ireki("ajed", 2, 41);
		m.ikuspegia();
		// p is what stood on e2. After e2-e4 it must be on e4, with e2 empty (-1).
		int p = m.gelaxka("e2");
		m.mugi("e2-e4", "e7-e5", "g1-f3");
		assertEquals(-1, m.gelaxka("e2"));
		assertEquals(p, m.gelaxka("e4"));
		// Three moves played, so it is player 1's turn.
		assertEquals(1, m.txanda());
		// The pawn on e5 is blocked by the one on e4.
		assertEquals(-1, m.g.validate("e5-e4"));
	}

	@Test
	public void chaturanga() {
		Mahaia m = ireki("xatu", 2, 42);
		m.ikuspegia();
		m.mugi("e2-e3", "e7-e6", "g1-f3");
		assertEquals(-1, m.gelaxka("e2"));
		assertEquals(-1, m.g.validate("d2-d4"));
		assertEquals(1, m.txanda());
	}

	/** Draughts: the first move the model offers, as a click on it is sent */
	static DraughtsModel02 damak(String izen, String aldaera, long seed) {
		// The variant property must match the game name. Four moves are played, each the model's
		// first offered move.
		Mahaia m = ireki(izen, 2, seed);
		assertEquals(aldaera, m.glog.props.getProperty("variant"));
		m.ikuspegia();
		DraughtsModel02 d = (DraughtsModel02) m.g;
		for (int i = 0; i < 4; i++) {
			int p = m.txanda();
			int[][] kate = d.getMove(0).chain;
			int pieza = d.state.getCellValue(kate[0]);
			m.mugi(d.commandCells(kate));
			assertTrue(d.state.isEmptyCell(kate[0]));
			// Value mod 2 is the side and crowning adds 2, so the parity holds even for a crowned
			// man.
			assertEquals(pieza % 2, d.state.getCellValue(kate[kate.length - 1]) % 2);
			assertEquals(1 - p, m.txanda());
		}
		return d;
	}

	/** Draughts: only the given pieces ({row, col, value}: 0/1 men, 2/3 kings) on the board, player 0 (moving up the rows) to
	 *  move; the model's answer to the move through the cells rc (row, col, ...). Columns are mirrored where the double corner is on the left. */
	static int proba(DraughtsModel02 d, int[][] piezak, int... rc) {
		// Columns are mirrored when cell (0,0) has a name.
		boolean ezker = !d.getCellName(0, 0).isEmpty();
		// Every cell is emptied (-1) before the pieces are placed.
		for (int i = 0; i < d.rows; i++) for (int j = 0; j < d.cols; j++) d.state.setCellValue(i, j, -1);
		for (int[] p : piezak) d.state.setCellValue(p[0], ezker ? d.cols - 1 - p[1] : p[1], p[2]);
		int[][] kate = new int[rc.length / 2][];
		for (int i = 0; i < kate.length; i++) kate[i] = new int[] { rc[2 * i], ezker ? d.cols - 1 - rc[2 * i + 1] : rc[2 * i + 1] };
		d.state.turnOwner = 0;
		d.begin();
		return d.validate(d.commandCells(kate));
	}

	/**
	 * ATZERA is a man at (3,2) with an opposing man behind it at (2,1). ERREGEA is a lone king at
	 * (0,1).
	 */
	static final int[][] ATZERA = { { 3, 2, 0 }, { 2, 1, 1 } }, ERREGEA = { { 0, 1, 2 } };

	@Test
	public void draughtsSpanish() {
		DraughtsModel02 d = damak("ches", "spanish", 43);
		// 3,2 over 2,1 to 1,0 is a backward capture.
		assertEquals(-1, proba(d, ATZERA, 3, 2, 1, 0)); // a man takes forwards only
		// 0,1 to 3,4 is three diagonal squares at once.
		assertEquals(1, proba(d, ERREGEA, 0, 1, 3, 4)); // a king flies
	}

	@Test
	public void draughtsCheckers() { assertEquals(-1, proba(damak("chch", "checkers", 44), ERREGEA, 0, 1, 3, 4)); } // a king moves one square

	@Test
	public void draughtsInternational() { assertEquals(10, damak("chin", "international", 45).rows); }

	@Test
	public void draughtsItalian() { // a man does not take a king
		// A man at 3,2 jumps the king at 4,3 to land on 5,4.
		assertEquals(-1, proba(damak("chit", "italian", 46), new int[][] { { 3, 2, 0 }, { 4, 3, 3 } }, 3, 2, 5, 4));
	}

	@Test
	public void draughtsPool() { assertEquals(1, proba(damak("chpo", "pool", 47), ATZERA, 3, 2, 1, 0)); } // a man takes backwards

	@Test
	public void draughtsShashki() { // a man crowned while taking goes on taking as a king
		// 5,0 takes 6,1 and lands on 7,2, the last row. It then flies over 5,4 to 4,5 as a king.
		assertEquals(1, proba(damak("chru", "shashki", 48), new int[][] { { 5, 0, 0 }, { 6, 1, 1 }, { 5, 4, 1 } }, 5, 0, 7, 2, 4, 5));
	}

	@Test
	public void draughtsTurkish() { // men move sideways, not diagonally
		DraughtsModel02 d = damak("chtu", "turkish", 49);
		// 3,2 to 3,3 is a sideways step.
		assertEquals(1, proba(d, new int[][] { { 3, 2, 0 } }, 3, 2, 3, 3));
		// Same position, but a diagonal step is refused.
		assertEquals(-1, d.validate(d.commandCells(new int[][] { { 3, 2 }, { 4, 3 } })));
	}

	@Test
	public void draughtsThai() { // a king stops right behind the piece it takes
		// Landing at 4,5 is two squares past the piece at 2,3; only 3,4 is right behind it.
		assertEquals(-1, proba(damak("chta", "thai", 50), new int[][] { { 0, 1, 2 }, { 2, 3, 1 } }, 0, 1, 4, 5));
	}

	@Test
	public void draughtsFrisian() { // men take along rows too; a king moves three times in a row at most while men are left
		// Takes along the row: 3,2 over 3,4 to 3,6.
		assertEquals(1, proba(damak("chfr", "frisian", 51), new int[][] { { 3, 2, 0 }, { 3, 4, 1 } }, 3, 2, 3, 6));
		Mahaia m = ireki("chfr", 2, 51);
		DraughtsModel02 d = (DraughtsModel02) m.g;
		// Only sets up the position: player 0 has a king at 0,1 and a man at 1,6; player 1 has a
		// king at 9,0. The returned answer is ignored.
		proba(d, new int[][] { { 0, 1, 2 }, { 1, 6, 0 }, { 9, 0, 3 } }, 0, 1, 1, 2);
		int[][] k0 = { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 }, { 4, 5 } }, k1 = { { 9, 0 }, { 8, 1 }, { 7, 2 }, { 6, 3 } };
		// Both kings move three times along their diagonals.
		for (int i = 0; i < 3; i++) m.mugi(d.commandCells(new int[][] { k0[i], k0[i + 1] }), d.commandCells(new int[][] { k1[i], k1[i + 1] }));
		// Player 0's fourth king move in a row is refused while its man on 1,6 remains.
		assertEquals(-1, d.validate(d.commandCells(new int[][] { k0[3], k0[4] })));
	}

	@Test
	public void go() {
		Mahaia m = ireki("gogo", 2, 52);
		m.ikuspegia();
		// The pass counts as a move, so it is player 1's turn.
		m.mugi("D4", "Q16", "pass");
		assertEquals(0, m.gelaxka("D4"));
		assertEquals(1, m.gelaxka("Q16"));
		assertEquals(1, m.txanda());
		// D4 is already occupied.
		assertEquals(-1, m.g.validate("D4"));
	}

	@Test
	public void gomoku() {
		Mahaia m = ireki("goma", 2, 53);
		m.ikuspegia();
		// Player 0 fills J10..J14, five in a column, before player 1 completes K10..K14.
		m.mugi("J10", "K10", "J11", "K11", "J12", "K12", "J13", "K13", "J14");
		assertTrue(m.g.isOver());
		assertArrayEquals(new int[] { 1, 0 }, m.g.getResults());
	}

	@Test
	public void connectSix() {
		Mahaia m = ireki("ksix", 2, 54);
		m.ikuspegia();
		// The first player places one stone; afterwards each turn places two.
		m.mugi("J10");
		assertEquals(1, m.txanda());
		m.mugi("A1", "A2");
		assertEquals(0, m.txanda());
		assertEquals(1, m.gelaxka("A2"));
	}

	@Test
	public void hex() {
		// The extra argument must yield a 9-row board, as asserted.
		Mahaia m = ireki("hex", 2, "9x9-kolAzar", 55);
		m.ikuspegia();
		assertEquals(9, ((HexModel01) m.g).rows);
		m.mugi("E5", "D5");
		assertEquals(0, m.gelaxka("E5"));
		assertEquals(0, m.txanda());
	}

	@Test
	public void unlur() {
		Mahaia m = ireki("unlu", 2, 56);
		m.ikuspegia();
		m.jokatu(4);
		assertEquals(0, m.txanda());
	}

	@Test
	public void havannah() {
		Mahaia m = ireki("hava", 2, 57);
		m.ikuspegia();
		m.mugi("A1", "F6", "B1", "E5", "C1", "E6", "D1", "F5", "E1", "D5");
		assertFalse(m.g.isOver());
		m.mugi("F1"); // a chain joining two corners wins
		assertArrayEquals(new int[] { 1, 0 }, m.g.getResults());
	}

	@Test
	public void reversi() {
		Mahaia m = ireki("reve", 2, 58);
		m.ikuspegia();
		m.mugi("D3");
		// D3 flips D4 to player 0's colour, so both cells hold the same value.
		assertEquals(m.gelaxka("D3"), m.gelaxka("D4"));
		assertEquals(1, m.txanda());
		assertEquals(-1, m.g.validate("A1"));
	}

	@Test
	public void amazons() {
		Mahaia m = ireki("amaz", 2, 59);
		m.ikuspegia();
		m.jokatu(4);
		assertEquals(0, m.txanda());
	}

	@Test
	public void breakthrough() {
		Mahaia m = ireki("brea", 2, 60);
		m.ikuspegia();
		m.mugi("h2-h3", "h7-h6");
		assertEquals(-1, m.gelaxka("h2"));
		assertEquals(0, m.gelaxka("h3"));
		assertEquals(0, m.txanda());
		assertEquals(-1, m.g.validate("h3-h5"));
	}

	@Test
	public void cephalopod() {
		Mahaia m = ireki("cefa", 2, 61);
		m.ikuspegia();
		m.mugi("a1", "c3");
		assertFalse(((CephalopodModel04) m.g).state.isEmptyCell(0, 0));
		assertEquals(0, m.txanda());
	}

	@Test
	public void epaminondas() {
		Mahaia m = ireki("epam", 2, 62);
		m.ikuspegia();
		m.jokatu(2);
		assertEquals(0, m.txanda());
	}

	@Test
	public void quarto() {
		Mahaia m = ireki("quar", 2, 63);
		m.ikuspegia();
		int p = m.txanda();
		// Quarto: "5" is the piece handed over, and the opponent places it on b2. Once used, "5"
		// is refused.
		m.mugi("5");
		assertEquals(1 - p, m.txanda());
		m.mugi("b2");
		assertEquals(5, m.gelaxka("b2"));
		assertEquals(-1, m.g.validate("5"));
	}

	@Test
	public void surakarta() {
		Mahaia m = ireki("sura", 2, 64);
		m.ikuspegia();
		m.mugi("a5-a4", "a2-a3");
		assertEquals(-1, m.gelaxka("a5"));
		assertEquals(0, m.txanda());
	}

	@Test
	public void tablut() {
		Mahaia m = ireki("tabl", 2, 65);
		m.ikuspegia();
		m.jokatu(2);
		assertEquals(0, m.txanda());
	}

	@Test
	public void baghChal() {
		Mahaia m = ireki("bagh", 2, 66);
		m.ikuspegia();
		m.mugi("b5");
		assertEquals(1, m.txanda());
		m.jokatu(1);
		assertEquals(0, m.txanda());
	}

	@Test
	public void wari() {
		Mahaia m = ireki("wari", 2, 67);
		m.ikuspegia();
		int p = m.txanda();
		// The pit name is upper case for player 0 and lower case for player 1. Each pit starts
		// with 4 seeds and is empty after sowing.
		String zuloa = p == 0 ? "F" : "f";
		int hazi = m.gelaxka(zuloa);
		assertEquals(4, hazi);
		m.iritsi(zuloa);
		assertEquals(0, m.gelaxka(zuloa));
		assertEquals(1 - p, m.txanda());
	}
}
