package ludo.model.games;

import static ludo.model.games.Mahaia.ireki;
import static org.junit.Assert.*;

import java.util.Set;

import org.junit.Test;

/** Dice, domino and word games of the lobby list: a table as the stand-in starts it, a few moves as the relay delivers them, the view loads. */
public class DiceAndOtherGamesTest {

	@Test
	public void backgammon() {
		Mahaia m = ireki("back", 2, 71);
		m.ikuspegia();
		// jokatu returns the set of players who moved: its size shows the turn reached every
		// player.
		assertEquals(2, m.jokatu(8).size());
	}

	@Test
	public void malefiz() {
		Mahaia m = ireki("barr", 4, 72);
		m.ikuspegia();
		assertEquals(4, m.jokatu(8).size());
	}

	@Test
	public void parchisWithDice() {
		Mahaia m = ireki("pare", 4, 73);
		assertEquals("DiceParchisModel04", m.g.getClass().getSimpleName());
		assertEquals(2, m.g.getTeamCount());
		m.ikuspegia();
		assertEquals(4, m.jokatu(8).size());
	}

	@Test
	public void parchisWithoutDice() {
		Mahaia m = ireki("psd", 4, 74);
		m.ikuspegia();
		String s = m.legezkoa();
		// The first character of the legal move is added to "roll0" as it stands.
		assertEquals(1, m.g.validate("roll0" + s.charAt(0))); // no dice: player 0 picks the advance from his own set
		m.mugi(s);
		// After player 0's move, three more moves let the other three players move.
		assertEquals(3, m.jokatu(3).size());
		// The same roll is refused once player 0 has used it.
		assertEquals(-1, m.g.validate("roll0" + s.charAt(0))); // each once a round
	}

	@Test
	public void parchisTwoColours() {
		Mahaia m = ireki("pare", 2, "2", 75);
		ParchisGameModel04 p = (ParchisGameModel04) m.g;
		assertEquals(2, p.counters.length); // counters of two colours, one colour each
		assertEquals(1, p.owneredColors[1].length);
		assertEquals(2, m.jokatu(6).size());
	}

	@Test
	public void dominoInPairs() {
		Mahaia m = ireki("domp", 4, 76);
		assertEquals(2, m.g.getTeamCount());
		m.ikuspegia();
		assertEquals(4, m.jokatu(4).size());
	}

	@Test
	public void domino() {
		Mahaia m = ireki("domi", 2, 77);
		m.ikuspegia();
		assertEquals(2, m.jokatu(4).size());
	}

	@Test
	public void dominoThreeNineEach() {
		Mahaia m = ireki("domi", 3, "9-3", 81);
		DominoModel03 d = (DominoModel03) m.g;
		// Three players × nine tiles = 27, so the bag is left empty.
		assertEquals(0, d.getPieces("bag").length); // the double blank left out: all 27 tiles dealt
		assertEquals(9, d.getPieces("play2").length);
		assertEquals(3, m.jokatu(3).size());
	}

	@Test
	public void lyingDice() {
		Mahaia m = ireki("ment", 2, 78);
		m.ikuspegia();
		assertEquals(2, m.jokatu(8).size());
	}

	@Test
	public void letterSoup() {
		Mahaia m = ireki("zopa", 2, 79);
		m.ikuspegia();
		LetterSoupModel02 z = (LetterSoupModel02) m.g;
		assertFalse(z.found(0));
		m.mugi("01050101");
		assertTrue(z.found(0));
		// The turn passes to player 1 after a found word.
		assertEquals(1, m.txanda());
		m.mugi("00000007");
		assertEquals(0, m.txanda());
	}
}
