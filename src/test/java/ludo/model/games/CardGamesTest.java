package ludo.model.games;

import static ludo.model.games.Mahaia.ireki;
import static org.junit.Assert.*;

import org.junit.Test;

/** Card games of the lobby list: a table as the stand-in starts it, a few moves as the relay delivers them, the view loads. */
public class CardGamesTest {

	@Test
	public void tute() {
		Mahaia m = ireki("tute", 4, 11);
		m.ikuspegia();
		m.baza();
	}

	@Test
	public void tuteHabanero() {
		Mahaia m = ireki("tuha", 2, 12);
		assertEquals(8, ((HabaneroModel01) m.g).hand(1).cardAmount()); // two players, eight cards each, the rest in the pack
		m.ikuspegia();
		m.baza();
		assertEquals(-1, m.c.myRemain()); // untimed table: the keep-alive sends no clock
	}

	@Test
	public void guinote() {
		Mahaia m = ireki("gino", 4, 13);
		m.ikuspegia();
		m.baza();
	}

	@Test
	public void butifarra() {
		Mahaia m = ireki("buti", 4, 14);
		m.ikuspegia();
		m.baza();
	}

	@Test
	public void sueca() {
		Mahaia m = ireki("suec", 4, 15);
		m.ikuspegia();
		m.baza();
	}

	@Test
	public void brisca() {
		Mahaia m = ireki("bris", 2, 16);
		m.ikuspegia();
		m.baza();
	}

	@Test
	public void briscaFourInTeams() {
		Mahaia m = ireki("bris", 4, "3-yes", 17);
		int w = m.baza();
		assertEquals(1, ((BriscaModel01) m.g).tricksTeam(m.g.getTeam((w + 2) % 4))); // the trick counts for the winner's partner too
	}

	@Test
	public void briscaThree() {
		Mahaia m = ireki("bris", 3, 2);
		ludo.model.base.TrickCardGameModel k = (ludo.model.base.TrickCardGameModel) m.g;
		assertEquals(36, k.deck.cards.length);
		assertEquals(0, k.cardValue(k.trumpCard, "score")); // robbed by the 2 of trumps, out of this deck
		int p = m.baza();
		assertFalse(k.mayRob(p, true)); // the winner leads, when a holder of the robbing card may rob
	}

	@Test
	public void auctionTute() {
		Mahaia m = ireki("tusu", 3, 18);
		assertEquals(1, m.g.validate("bet60")); // the hand opens with an auction
		m.ikuspegia();
		m.baza();
	}

	@Test
	public void bloodyTute() {
		Mahaia m = ireki("tuca", 3, 19);
		assertNull(((BloodyTuteModel01) m.g).trumpCard); // no trump until a trick takes a king and horse of one suit
		m.ikuspegia();
		m.baza();
	}

	@Test
	public void pocha() {
		Mahaia m = ireki("poch", 4, 20);
		m.ikuspegia();
		m.kartak(10);
	}

	@Test
	public void julepe() {
		Mahaia m = ireki("jule", 6, 21);
		m.ikuspegia();
		m.baza();
	}

	@Test
	public void mus() {
		Mahaia m = ireki("muso", 4, 22);
		m.ikuspegia();
		m.kartak(16);
	}

	@Test
	public void musEightKings() {
		Mahaia m = ireki("musc", 4, 23);
		MusModel01 k = (MusModel01) m.g;
		assertEquals(12, k.cardValue(k.deck.getCard("3O"), "highest")); // threes count as kings
		assertEquals(1, k.cardValue(k.deck.getCard("2O"), "highest")); // twos as aces
		m.ikuspegia();
		m.kartak(16);
	}

	@Test
	public void trucoArgentine() {
		Mahaia m = ireki("trua", 4, 24);
		m.ikuspegia();
		m.kartak(8);
	}

	@Test
	public void trucoValencian() {
		Mahaia m = ireki("truc", 4, 25);
		TrucoModel02 k = (TrucoModel02) m.g;
		assertEquals(22, k.deck.cards.length); // ace to seven without the aces of oros and copas
		assertNull(k.deck.getCard("AC"));
		m.ikuspegia();
		m.kartak(8);
	}

	@Test
	public void escoba() {
		Mahaia m = ireki("esco", 2, 26);
		m.ikuspegia();
		m.kartak(6);
	}

	@Test
	public void scopa() {
		Mahaia m = ireki("scop", 2, 27);
		m.ikuspegia();
		m.kartak(6);
		assertTrue(m.historia().contains("5O 5B")); // a card takes one of its value (escoba: cards adding up to fifteen with it)
	}

	@Test
	public void chinchon() {
		Mahaia m = ireki("txin", 2, 28);
		m.ikuspegia();
		m.kartak(6);
	}

	@Test
	public void remigio() {
		Mahaia m = ireki("remi", 4, 29);
		m.ikuspegia();
		m.kartak(8);
	}

	@Test
	public void poker() {
		Mahaia m = ireki("texa", 6, 30);
		m.ikuspegia();
		m.kartak(8);
	}

	@Test
	public void sevenAndHalf() {
		Mahaia m = ireki("sym", 4, 31);
		m.ikuspegia();
		m.kartak(8);
	}

	@Test
	public void comeMierda() {
		Mahaia m = ireki("come", 4, 32);
		m.ikuspegia();
		m.kartak(8);
	}

	@Test
	public void lyingCards() {
		Mahaia m = ireki("meka", 4, 33);
		m.ikuspegia();
		m.kartak(6);
	}

	@Test
	public void six() {
		Mahaia m = ireki("seis", 4, 34);
		m.ikuspegia();
		m.kartak(6);
	}

	@Test
	public void bloodySix() {
		Mahaia m = ireki("seic", 3, 35);
		assertEquals(48, ((BloodySixModel01) m.g).deck.cards.length); // eights and nines too
		m.ikuspegia();
		m.kartak(6);
	}

	@Test
	public void raspa() {
		Mahaia m = ireki("rasp", 2, 36);
		m.ikuspegia();
		m.kartak(6);
	}

	@Test
	public void golfo() {
		Mahaia m = ireki("golf", 3, 37);
		m.ikuspegia();
		m.kartak(8);
	}
}
