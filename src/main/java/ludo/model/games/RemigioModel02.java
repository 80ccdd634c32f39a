/*
 * Runs a rummy-style card game on top of CardGameModel, where each player holds ten cards and
 * tries to arrange them into runs and sets. On a turn, the player first takes the top card of the
 * centre pile or the pack, then discards one of eleven, optionally with "close". A discard with
 * "close", or too many pack refills, ends the round. Then every alive player's hand is split by
 * the recursive CardCombination search into groups and leftover cards. Leftover points, multiplied
 * by a factor taken from the closer's arrangement, add to overall scores, and players above
 * scoreToReach are eliminated. Round state (whoClosed, multiply, shuffleCount, closingCard) is
 * reset in startDealing and read by scoring and display.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;

public class RemigioModel02 extends CardGameModel {
    /**
     * Toggled by the "close" command; checkCard only adds "close " to the discard when this is set
     * and the remaining ten cards can close. It is cleared after the local player's discard and at
     * each deal.
     */
    public boolean willClose;
    /**
     * Seat that closed the current round, or -1 while nobody has; isValidCommand accepts "close"
     * only while it is negative.
     */
    int whoClosed;
    // For each player, the player sharing the same final position (-1 if none):
    private int[] samePosition;
    // used to avoid a never-ending round:
    private int shuffleCount;
    /**
     * Once the pack has been refilled from the centre this many times, the next discard ends the
     * round with no closer.
     */
    private static int maxShuffleCount = 4;

    // Whether sequences may wrap around from the last picture to the ace:
    private boolean aceRound;

    /**
     * Card discarded together with "close"; isFaceUp keeps it hidden until scoring clears it.
     */
    private Card closingCard;
    /**
     * Factor applied to the partial scores of players other than the closer, derived from the
     * closer's best arrangement during scoring; it stays 1 when no one closed.
     */
    private int multiply;

    @Override
    public void getOptions(Properties prop) {
        // Options fall back to a target of 500 and four players.
        scoreToReach = Kit.zb(prop, "score", 500);
        playerCount = Kit.zb(prop, "players", 4);
    }

    @Override
    public CardDeck createDeck() {
        return createDeck(52, 2).repeat(2);
    }

    @Override
    public void setInitialState() {
        // samePosition is rebuilt before the base setup, because orderValues writes tie links into
        // it during eliminations and final results.
        samePosition = new int[playerCount];
        for (int i = 0; i < playerCount; i++)
            samePosition[i] = -1;
        super.setInitialState();
    }

    @Override
    public int getDealingCards() {
        return 10;
    }

    @Override
    public int amountToDeal(int total, int cardsByPlayer) {
        // Ignores both arguments and deals ten cards to each alive player.
        return alivePlayers() * 10;
    }

    @Override
    public int cardTo(int startPlayer, int cardNumber) {
        // Steps cardNumber times through rightPlayer, so eliminated seats are skipped. With four
        // seats, seat 1 eliminated, start 0 and cardNumber 2, the walk goes 0→2→3.
        for (int i = 0; i < cardNumber; i++)
            startPlayer = rightPlayer(startPlayer);
        return startPlayer;
    }

    @Override
    public String sharedSetList() {
        return "pack 0 centre 0 out 0 gr0p 10 gr1p 10 gr2p 10 alone 10";
    }

    @Override
    public String ownedSetList() {
        return "hand 11";
    }

    @Override
    public int rightPlayer(int index) {
        // Repeats the base step until it reaches a seat with eliminated == 0, so at least one seat
        // must still be alive.
        do
            index = super.rightPlayer(index);
        while (controller.eliminated[index] > 0);
        return index;
    }

    @Override
    public boolean acceptASync() {
        return false;
    }

    @Override
    public String getBlind(boolean isTimeOut) {
        // If timeout, 50% chances:
        CardSet hand = hand(turnOwner);
        // No close command while taking the middle card:
        if (hand.cardAmount() == 10) {
            // Draw phase (ten cards held). On timeout this is a coin flip; otherwise the centre
            // card is taken if it is a joker or if its relatedness to the hand plus a random value
            // in [0,1) exceeds 2.5, else the pack top.
            Card centreCard = centre().lastCard();
            return (isTimeOut ? freeRndInt(2) == 0
                    : centreCard.isJoker() || sumRelated(hand.getCards(), centreCard)
                            + freeRandom.nextDouble() > 2.5) ? centreCard.key : pack().lastCard().key;
        } else {
            // Discard phase: the card with the lowest score goes. A joker scores 25 so it is kept,
            // and other cards score their relatedness minus 5% of their points, so high, unrelated
            // cards leave first.
            Card[] cards = hand.getCards();
            Card worse = null;
            if (!isTimeOut) {
                double worseValue = 1000;
                for (int i = 0; i < cards.length; i++) {
                    double val = cards[i].isJoker() ? 25
                            : sumRelated(cards, cards[i]) - cardValue(cards[i], "sum") * .05;
                    if (val < worseValue) {
                        worseValue = val;
                        worse = cards[i];
                    }
                }
            } else
                worse = cards[freeRndInt(11)];
            // Adds "close " when the ten cards left after the discard pass mayClose.
            return (mayClose(removeCard(cards, worse)) ? "close " : "") + worse.key;
        }
    }

    /**
     * Value is 0.1 per group plus the points of free cards, or negative for one group holding
     * everything, so it is below 1 only when every free card is a zero-point joker.
     */
    private boolean mayClose(Card[] cards) {
        if (bestCombination(cards).value < 1)
            return true;
        else
            return false;
    }

    private boolean combined(Card[] cards) {
        if (stepping(cards) || samePicture(cards))
            return true;
        else
            return false;
    }
    /**
     * Accepts a set of one picture with non-decreasing suits, and jokers only at the end:
     * [7♠,7♥,joker] passes, while [joker,7,7] and [7,joker,7] fail. The suit order stops the
     * search from trying the same set in several orders.
     */
    private boolean samePicture(Card[] cards) {
        boolean joking = false;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i].isJoker()) {
                if (i == 0)
                    return false;
                else
                    joking = true;
            } else if (joking || i > 0 && (cards[i].picture != cards[i - 1].picture || cards[i].suit < cards[i - 1].suit))
                return false;
        }
        return true;
    }

    /**
     * Accepts a one-suit run where each picture is one above the last, wrapping past the top
     * picture to 1; a joker stands for the next picture. Leading jokers leave lastPicture at 0, so
     * the first real card starts the run.
     */
    private boolean stepping(Card[] cards) {
        int lastPicture = 0;
        int suit = -1;
        for (int i = 0; i < cards.length; i++) {
            if (i > 0 && lastPicture > 0 && !cards[i].isJoker()
                    && (suit != cards[i].suit || lastPicture % deck.pictureKeys.length + 1 != cards[i].picture))
                return false;
            else
                lastPicture = cards[i].isJoker() ? (lastPicture > 0 ? lastPicture % deck.pictureKeys.length + 1 : 0)
                        : cards[i].picture;
            if (suit < 0 && !cards[i].isJoker())
                suit = cards[i].suit;
        }
        // Rejects runs that wrapped past the ace unless aceRound is set or the run ends on the
        // ace. With 13 pictures, Q K A ends on 1 and passes, K A 2 ends on 2 with length 3 and
        // fails, and joker joker joker 3 fails because the jokers would need pictures below 1.
        if (suit < 0 || aceRound || lastPicture == 1 || cards.length <= lastPicture)
            return true;
        else
            return false;
    }

    /**
     * True when all non-joker cards share one suit; an empty or all-joker list passes.
     */
    private boolean sameSuit(Card[] cards) {
        int suit = -1;
        for (int i = 0; i < cards.length; i++) {
            if (suit > -1 && !cards[i].isJoker() && suit != cards[i].suit)
                return false;
            else if (!cards[i].isJoker())
                suit = cards[i].suit;
        }
        return true;
    }
    private boolean hasCard(Card[] cards, Card card) {
        return hasCards(cards, new Card[] { card });
    }
    /**
     * Matches by reference, not by value, so two equal cards from the repeated deck stay distinct.
     * A null list contains nothing, and an empty needed list is always found.
     */
    private boolean hasCards(Card[] cards, Card[] needed) {
        for (int i = 0; i < needed.length; i++) {
            boolean found = false;
            if (cards != null)
                for (int j = 0; j < cards.length; j++)
                    if (cards[j] == needed[i])
                        found = true;
            if (!found)
                return false;
        }
        return true;
    }
    /**
     * Returns a copy without the given card; the index shift assumes the card occurs at most once,
     * and an absent card yields a full copy.
     */
    private Card[] removeCard(Card[] cards, Card card) {
        Card[] ret = new Card[cards.length - (hasCard(cards, card) ? 1 : 0)];
        boolean skipped = false;
        for (int i = 0; i < cards.length; i++)
            if (cards[i] == card)
                skipped = true;
            else
                ret[skipped ? i - 1 : i] = cards[i];
        return ret;
    }
    /**
     * Appends to a copy, treating null as empty.
     */
    private Card[] addCard(Card[] cards, Card card) {
        Card[] ret = new Card[(cards == null ? 0 : cards.length) + 1];
        for (int i = 0; i < ret.length; i++)
            ret[i] = i == ret.length - 1 ? card : cards[i];
        return ret;
    }

    /**
     * Partial split of a hand into groups plus free cards, in which only the last group is still
     * growing. Lower value is better, and Integer.MAX_VALUE marks a last group of fewer than three
     * cards, which may not be scored.
     */
    private class CardCombination {
        Card[][] groups; // combined card groups
        Card[] free;
        double value;

        CardCombination(Card[] all) {
            groups = new Card[0][];
            setFree(all);
        }
        /**
         * Shares the inner group arrays with cc. tryFree replaces the last group array instead of
         * editing it, so cc's groups stay unchanged.
         */
        CardCombination(CardCombination cc) {
            groups = new Card[cc.groups.length][];
            for (int i = 0; i < groups.length; i++)
                groups[i] = cc.groups[i];
            setFree(cc.free);
        }
        /**
         * Opens a new group holding free[index] and drops that card from free.
         */
        CardCombination(CardCombination cc, int index) {
            groups = new Card[cc.groups.length + 1][];
            for (int i = 0; i < groups.length - 1; i++)
                groups[i] = cc.groups[i];
            groups[groups.length - 1] = new Card[] { cc.free[index] };
            setFree(removeCard(cc.free, cc.free[index]));
        }
        /**
         * Appends free[index] to the last group and returns null unless the result is still a run
         * or set. Because runs and sets depend on order, the search tries every order.
         */
        CardCombination tryFree(int index) {
            CardCombination extended = new CardCombination(this);
            extended.groups[extended.groups.length - 1] = addCard(extended.groups[extended.groups.length - 1],
                    free[index]);
            if (!combined(extended.groups[extended.groups.length - 1]))
                return null;
            extended.setFree(removeCard(extended.free, extended.free[index]));
            return extended;
        }
        /**
         * Scores the split: one group taking every card gets -10 for a set, -6 for a run (-5 with
         * a joker), and -4 otherwise (-3 with a joker). For example, two groups with a 5 and a
         * king left free gives 0.2+5+10=15.2.
         */
        void setFree(Card[] f) {
            free = f;
            if (groups.length > 0 && groups[groups.length - 1].length < 3)
                value = Integer.MAX_VALUE;
            else if (free.length == 0 && groups.length == 1)
                value = samePicture(groups[0]) ? -10
                        : (stepping(groups[0]) ? (hasJoker(groups[0]) ? -5 : -6) : (hasJoker(groups[0]) ? -3 : -4));
            else {
                value = groups.length * .1;
                for (int i = 0; i < free.length; i++)
                    value += cardValue(free[i], "sum");
            }
        }
        /**
         * Depth-first search that returns the lowest-valued reachable split. It grows the last
         * group with each free card, and it opens a new group only once the last one has three
         * cards and at least three remain free. Every group therefore has at least three cards, so
         * ten cards give at most three groups.
         */
        CardCombination getBest() {
            // the current combination, if valid:
            CardCombination ret = value < Integer.MAX_VALUE ? this : null;
            CardCombination sub = null;
            // Ten free cards of one suit are scored as a single group of their own, regardless of
            // groups already formed.
            if (free.length == 10 && sameSuit(free)) {
                ret = new CardCombination(free);
                ret.groups = new Card[][] { free };
                ret.setFree(new Card[0]);
            }
            if (groups.length > 0)
                for (int i = 0; i < free.length; i++) // try to group one of free cards:
                    if ((sub = tryFree(i)) != null && (sub = sub.getBest()) != null && sub.betterThan(ret))
                        ret = sub;
            // try to expand for a new group
            if (groups.length == 0 || groups[groups.length - 1].length > 2 && free.length > 2)
                for (int i = 0; i < free.length; i++) // try to form a new group:
                    if ((sub = new CardCombination(this, i).getBest()) != null && sub.betterThan(ret))
                        ret = sub;
            return ret;
        }
        boolean betterThan(CardCombination other) {
            // Strict comparison, so on equal values the split found first is kept.
            if (other == null || other.value > value)
                return true;
            else
                return false;
        }
    }

    private CardCombination bestCombination(Card[] cards) {
        return new CardCombination(cards).getBest();
    }

    private boolean hasJoker(Card[] cards) {
        for (int i = 0; i < cards.length; i++)
            if (cards[i].isJoker())
                return true;
        return false;
    }

    @Override
    public boolean isValidCommand(String command, int mode) {
        // Closing is allowed only in modes 0 and 1 and only while nobody has closed this round.
        if (command.startsWith("close") && whoClosed < 0 && (mode == 0 || mode == 1))
            return true;
        else
            return false;
    }

    @Override
    public void checkCard(Card c) {
        CardSet cs = hand(turnOwner);
        // Sends a plain discard when the remaining ten cards cannot close, even if willClose is
        // set.
        controller.fireFromGame((willClose && cs.cardAmount() == 11
                && mayClose(removeCard(cs.getCards(), c)) ? "close " : "") + c.key, false, false);
    }

    @Override
    public void checkCommand(String command) {
        if (command.equals("close")) {
            willClose = !willClose;
            controller.picture("paint", true);
        }
    }

    /**
     * In mode 0, a player holding eleven cards may pick only from their own hand; holding ten,
     * only the top of the centre or of the pack.
     */
    @Override
    public boolean isValidCard(Card card, int mode) {
        if (mode != 0)
            return false;
        CardSet hand = hand(turnOwner);
        return hand.cardAmount() == 11 ? card.set == hand
                : (card == centre().lastCard() || card == pack().lastCard());
    }

    private int nextPlayer(int player) {
        do
            player = rightPlayer(player);
        while (controller.eliminated[player] > 0);
        return player;
    }

    @Override
    public void performCard(CardAction action) {
        // A single card from outside the hand is the draw step: the turn continues, and an emptied
        // pack is refilled from the centre, shuffled and counted toward maxShuffleCount.
        if (action.command == null && action.cards.length == 1 && action.cards[0].set != hand(turnOwner)) {
            moveCard(action.cards[0], hand(turnOwner));
            controller.continueTurn = true;
            if (pack().isEmpty()) {
                moveCards(centre().getCards(), pack());
                shuffle();
                shuffleCount++;
            }
            return;
        }
        if (controller.localPlayer() == turnOwner)
            willClose = false;
        if (action.command != null) {
            whoClosed = turnOwner;
            closingCard = action.cards[0];
        }
        moveCard(action.cards[0], centre());
        // the round ends when someone closes or the pack was reshuffled too often
        if (action.command != null || shuffleCount >= maxShuffleCount) {
            // Seconds of pause per hand: 7 minus the alive players, never below 3, so two alive
            // give 5 and four give 3.
            int pauseLength = Math.max(7 - alivePlayers(), 3);
            // Looks at the closer's ten cards after the discard, since the closing card has
            // already moved to the centre.
            boolean withJoker = action.command != null && hasJoker(hand(turnOwner).getCards());
            moveCards(centre().getCards(), pack());
            closingCard = null;
            moveCards(pack().getCards(), lookForSet("out"));
            multiply = 1;
            // Starts at turnOwner, so after a close the closer is scored first and multiply is
            // known before any other score is announced.
            for (int i = 0, p; i < playerCount; i++)
                if (controller.eliminated[p = (i + turnOwner) % playerCount] == 0) {

                    CardCombination best = bestCombination(hand(p).getCards());
                    String sizing = "size";
                    for (int x = 0; x < 3; x++)
                        sizing += " " + (best.groups.length > x ? best.groups[x].length : 0);
                    sizing += " " + best.free.length;
                    controller.picture(sizing);

                    // Sized for ten-card hands; each card is routed to "gr0p".."gr2p" by group or
                    // to "alone" when free.
                    Card[] cardsToMove = new Card[10];
                    CardSet[] setsToMove = new CardSet[10];
                    int x = 0;
                    for (int j = 0; j <= best.groups.length; j++) {
                        Card[] cards = j == best.groups.length ? best.free : best.groups[j];
                        for (int k = 0; k < cards.length; k++, x++) {
                            cardsToMove[x] = cards[k];
                            setsToMove[x] = lookForSet(
                                    cards == best.free ? "alone" : "gr" + j + "p");
                        }
                    }
                    // Free jokers add nothing; every other free card adds its "sum" points.
                    if (best.free.length > 0)
                        for (int j = 0; j < best.free.length; j++)
                            partialScore[p] += best.free[j].isJoker() ? 0 : cardValue(best.free[j], "sum");
                    moveCards(cardsToMove, setsToMove, 0);

                    // Pause between two hands:
                    for (int j = 0; j < pauseLength; j++) {
                        controller.pause(1);
                        // Each non-closer announces their partial score once, with the multiplier
                        // when it is above 1.
                        if (whoClosed != p && j == 0)
                            talk(p, (partialScore[p])
                                    + (multiply == 1 ? "" : " x " + multiply),
                                    false, false, false);
                    }
                    moveCards(cardsToMove, lookForSet("out"));
                    // Multiplier from the closer's arrangement: 2 for several groups (1 with a
                    // joker), 10 for one set, 6 for one run (5 with a joker), otherwise 4 (3 with
                    // a joker).
                    if (whoClosed == p)
                        multiply = best.groups.length > 1 ? (withJoker ? 1 : 2) : (samePicture(best.groups[0]) ? 10
                                : stepping(best.groups[0]) ? (withJoker ? 5 : 6) : (withJoker ? 3 : 4));
                }
            controller.pause(0);
            // check scores:
            int countOk = 0;
            for (int i = 0; i < playerCount; i++) {
                if (controller.eliminated[i] == 0) {
                    // The closer scores 0; everyone else's leftovers are multiplied. countOk
                    // counts alive players still at or below the target.
                    partialScore[i] = (whoClosed == i ? 0 : partialScore[i] * multiply);
                    overallScore[i] += partialScore[i];
                    countOk += (scoreToReach >= overallScore[i] ? 1 : 0);
                }
            }
            // With exactly one alive player at or below the target, the lowest overall score among
            // alive players wins.
            if (countOk == 1) {
                int[] values = new int[playerCount];
                for (int i = 0; i < playerCount; i++)
                    values[i] = (controller.eliminated[i] > 0) ? Integer.MAX_VALUE : overallScore[i];
                int[] lowest = Kit.minValuePositions(values);
                winners = new boolean[playerCount];
                winners[lowest[0]] = true;
            }
            pauseScore();
            if (countOk > 1) {
                // check if eliminate someone:
                Vector<int[]> toEliminate = new Vector<int[]>();
                for (int i = 0; i < playerCount; i++)
                    if (overallScore[i] > scoreToReach)
                        toEliminate.addElement(new int[] { i, overallScore[i] });
                // Sorted ascending by score and eliminated from the highest down; equal scores are
                // linked through samePosition.
                int[] order = orderValues(toEliminate);
                for (int i = order.length - 1; i >= 0; i--) {
                    // Eliminating loser:
                    // Assigning his exact position (if there is a tie, it will be fixed when classifying):
                    controller.eliminate(order[i]);
                }
            }
            for (int i = 0; i < playerCount; i++)
                partialScore[i] = 0;
            cleanTalk();
            // start new round
            if (!isOver()) {
                // Only a game that is not over gathers the cards back and deals again.
                moveCards(lookForSet("out").getCards(), pack());
                startDealing();
            }
        } else
            turnOwner = nextPlayer(turnOwner);
    }

    /**
     * Picks the slot that most raises relatedness: links to the previous and next cards, minus the
     * link between those two that the insert breaks. Random noise in related can shift close
     * choices, and an empty list gives 0.
     */
    private int whereInsert(Card[] list, Card card) {
        // Where to insert card inside this list:
        double maxValue = -1000, value;
        int ret = -1;
        for (int i = 0; i <= list.length; i++) {
            value = (i == 0 ? 0 : related(card, list[i - 1])) // related with previous
                    + (i == list.length ? 0 : related(list[i], card)) // with after
                    - (i > 0 && i < list.length ? related(list[i - 1], list[i]) : 0); // subtracting existing
            if (value > maxValue) {
                ret = i;
                maxValue = value;
            }
        }
        return ret;
    }

    @Override
    public int insertPosition(CardSet cset, Card c) {
        return orderView(cset) ? whereInsert(cset.getCards(), c) : cset.cardAmount();
    }

    /**
     * Bubble sorts the [player, score] pairs ascending by score in place, keeping the order of
     * equal scores, and returns the player indexes. Each player whose score equals the one before
     * is linked to that player in samePosition.
     */
    int[] orderValues(Vector<int[]> v) {
        if (v.size() > 1)
            for (int i = v.size() - 1, j; i > 0; i--)
                for (j = 0; j < i; j++) {
                    int[] prev;
                    if ((prev = v.elementAt(j))[1] > v.elementAt(j + 1)[1]) {
                        v.removeElementAt(j);
                        v.insertElementAt(prev, j + 1);
                    }
                }
        int[] ret = new int[v.size()];
        int[] prev = null;
        for (int i = 0; i < ret.length; i++) {
            int[] current = v.elementAt(i);
            ret[i] = current[0];
            if (prev != null && prev[1] == current[1])
                samePosition[current[0]] = prev[0];
            prev = current;
        }
        return ret;
    }

    @Override
    public boolean fullClasification() {
        return false;
    }

    @Override
    public int[] getResults() {
        // With more than two players, alive non-winners are ranked after the winners by ascending
        // score. Eliminated seats without a position get playerCount + 1 - eliminated value (value
        // 1 with four players gives 4), and tied players then copy their linked player's position.
        int[] ret = super.getResults();
        if (playerCount > 2) {
            Vector<int[]> notEliminated = new Vector<int[]>();
            int winnerCount = 0;
            for (int i = 0; i < playerCount; i++) {
                if (controller.eliminated[i] == 0 && !winners[i]) {
                    // If game is over, we give position to the other alive players (ordering them by score):
                    notEliminated.addElement(new int[] { i, overallScore[i] });
                }
                if (winners[i])
                    winnerCount++;
            }
            int[] order = orderValues(notEliminated);
            // fixing results
            for (int i = 0; i < order.length; i++)
                ret[order[i]] = i + winnerCount + 1;
            for (int i = 0; i < playerCount; i++)
                if (ret[i] == 0 && controller.eliminated[i] > 0)
                    ret[i] = playerCount + 1 - controller.eliminated[i];
            for (int i = 0; i < playerCount; i++)
                if (samePosition[i] > -1)
                    ret[i] = ret[samePosition[i]];
            return ret;
        } else
            return ret;
    }

    @Override
    public int[] getKillResults() {
        // Every player with the lowest overall score becomes a winner before ranking.
        winners = new boolean[playerCount];
        int[] bestIndexes;
        for (int index : bestIndexes = Kit.minValuePositions(overallScore))
            winners[index] = true;
        return getResults();
    }

    // Grouped and single cards are shown face up; the closing card stays hidden:

    @Override
    public boolean isFaceUp(Card c, String from) {
        if (super.isFaceUp(c, from) && c != closingCard)
            return true;
        else
            return false;
    }

    @Override
    public boolean isFaceUp(CardSet cs) {
        if (super.isFaceUp(cs) || cs != null && cs.name.startsWith("gr") || cs != null && cs.name.equals("alone"))
            return true;
        else
            return false;
    }

    @Override
    public void startDealing() {
        // Round state is reset after the base deal; then the pack's top card is turned over to
        // start the centre pile.
        setCardFlags(deck.cards, -1, -1);
        super.startDealing();
        whoClosed = -1;
        willClose = false;
        shuffleCount = 0;
        moveCards(new Card[] { pack().lastCard() }, centre()); // Opening the centre pile with the top card of the pack
    }

    private double sumRelated(Card[] cards, Card card) {
        double ret = 0;
        for (int i = 0; i < cards.length; i++)
            // we use the arithmetic average of both values:
            ret += (cards[i] == card ? 0 : (related(cards[i], card) + related(card, cards[i])) / 2);
        return ret;
    }

    private double related(Card a, Card b) {
        // Adds noise in [0,0.2). A joker gives 0, the same picture gives 1, the same suit gives
        // 1.5 divided by the picture distance (5 and 7 give 0.75), and anything else gives -0.5.
        // With aceRound, distance may also count through the wrap: king to ace gives 1.5.
        return freeRandom.nextDouble() * .2 + (a.isJoker() || b.isJoker() ? 0 : (a.picture == b.picture ? 1 : (a.suit == b.suit ? (1.5
                / Math.min(Math.abs(a.picture - b.picture),
                        deck.pictureKeys.length - (aceRound ? Math.abs(a.picture - b.picture) : 0)))
                        : -.5)));
    }

    @Override
    public int cardValue(Card card, String heading) {
        // Points: jokers 0, pictures 10 and above count 10, others their picture.
        if (heading.equals("sum"))
            return card.isJoker() ? 0 : (card.picture >= 10 ? 10 : card.picture);
        else
            return card.picture;
    }

    @Override
    public String getScoreHeadings() {
        return "partial overall";
    }

    @Override
    public boolean showHeading(String heading, boolean wp) {
        // "turn" is shown only while the game runs and wp is false; "overall" is always shown,
        // other headings only with wp.
        return heading.equals("turn") ? !isOver() && !wp : heading.equals("overall") || wp;
    }

    @Override
    public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
        super.getScoreValue(sv, heading, player, wp);
        if (heading.equals("overall") && controller.eliminated[player] > 0) {
            sv.value = "eliminated";
            sv.translate = true;
        }
        if (heading.equals("partial")) {
            sv.pointed = whoClosed == player;
            if (controller.eliminated[player] > 0)
                sv.value = "";
            // For non-closers with a multiplier, shows the breakdown: a partial of 30 with
            // multiply 2 reads "15x2=30".
            if (controller.eliminated[player] == 0 && whoClosed != player && multiply > 1)
                sv.value = (partialScore[player] / multiply) + "x" + multiply + "=" + partialScore[player];
        }
    }
}
