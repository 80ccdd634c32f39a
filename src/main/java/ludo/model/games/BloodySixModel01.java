/*
 * Runs a 48-card game in which each suit is laid in its own centre set, opened by its six. A
 * player may play a six, or any card of a suit whose six is already out. performCard puts the card
 * in the suit's centre and moves the cards it closes to their holders' tables. A round ends when
 * every ace and king is out or the mover has no cards left; scores are then settled, and a new
 * deal starts unless the match is over. skipLocked passes the turn past players with no valid
 * card, while getBlind and getForced choose automatic plays.
 */
package ludo.model.games;

import java.util.LinkedList;
import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.ChangeLeader;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;

public class BloodySixModel01 extends CardGameModel {
	static final int DISCARD_PRIZE = 5;

	private boolean finishBlooding;

	@Override
	public void getOptions(Properties prop) {
		playerCount = Kit.zb(prop, "players", 3);
		scoreToReach = Kit.zb(prop, "score", 3);
	}

	public String sharedSetList() {
		return "pack 0 0centre 12 1centre 12 2centre 12 3centre 12";
	}

	public String ownedSetList() {
		// Each player's hand and table get an equal share, for example 16 cards each with three
		// players.
		return "hand " + 48 / playerCount + " table " + 48 / playerCount;
	}

	@Override
	public CardDeck createDeck() {
		return createDeck(48, 0);
	}

	@Override
	public boolean isValidCard(Card card, int mode) {
		// suitOpen is true once the six of the card's suit lies in a shared set. With all centres
		// empty only a six may go, and on the first deal (dealCount 0) only the six of suit 0.
		// Mode 1 is never valid.
		boolean suitOpen = deck.getCard("6" + deck.suitKeys[card.suit]).set.owner < 0;
		boolean mustSix = isEmptyCentre();
		return mode != 1 && super.isValidCard(card, mode) && (card.picture == 6
				&& (!mustSix || dealCount > 0 || card.suit == 0) || !mustSix && suitOpen);
	}

	private boolean isEmptyCentre() {
		for (int i = 0; i < 4; i++)
			if (!lookForSet(-1, i + "centre").isEmpty())
				return false;
		return true;
	}

	private LinkedList<Card> closedBy(Card card, int who) {
		LinkedList<Card> ret;
		ret = new LinkedList<Card>();
		if (card.picture != 6) {
			int i, x;
			Card c;
			// Walks away from the card with step +1 for pictures below 6 and -1 above, collecting
			// cards held in players' sets other than who. It stops at the first card that is
			// absent, in a shared set, or held by who. A six closes nothing.
			x = card.picture < 6 ? 1 : -1;
			for (i = 1; (c = deck.cardInSuit(card, i * x)) != null
					&& c.set.owner > -1 && c.set.owner != who; i++)
				ret.add(c);
		}
		return ret;
	}

	private boolean allClosed() {
		for (int i = 0; i < 4; i++)
			if (deck.getCard("A" + deck.suitKeys[i]).set.owner > -1
					|| deck.getCard("K" + deck.suitKeys[i]).set.owner > -1)
				return false;
		return true;
	}

	private boolean bloodFree(Card card) {
		if (card.picture == 6) return false;
		int i, x;
		Card c;
		// Walks in the opposite direction to closedBy and returns false as soon as a card there
		// sits in a different set from the card itself.
		x = card.picture < 6 ? -1 : 1;
		for (i = 1; (c = deck.cardInSuit(card, i * x)) != null; i++)
			if (c.set != card.set) return false;
		return true;
	}

	@Override
	public void performCard(CardAction ca) {
		int i, remain, amountWinner, minRemain;
		Card[] cc;
		CardSet[] cs;
		LinkedList<Card> agur;
		moveCards(ca.cards, lookForSet(-1, ca.cards[0].suit + "centre"));
		// With who set to -1, every player-held card in the run is collected, and each is moved to
		// its own holder's table.
		agur = closedBy(ca.cards[0], -1);
		if (!agur.isEmpty()) {
			controller.pause(0);
			cc = agur.toArray(new Card[agur.size()]);
			cs = new CardSet[cc.length];
			for (i = 0; i < cc.length; i++)
				cs[i] = table(cc[i].set.owner);
			moveCards(cc, cs, 0);
		}
		// finishBlooding stays true only if no card in any hand would close a card held by another
		// player; getForced relies on it.
		finishBlooding = true;
		for (i = 0; i < playerCount; i++)
			for (Card c : hand(i).getCards())
				finishBlooding &= closedBy(c, i).isEmpty();
		if (allClosed() || hand(turnOwner).isEmpty() && table(turnOwner).isEmpty()) {
			controller.pause(2);
			cleanTalk();
			remain = 0;
			minRemain = 20;
			for (i = 0; i < playerCount; i++) {
				// partialScore counts the cards a player got rid of: their share minus the cards
				// still on their table.
				partialScore[i] = deck.cards.length / playerCount - table(i).cardAmount();
				remain += table(i).cardAmount();
				minRemain = Math.min(minRemain, table(i).cardAmount());
				if (!hand(i).isEmpty()) System.out.println("NOT isEmpty " + i);
			}
			amountWinner = 0;
			for (i = 0; i < playerCount; i++)
				if (table(i).cardAmount() == minRemain) amountWinner++;
			// Players with the smallest table split all remaining table cards by integer division,
			// plus DISCARD_PRIZE if their table is empty. With three players and tables of 0, 2
			// and 4, remain is 6, so the winner scores 16 - 0 + 6 + 5 = 27 and the others 14 and
			// 12.
			for (i = 0; i < playerCount; i++) {
				if (table(i).cardAmount() == minRemain)
					partialScore[i] += Math.round(remain / amountWinner)
							+ (table(i).isEmpty() ? DISCARD_PRIZE : 0);
				overallScore[i] += partialScore[i];
			}
			checkReachScoreFinal();
			pauseScore();
			if (!isOver()) startDealing();
		} else {
			turnOwner = rightPlayer(turnOwner);
			cleanTalk((turnOwner + playerCount - 2) % playerCount);
			skipLocked();
		}
	}

	public void startDealing() {
		finishBlooding = false;
		super.startDealing();
		skipLocked();
		// On the first deal, the only valid card is the six of suit 0, so skipLocked stops at its
		// holder, who becomes deal leader.
		if (dealCount == 0) {
			dealLeader = turnOwner;
			controller.picture(new ChangeLeader(dealLeader));
		}
	}

	@Override
	public int cardValue(Card card, String heading) {
		// A lower deck index gives a higher value.
		return 100 - card.index;
	}

	private void skipLocked() {
		// Loops until the current player has a valid card. A player who still holds cards
		// announces a pass only once card 6O lies in a shared set.
		while (!anyValidCard()) {
			if (!hand(turnOwner).isEmpty() && deck.getCard("6O").set.owner < 0) {
				talk(turnOwner, "pass", true, false, true);
				controller.pause(0);
			}
			turnOwner = rightPlayer(turnOwner);
			cleanTalk((turnOwner + playerCount - 2) % playerCount);
		}
	}

	boolean anyValidCard() {
		CardSet cset = hand(turnOwner);
		for (int i = 0; i < cset.cardAmount(); i++)
			if (isValidCard(cset.getCard(i), 2))
				return true;
		return false;
	}

	@Override
	public String getBlind(boolean isTimeOut) {
		int i, value;
		Card[] opt = hand(turnOwner).getCards();
		String best = null;
		int bestVal = Integer.MIN_VALUE;
		for (i = 0; i < opt.length; i++) {
			if (isValidCard(opt[i], 2)) {
				// On a time-out the choice is purely random. Otherwise a random value from
				// freeRndInt(1000) loses 300 per step of distance from 6, where a six counts as 3
				// and so loses 900, and loses 500 more if the card is not bloodFree. A bloodFree 4
				// or 8 each loses 600.
				value = freeRndInt(1000) - (isTimeOut ? 0 : 300
						* Math.abs(6 - (opt[i].picture == 6 ? 3 : opt[i].picture))
						+ (bloodFree(opt[i]) ? 0 : 500));
				if (best == null || value > bestVal) {
					bestVal = value;
					best = opt[i].key;
				}
			}
		}
		return best;
	}

	@Override
	public String getForced(boolean isUserRequired) {
		// A single remaining card is forced. Once finishBlooding is set, the first hand card that
		// closes nothing is played automatically; otherwise null leaves the choice to the player.
		if (hand(turnOwner).cardAmount() == 1) return hand(turnOwner).firstCard().key;
		if (finishBlooding)
			for (Card c : hand(turnOwner).getCards())
				if (closedBy(c, -1).isEmpty()) return c.key;
		return null;
	}

	@Override
	public boolean orderView(CardSet cs) {
		// Shared sets, such as the centres and the pack, are always shown ordered.
		if (super.orderView(cs) || cs.owner < 0) return true;
		return false;
	}

	public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
		super.getScoreValue(sv, heading, player, wp);
		if (heading.equals("overall"))
			sv.value = overallScore[player] + "";
	}

}
