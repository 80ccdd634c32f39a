/*
 * Plays Scopa. A hand card captures either a centre card of equal sum value or, only when no
 * single card matches, any set of centre cards adding up to it. A card that captures nothing is
 * dropped into the centre. Moves are strings of card keys built by strOption. The computer chooses
 * one with a heuristic in getValue. The player can also pre-select centre cards ("ahead" cards),
 * and match uses them to settle between several captures. When hands and pack are empty,
 * performCard scores cards, golds, primiera and settebello per team, plus scopas per player. It
 * then starts the next deal unless the target score is reached.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.EscobaCount;
import ludo.model.base.EscobaGroup;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;

public class ScopaModel01 extends CardGameModel implements EscobaGroup {
	/**
	 * Per-team totals, filled at round end; scopaCount is instead indexed by player.
	 */
	int cardCount[];
	int primeCount[];
	int goldsCount[];
	int gold7Count[];
	int scopaCount[];
	String primeShow[];
	/**
	 * Player who made the last capture; receives the centre cards left when the round ends.
	 */
	int lastTrick;
	int cardsToDeal;
	boolean byTeams;

	public void getOptions(Properties prop) {
		scoreToReach = Kit.zb(prop, "score", 16);
		playerCount = Kit.zb(prop, "players", 2);
		cardsToDeal = Kit.zb(prop, "deal", 3);
		// Only an even number of players above two (4, 6, …) plays in two teams.
		byTeams = playerCount > 2 && playerCount % 2 == 0;
	}

	public void setInitialState() {
		cardCount = new int[getTeamCount()];
		primeCount = new int[getTeamCount()];
		gold7Count = new int[getTeamCount()];
		goldsCount = new int[getTeamCount()];
		scopaCount = new int[playerCount];
		primeShow = new String[getTeamCount()];
		super.setInitialState();
	}

	public int getTeamCount() {
		return byTeams ? 2 : playerCount;
	}

	public int getDealingCards() {
		return cardsToDeal;
	}

	public String sharedSetList() {
		return "pack 0 centre 0";
	}

	public String ownedSetList() {
		return "hand " + cardsToDeal + " table 0";
	}

	public String getForced(boolean isUserRequired) {
		CardSet cs = hand(turnOwner);
		// A move is forced only with one card left in hand and at most one way to play it;
		// otherwise null lets the player choose.
		if (cs != null && cs.cardAmount() == 1) {
			Card c = cs.getCard(0);
			Vector<Card[]> v = getOptions(c);
			if (v.size() < 2)
				return strOption(c, v.size() == 1 ? v.elementAt(0) : null);
		}
		return null;
	}

	// Single centre cards matching the value; otherwise every subset of the
	// centre whose values add up to it.
	private Vector<Card[]> getOptions(Card c) {
		Vector<Card[]> v = new Vector<Card[]>();
		CardSet cen = centre();
		int values[] = new int[cen.cardAmount()];
		int sumValue = cardValue(c, "sum");
		for (int i = 0; i < values.length; i++)
			values[i] = (cardValue(cen.getCard(i), "sum"));

		// Single-card matches take precedence, so subsets are only enumerated when none exists.
		for (int i = 0; i < values.length; i++) {
			if (sumValue == values[i])
				v.addElement(new Card[] { cen.getCard(i) });

		}
		if (v.size() == 0) {
			// Each bitmask i from 0 to 2^n-1 selects the centre cards whose bit is set. Example:
			// playing a 7 against centre values 3, 4, 5 finds no single 7, and mask 0b011 (3+4)
			// gives the only option.
			int numOptions = 1 << values.length;
			for (int i = 0; i < numOptions; i++) {
				int sum = 0;
				for (int j = 0; j < values.length; j++)
					sum += (values[j])
							* ((i & (1 << j)) != 0 ? 1
									: 0);

				if (sum == sumValue) {
					Vector<Card> vv = new Vector<Card>();
					for (int j = 0; j < values.length; j++) {
						if ((i & (1 << j)) != 0)
							vv.addElement(cen.getCard(j));
					}
					Card cv[] = new Card[vv.size()];
					for (int j = 0; j < vv.size(); j++)
						cv[j] = vv.elementAt(j);
					v.addElement(cv);

				}
			}
			return v;
		} else
			return v;
	}

	public String getBlind(boolean isTimeOut) {
		CardSet h = hand(turnOwner);
		// On timeout a random card and, if it can capture, a random one of its captures is played.
		if (isTimeOut) {
			Card c = h.getCard(freeRndInt(h.cardAmount()));
			Vector<Card[]> options = getOptions(c);
			return strOption(c, options.isEmpty() ? null : options
					.elementAt(freeRndInt(options.size())));
		}
		String bestOption = null;
		double bestValue = 0, value = 0;
		Card cc[] = null;
		for (int i = 0; i < h.cardAmount(); i++) {
			Card c = h.getCard(i);
			Vector<Card[]> v = getOptions(c);
			if (v.size() > 0) {
				for (int j = 0; j < v.size(); j++) {
					// The bestOption == null check makes the first candidate win even when its
					// value is negative.
					if ((value = getValue(c, cc = v.elementAt(j))) > bestValue
							|| bestOption == null) {
						bestValue = value;
						bestOption = strOption(c, cc);
					}
				}
			} else if ((value = getValue(c, null)) > bestValue
					|| bestOption == null) {
				bestValue = value;
				// A card with no capture is played alone, which drops it into the centre.
				bestOption = c.key;
			}
		}
		return bestOption;
	}

	private double getValue(Card c, Card cc[]) {
		CardSet cen = centre();
		int sumNow = 0;
		for (int i = 0; i < cen.cardAmount(); i++)
			sumNow += cardValue(cen.getCard(i), "sum");

		double valueCards = 0;
		// Index -1 stands for the played card itself, then each captured card follows. Captures
		// count positively and drops negatively. Each card is worth 1 + 3 if gold + 6 if
		// settebello + (primiera-10)^3/200. For the settebello: primiera 21, so 1+3+6+1331/200 ≈
		// 16.66.
		for (int i = -1; i < (cc == null ? 0 : cc.length); i++) {
			Card cv = i < 0 ? c : cc[i];
			valueCards += (cc == null ? -1 : 1)
					* (1
							+ cardValue(cv, "golds") * 3
							+ cardValue(cv, "settebello") * 6 +
					Math.pow(cardValue(cv, "primiera") - 10, 3.0) / 200.0);
		}
		// Adds 3 when the centre sums over 10, a bonus of 1-0.2×sum for any capture, the same
		// bonus for a drop when the centre sums over 10, 10 when the centre is empty, and a random
		// tie-breaker in [0,1).
		valueCards += (sumNow > 10 ? 3 : 0)
				+ (cc != null ? 1.0 - cardValue(c, "sum") * 0.2 : 0)
				+ (sumNow > 10 && cc == null ? (1.0 - cardValue(c, "sum") * 0.2)
						: 0)
				+ (sumNow == 0 ? 10 : 0) + freeRandom.nextDouble();
		return valueCards;
	}

	private String strOption(Card c, Card cc[]) {
		String ret = c.key;
		if (cc != null) {
			for (int i = 0; i < cc.length; i++)
				ret += " " + cc[i].key;
		}
		return ret;
	}

	public boolean isValidCard(Card card, int mode) {
		// Centre cards are always clickable so they can be toggled as ahead cards.
		if (card.set == centre())
			return true;
		if (super.isValidCard(card, mode) && card.set == hand(turnOwner)) {
			Vector<Card[]> options = getOptions(card);
			// With several possible captures, the card is accepted only when the ahead cards pick
			// out exactly one of them.
			if (options.size() < 2)
				return true;
			int countMatch = 0;
			if (!aheadCards.isEmpty()) {
				for (int i = 0; i < options.size(); i++) {
					if (match(options.elementAt(i)))
						countMatch++;
				}
			}
			return countMatch == 1 ? true : false;
		}
		return false;
	}

	private boolean match(Card c[]) {
		int countMatch = 0;
		for (int i = 0; i < c.length; i++) {
			if (aheadCards.contains(c[i]))
				countMatch++;
		}
		// Example: ahead {3} against option {3,4} gives 1 == min(1,2), a match; option {2,5} gives
		// 0, no match.
		if (countMatch == Math.min(aheadCards.size(), c.length))
			return true;
		return false;
	}

	public void checkCard(Card card) {
		if (card.set == centre()) {
			changeAhead(card);
			return;
		}
		Card cc[] = null;
		Vector<Card[]> options = getOptions(card);
		// The move is the only capture, otherwise the first option the ahead cards match; with no
		// option cc stays null and the card is dropped.
		if (options.size() == 1)
			cc = options.elementAt(0);
		else
			for (int i = 0; i < options.size(); i++) {
				Card ci[];
				if (cc == null && match(ci = options.elementAt(i)))
					cc = ci;
			}
		controller.fireFromGame(strOption(card, cc), false, true);
	}

	public void checkAheadCard(Card c) {
		if (c.set == centre())
			changeAhead(c);
	}

	public void performCard(CardAction ca) {
		boolean changedAhead = false;
		for (int i = 0; i < ca.cards.length; i++)
			if (ca.cards[i].ahead)
				changedAhead = true;
		if (ca.cards.length > 1) {
			setCardFlags(ca.cards, 1, 1);
			if (!controller.isLocal(turnOwner))
				controller.pause(1);
		}
		// ca.cards holds the played card plus any captured ones; a lone card goes to the centre, a
		// capture to the player's table.
		moveCards(ca.cards, ca.cards.length == 1 ? centre() : table(turnOwner));
		if (ca.cards.length > 1)
			lastTrick = turnOwner;
		setCardFlags(ca.cards, -1, -1);
		if (changedAhead)
			cleanAhead();
		// Emptying the centre scores a scopa; a drop always leaves at least its own card there.
		if (centre().cardAmount() == 0)
			addScopa(turnOwner, 1);
		turnOwner = rightPlayer(turnOwner);
		// Play continues while the next player has cards; then hands are refilled from the pack;
		// only an empty pack ends the round.
		if (hand(turnOwner).cardAmount() > 0)
			return;
		if (pack().cardAmount() > 0) {
			dealCards(cardsToDeal, dealLeader);
			return;
		}
		moveCards(centre().getCards(), table(lastTrick));
		controller.pause(1);
		sumTableScores(cardCount, "cards");
		sumTableScores(goldsCount, "golds");
		sumTableScores(gold7Count, "settebello");
		for (int index = 0; index < getTeamCount(); index++) {
			int amount = 0, iplay;
			// Team members are seats index, index+teamCount, …, so with four players team 0 is
			// seats 0 and 2.
			for (iplay = index; iplay < playerCount; iplay += getTeamCount())
				amount += table(iplay).cardAmount();
			int ordered[] = new int[amount];
			int x = 0;
			for (iplay = index; iplay < playerCount; iplay += getTeamCount())
				for (int i = 0; i < table(iplay).cardAmount(); i++, x++)
					ordered[x] = (cardValue(table(iplay).getCard(i),
							"primiera"));
			ordInt(ordered);
			primeCount[index] = 0;
			primeShow[index] = "";
			// After ordInt, up to four primiera values are summed and shown as "a+b+c+d=total".
			int until = Math.min(4, ordered.length);
			for (int i = 0; i < until; i++) {
				primeCount[index] += ordered[i];
				primeShow[index] += ordered[i] + (i == until - 1 ? "=" : "+");
			}
			primeShow[index] += primeCount[index];
		}
		int chkmax[][] = new int[][] { cardCount, goldsCount, primeCount,
				gold7Count };
		for (int i = 0; i < getTeamCount(); i++)
			partialScore[i] = 0;
		for (int i = 0; i < chkmax.length; i++) {
			int[] maxims = Kit.maxValuePositions(chkmax[i]);
			// A category point goes only to a sole leader; a tie awards nobody.
			if (maxims.length == 1)
				partialScore[maxims[0]]++;
		}
		for (int i = 0; i < playerCount; i++)
			partialScore[getTeam(i)] += scopaCount[i];
		for (int i = 0; i < getTeamCount(); i++)
			overallScore[i] += partialScore[i];
		checkReachScoreFinal();
		pauseScore();
		if (!isOver())
			startDealing();
	}

	public void startDealing() {
		super.startDealing();
		Card c[] = new Card[4];
		// Unless the deal needs more than 36 cards, four cards are laid in the centre; if three or
		// more of the first four have picture 12, cards 4–7 are used instead.
		if (playerCount * cardsToDeal <= 36) {
			int i, kingCount = 0;
			for (i = 0; i < 4; i++)
				if ((c[i] = pack().getCard(i)).picture == 12)
					kingCount++;
			if (kingCount >= 3)
				for (i = 0; i < 4; i++)
					c[i] = pack().getCard(i + 4);
			moveCards(c, centre());
		}
		// Scopa counts restart at zero for every deal.
		for (int i = 0; i < playerCount; i++)
			addScopa(i, 0);
	}

	public int cardValue(Card card, String heading) {
		if (heading.equals("sum") || heading.equals("view"))
			return card.picture == 12 ? 10 : card.picture == 11 ? 9
					: card.picture == 10 ? 8 : card.picture;
		if (heading.equals("primiera"))
			return card.picture >= 10 ? 10 : card.picture == 1 ? 16
					: card.picture > 4 ? card.picture * 3 : 10 + card.picture;
		// && binds tighter than ||: every card counts for "cards", suit 0 for "golds", and only
		// the 7 of suit 0 for "settebello".
		if (heading.equals("cards") || heading.equals("golds")
				&& card.suit == 0 || heading.equals("settebello")
				&& card.picture == 7 && card.suit == 0)
			return 1;
		return 0;
	}

	public String getScoreHeadings() {
		return "cards golds primiera settebello escobas partial overall";
	}

	public boolean showHeading(String heading, boolean wp) {
		// "turn" shows only during play outside wp; other headings show only for "overall" or when
		// wp is set.
		return heading.equals("turn") ? !isOver() && !wp : heading
				.equals("overall") || wp;
	}

	public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
		super.getScoreValue(sv, heading, team, wp);
		if (heading.equals("partial")) {
			sv.pointed = false;
			sv.value = ScoreValue.zeroEmpty(partialScore[team]);
		}
		if (heading.equals("escobas"))
			sv.pointed = false;
		int vals[] = heading.equals("cards") ? cardCount : heading
				.equals("golds") ? goldsCount : heading.equals("settebello") ? gold7Count
				: heading.equals("primiera") ? primeCount : heading
						.equals("escobas") ? scopaCount : null;
		if (vals != null) {
			if (heading.equals("primiera"))
				sv.value = primeShow[team];
			else
				sv.value = ScoreValue.zeroEmpty(vals[team]
						+ (vals.length > getTeamCount() ? vals[team + 2] : 0));
			// Highlights the sole maximum; scopas are never highlighted.
			sv.pointed = vals != scopaCount && vals[team] == Kit.maxValue(vals)
					&& Kit.maxValuePositions(vals).length == 1;
		}
	}

	private void addScopa(int player, int value) {
		// Value 0 resets the count; any other value adds to it. The new total is then sent to the
		// controller for display.
		scopaCount[player] = value == 0 ? 0 : scopaCount[player] + value;
		controller.picture(new EscobaCount(player, scopaCount[player]));
	}

	public int getEscobaCount(int player) {
		return scopaCount[player];
	}
}
