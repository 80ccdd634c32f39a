package ludo.model.games;

import static ludo.model.games.Mahaia.ireki;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import ludo.model.base.Card;
import ludo.model.base.CardSet;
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
	public void tuteHabaneroCapoteEndsCarry() {
		HabaneroModel01 h = (HabaneroModel01) ireki("tuha", 2, 12).g;
		h.previousPartial[0] = 60; h.previousPartial[1] = 40; // a second hand
		h.capotePlayer = 0;
		h.updateOverallScores();
		assertEquals(1, h.overallScore[0]);
		assertFalse(h.isSecondHand()); // the capote took the point: the next deal starts from zero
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
		// Four players in teams: seats w and (w + 2) % 4 are partners, e.g. w = 3 gives seat 1.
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
	public void julepeEliminatedPayNothing() {
		Mahaia m = ireki("jule", 6, 21);
		JulepeModel02 j = (JulepeModel02) m.g;
		// Twenty for each of the six players plus the extra one: 20 × 7 = 140.
		assertEquals(20 * 7, j.plateValue);
		m.c.eliminate(5);
		// The eliminated player's score before the deal, to check that dealing charges him
		// nothing.
		int was = j.overallScore[5];
		// Cleared so that the assertion below sees only what this deal adds.
		j.plateValue = 0;
		j.startDealing();
		assertEquals(20 * 6, j.plateValue); // five alive players and the extra one
		assertEquals(was, j.overallScore[5]);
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

	/** Gives player p the cards of the keys, swapping them with cards of p's hand that are not asked for */
	static void reparte(TrucoModel02 k, int p, String... keys) {
		List<String> nahi = Arrays.asList(keys);
		for (String key : keys) {
			Card c = k.deck.getCard(key);
			// A requested card already in the hand needs no swap.
			if (c.set == k.hand(p)) continue;
			Card beste = null;
			// Takes the last card of the hand that was not requested, so a requested card swapped
			// in earlier is never sent back out.
			for (Card h : k.hand(p).getCards()) if (!nahi.contains(h.key)) beste = h;
			// The source set is kept before the move, because moving a card changes c.set.
			CardSet s = c.set;
			k.moveCard(c, k.hand(p));
			k.moveCard(beste, s);
		}
	}

	@Test
	public void trucoTiedTricks() {
		Mahaia m = ireki("trua", 2, "2-30-no", 24);
		TrucoModel02 k = (TrucoModel02) m.g;
		k.startDealing(); // second hand: player 1 is mano
		assertEquals(1, k.dealLeader);
		// Both players get cards of equal rank, one pair per trick, so all three tricks tie.
		reparte(k, 0, "4O", "5O", "6E");
		reparte(k, 1, "4C", "5C", "6B");
		m.mugi("4C", "4O", "5C", "5O", "6B", "6E");
		assertEquals(0, k.partialScore[0]); // three tied tricks: the mano's team takes the hand
		assertEquals(1, k.partialScore[1]);

		m = ireki("trua", 4, "2-30-no", 24);
		k = (TrucoModel02) m.g;
		// Each startDealing begins the next hand. Two more after the opening deal make the third
		// hand.
		k.startDealing();
		k.startDealing(); // player 2 leads
		assertEquals(2, k.turnOwner());
		reparte(k, 2, "3O");
		reparte(k, 0, "3C");
		reparte(k, 3, "4B");
		reparte(k, 1, "4C");
		m.mugi("3O", "4B", "3C", "4C");
		assertEquals(2, m.txanda()); // partners 2 and 0 tie the trick: 2, who played first of them, leads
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

	/**
	 * Only finds fields declared on the object's own class, not on its superclasses.
	 */
	static void set(Object o, String f, Object v) throws Exception {
		Field x = o.getClass().getDeclaredField(f);
		x.setAccessible(true);
		x.set(o, v);
	}

	@Test
	public void chinchonGroupOfOnePicture() throws Exception {
		Mahaia m = ireki("txin", 2, 28);
		ChinchonModel02 k = (ChinchonModel02) m.g;
		Field w = ChinchonModel02.class.getDeclaredField("whoLastPut");
		w.setAccessible(true);
		assertEquals(-1, w.getInt(k)); // nobody has put cards yet
		Card b = k.deck.getCard("5B");
		// Player 0's whole hand goes out, so 5B is the only card left in it.
		k.moveCards(k.hand(0).getCards(), k.lookForSet("out"));
		k.moveCard(b, k.hand(0));
		// The other three fives go into the set named by k.grp(1, 0). 5O is the first of them.
		for (String s : new String[] { "5O", "5C", "5E" }) k.moveCard(k.deck.getCard(s), k.lookForSet(k.grp(1, 0)));
		// The turn and the phase are set by hand and by reflection, not reached through play.
		k.turnOwner = 0;
		k.whoClosed = 1;
		set(k, "substract", 0);
		set(k, "putPhase", 2);
		set(k, "selectedCard", b);
		Card o = k.deck.getCard("5O");
		assertTrue(k.isValidCard(o, 0));
		k.checkCard(o); // the first card of the group, not its end
		// The last move the controller sent out.
		assertEquals("5B 5E", m.sent.get(m.sent.size() - 1));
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
	public void lyingCardsOnlyJokers() {
		Mahaia m = ireki("meka", 4, 33);
		LyingCardsModel01 k = (LyingCardsModel01) m.g;
		int p = k.turnOwner();
		// Every non-joker goes to the next seat, so p keeps only jokers.
		for (Card c : k.hand(p).getCards()) if (!c.isJoker()) k.moveCard(c, k.hand((p + 1) % 4));
		// All the jokers of the deck are moved into p's hand, wherever they were.
		for (Card c : k.deck.cards) if (c.isJoker()) k.moveCard(c, k.hand(p));
		String s = m.karta(); // a hand of jokers leads: the blind move still claims a picture
		// The check throws if the move is just "out", because there is no fourth character.
		assertTrue(s, s.startsWith("out") && s.charAt(3) != ' ');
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
