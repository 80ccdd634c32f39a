/*
 * Runs a round-based Escoba card game, alone or by teams and with an optional must-carry rule.
 * Each deal gives three cards per player and four to the centre. A player plays a hand card either
 * alone to the centre or with centre cards that sum 15 with it to their own table. performCard
 * moves the cards, counts escobas, advances the turn and redeals, and when the pack and hands are
 * empty it totals the captures into partial and overall scores. Under must-carry, getOptions lists
 * the centre subsets that make 15 with a hand card; forced moves, blind moves, validation and card
 * clicks all use that list. Without must-carry, the cards the player marks ahead are summed in
 * checkAhead instead.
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

/**
 * Escoba card game, optionally played by teams and with the must-carry variant.
 */
public class EscobaModel02 extends CardGameModel implements EscobaGroup {

    /**
     * Per-team capture tallies, allocated in setInitialState and filled at the end of a round by
     * sumTableScores; the team or teams with the highest value in each array get one partial
     * point.
     */
    int[] cardCount;
    int[] sevensCount;
    int[] goldsCount;
    int[] gold7Count;
    /**
     * Indexed by player, not by team, and reset to zero for each player on every deal through
     * addEscoba(i, 0).
     */
    int[] escobaCount;
    /**
     * Player who last captured with more than one card; the cards left in the centre at the end of
     * the round go to this player.
     */
    int lastTrick;

    boolean byTeams;
    boolean mustCarry;

	@Override
	public void getOptions(Properties prop) {
		scoreToReach = Kit.zb(prop, "score", 11);
		playerCount = Kit.zb(prop, "players", 2);
        // Only the exact value "yes" turns teams or must-carry on; any other value, or a missing
        // key, leaves them off.
        byTeams = prop.getProperty("teams", "no").equals("yes");
        mustCarry = prop.getProperty("carry", "no").equals("yes");
	}

    @Override
    public void setInitialState() {
        // Team arrays follow getTeamCount, so four players in teams give length-2 arrays while
        // escobaCount keeps length 4.
        cardCount = new int[getTeamCount()];
        sevensCount = new int[getTeamCount()];
        gold7Count = new int[getTeamCount()];
        goldsCount = new int[getTeamCount()];
        escobaCount = new int[playerCount];

        super.setInitialState();
    }
    
    @Override
    public int getTeamCount() {
        return (byTeams) ? 2 : playerCount;
    }
    
    @Override
    public int getDealingCards() {
        return 3;
    }
    
    @Override
    public String sharedSetList() {
        return "pack 0 centre 0";
    }
    @Override
    public String ownedSetList() {
        return "hand 3 table 0";
    }

    // OPERATION TO ACCOMODATE MUST-CARRY VARIANT

    @Override
    public String getForced(boolean isUserRequired) {
        // A move is forced only under must-carry, and only when the mover holds exactly one card.
        if (! mustCarry) return null;
        CardSet cs = hand(turnOwner);
        // forced only when a single card is left in hand
        if (cs == null || cs.cardAmount() != 1) return null;
        Card c = cs.getCard(0);
        Vector<Card[]> v = getOptions(c);
        // with two or more options the player must choose
        return v.size() < 2 
                ? strOption(c, v.size() == 1 ? v.elementAt(0) : null) : null;
    }

    /**
     * Bit j of mask i selects centre card j, so all 2^n subsets of n centre cards are tried; mask
     * 0 never qualifies because a single card's sum value is at most 10. Example: hand 7 with
     * centre values 5, 3 and 8 gives two options, {8} and {5, 3}.
     */
    private Vector<Card[]> getOptions(Card c) {
        // combinations of centre cards that sum 15 together with the hand card
        Vector<Card[]> v = new Vector<Card[]>();
        CardSet cen = centre();
        // prepare scopa combinations logic
        int[] values = new int[cen.cardAmount()];
        int sumValue = cardValue(c, "sum");
        for (int i = 0; i < values.length; i++) {
            values[i] = cardValue(cen.getCard(i), "sum");
        }
        int numOptions = 1 << values.length;
        // calculate combinations:
        for (int i = 0; i < numOptions; i++) {
            int sum = 0;
            for (int j = 0; j < values.length; j++) {
                sum += values[j] * ((i & (1 << j)) != 0 ? 1 : 0);
            }
            // form option
            if (sum + sumValue == 15) {
                Vector<Card> vv = new Vector<Card>();
                for (int j = 0; j < values.length; j++) {
                    if ((i & (1 << j)) != 0) vv.addElement(cen.getCard(j));
                }
                Card[] cv = new Card[vv.size()];
                for (int j = 0; j < vv.size(); j++) cv[j] = vv.elementAt(j);
                v.addElement(cv);
            }
        }
        return v;
    }

    @Override
    public String getBlind(boolean isTimeOut) {
        return mustCarry ? getBlindCarry(isTimeOut) : getBlindNotCarry(isTimeOut);
    }
    private String getBlindNotCarry(boolean isTimeOut) {
        CardSet h = hand(turnOwner);
        CardSet c = centre();
        // On timeout the threshold is the number of centre cards instead of 18, so a bare centre
        // makes a search less likely.
        boolean search = freeRndInt(20) < (isTimeOut ? c.cardAmount() : 18);
        int startFrom = freeRndInt(h.cardAmount());
        if (search) {
            // This uses one bit more than there are centre cards, and only the low bits are
            // tested, so the masks from startComb to startComb+combinations-1 cover every subset
            // twice. Example: with 2 centre cards, 8 consecutive masks cycle through the 4 subsets
            // twice.
            int combinations = 1 << (c.cardAmount() + 1);
            int startComb = freeRndInt(combinations);
            for (int i = 0; i < h.cardAmount(); i++) {
                for (int j = 0; j < combinations; j++) {
                    Card card;
                    String ret = (card = h.getCard((i+startFrom) % h.cardAmount())).key;
                    int sum = cardValue(card, "sum");
                    for (int p = 0; p < c.cardAmount(); p++) {
                        if ((startComb + j & (1 << p)) != 0) {
                            ret += " " + (card = c.getCard(p)).key;
                            sum += cardValue(card, "sum");
                        }
                    }
                    // Returns the first hand card and subset that total 15, starting from random
                    // offsets in both the hand and the masks.
                    if (sum == 15) return ret;
                }
            }
        }
        // When no search runs or nothing makes 15, a randomly chosen hand card is played alone.
        return h.getCard(startFrom).key;
    }

    private String getBlindCarry(boolean isTimeOut) {
        CardSet h = hand(turnOwner);
        // On timeout a random card and, if it has options, a random one of them are played without
        // any scoring.
        if (isTimeOut) {
            Card c = h.getCard(freeRndInt(h.cardAmount()));
            Vector<Card[]> options = getOptions(c);
            return strOption(c, options.isEmpty() ? null : options.elementAt(freeRndInt(options.size())));
        }
        String bestOption = null;
        double bestValue = 0;
        double value = 0;
        Card cc[] = null;

        for (int i = 0; i < h.cardAmount(); i++) {
            Card c = h.getCard(i);
            Vector<Card[]> v = getOptions(c);
            if (v.size() > 0) {
                for (int j = 0; j < v.size(); j++) {
                    // The bestOption == null test makes the first candidate win even when its
                    // value is zero or negative, as discards can be.
                    if ((value = getValue(c, (cc = v.elementAt(j)))) > bestValue || bestOption == null) {
                        bestValue = value;
                        bestOption = strOption(c, cc);
                    }
                }
            } else if ((value = getValue(c, null)) > bestValue || bestOption == null) {
                bestValue = value;
                bestOption = c.key;
            }
        }
        return bestOption;
    }
    /**
     * Captured cards add positive weight and a discard subtracts its card's weight. Example: a
     * gold seven scores (1+3+6+5)/200 = 0.075. sumNow is the centre before the move, so the
     * low-sum bonus is the same for every candidate within one getBlindCarry call.
     */
    private double getValue(Card c, Card[] cc) {
        CardSet cen = centre();
        
        int sumNow = 0;
        int i = 0;
        for (i = 0; i < cen.cardAmount(); i++) {
            sumNow += cardValue(cen.getCard(i), "sum");
        }
        double valueCards = 0;
        for (i = -1; i < (cc == null ? 0 : cc.length); i++) {
            Card cv = i < 0 ? c : cc[i];
            valueCards += ((cc == null ? -1 : 1) 
                * (1 + cardValue(cv, "golds") * 3 + cardValue(cv, "gold7") * 6 + cardValue(cv, "sevens") * 5)) 
                / 200.;
        }
        // bonus when the centre sum is low, plus some randomness
        return valueCards + ((sumNow<5 ? 3 : 0) + (sumNow==0 ? 10 : 0) + freeRandom.nextDouble());
    }
    /**
     * Builds the move string from card keys joined by spaces, with the hand card first.
     */
    private String strOption(Card c, Card[] cc) {
        String ret = c.key;
        if (cc != null) {
            for (int i = 0; i < cc.length; i++) ret += " " + cc[i].key;
            return ret;
        }
        return ret;
    }
    
    @Override
    public boolean isValidCard(Card card, int mode) {
        return mustCarry ? isValidCardCarry(card, mode) : isValidCardNotCarry(card, mode);
    }
    private boolean isValidCardCarry(Card card, int mode) {
        // Centre cards are always accepted so that the player can mark which combination a hand
        // card should carry.
        if (card.set == centre()) return true;  // to show combination possibilities to play
        if (super.isValidCard(card, mode) && card.set == hand(turnOwner)) {
            Vector<Card[]> options = getOptions(card);
            // no option or only one: always accepted
            if (options.size() < 2) return true;
            // two or more options: one of them must match the selection of cards exactly
            int countMatch = 0;
            // With two or more options and nothing marked, countMatch stays 0 and the hand card is
            // rejected until exactly one option matches the selection.
            if (! aheadCards.isEmpty()) {
                for (int i = 0; i < options.size(); i++) {
                    if (match(options.elementAt(i))) countMatch++;
                }
            }
            if (countMatch == 1) return true;   // only one option may result OK
            return false;
        } else return false;
    }
    private boolean match(Card[] c) {
        int countMatch = 0;
        for (int i = 0; i < c.length; i++) {
            if (aheadCards.contains(c[i])) countMatch++;
        }
        // A partial selection matches when all its cards lie in the option. Example: with options
        // {8} and {5, 3}, marking 5 gives min(1, 2) = 1 hit for {5, 3} but 0 for {8}, so only one
        // option matches.
        if (countMatch == Math.min(aheadCards.size(), c.length)) return true;
        return false;
    }
    private boolean isValidCardNotCarry(Card card, int mode) {
        // Because && binds tighter than ||, a centre card is always valid, and any other card also
        // needs mode other than 1 and the base check.
        if (mode != 1 && super.isValidCard(card, mode) || card.set == centre()) return true;
        return false;
    }
    
    @Override
    public void checkCard(Card card) {
        if (mustCarry) checkCardCarry(card);
        else checkCardNotCarry(card);
    }
    
    private void checkCardCarry(Card card) {
        if (card.set == centre()) {
            changeAhead(card);
            return;
        }
        Card[] cc = null;
        Vector<Card[]> options = getOptions(card);
        // A single option is taken directly; otherwise the first option that matches the marked
        // cards is used, and with no match the hand card goes out alone.
        if (options.size() == 1) cc = options.elementAt(0);
        for (int i = 0; i < options.size(); i++) {
            Card[] ci;
            if (cc == null && match((ci = options.elementAt(i)))) cc = ci;
        }
        controller.fireFromGame(strOption(card, cc), false, false);
    }
    private void checkCardNotCarry(Card card) {
        changeAhead(card);
        checkAhead(true);
    }
    
    @Override
    public void checkAheadCard(Card card) {
        if (mustCarry) checkAheadCardCarry(card);
        else checkAheadCardNotCarry(card);
    }
    private void checkAheadCardCarry(Card c) {
        // it is only interesting to see which cards are carried by a hand card
        if (c.set == centre()) changeAhead(c);        
    }
    private void checkAheadCardNotCarry(Card c) {
        super.checkAheadCard(c);
        // a hand card stays ahead only if it is the one just checked and some centre card is ahead
        boolean ahcen = false;
        CardSet cen = centre();
        // ahcen records whether any centre card is currently marked ahead.
        for (int i = 0; i < cen.cardAmount(); i++) ahcen = ahcen || isAhead(cen.getCard(i));
        CardSet cset = hand(controller.localPlayer());
        if (c.set == cset) {
            for (int i = 0; i < cset.cardAmount(); i++) {
                Card ch;
                // Other hand cards are unmarked, and the clicked card itself is unmarked too when
                // no centre card is ahead.
                if (isAhead((ch = cset.getCard(i))) && (ch != c || ! ahcen)) setAhead(ch, false);
            }
            return;
        }
    }
    
    @Override
    public boolean multipleCardAhead() {
        return ! mustCarry;
    }
    
    @Override
    public void checkAhead(boolean turnArrived) {
        if (mustCarry) return;
        Card cHand = null;
        // The sum is only evaluated once the turn has arrived and a card of the mover's hand is
        // among the marked cards.
        if (! turnArrived) return;
        int sum = 0;
        for (int i = 0; i < aheadCards.size(); i++) {
            Card c;
            sum += cardValue(c = aheadCards.elementAt(i), "sum");
            if (c.set == hand(turnOwner)) cHand = c;
        }
        if (cHand == null) return;
        // A selection that does not total 15 collapses to the hand card alone, which is a discard.
        // Example: hand 7 with centre 5 sums to 12, so only the 7 is played.
        if (sum != 15) {
            cleanAhead();
            setAhead(cHand, true);
        }
        controller.fireFromGame(aheadStringCards(), false, true);
    }
    
    @Override
    public void performCard(CardAction ca) {
        boolean changedAhead = false;
        int i = -1;
        for (i = 0; i < ca.cards.length; i++)
            if (ca.cards[i].ahead) changedAhead = true;
        // More than one card means a capture, which is flagged and, for a non-local mover, paused
        // so that it can be seen.
        if (ca.cards.length > 1) {
            setCardFlags(ca.cards, 1, 1);
            if (! controller.isLocal(turnOwner)) controller.pause(1);
        }
        // A lone card is discarded to the centre, while a capture moves the hand card and the
        // taken cards to the mover's table.
        moveCards(ca.cards, ca.cards.length == 1 ? centre() : table(turnOwner));
        if (ca.cards.length > 1) lastTrick = turnOwner;     // to know who take the cards left at the end
        setCardFlags(ca.cards, -1, -1);
        if (changedAhead) cleanAhead();
        
        // escoba case
        if (centre().cardAmount() == 0) addEscoba(turnOwner, 1);
        
        turnOwner = rightPlayer(turnOwner);
        // end when all players run out of cards (all packs dealt, hand cards played and cards taken):
        if (hand(turnOwner).cardAmount() == 0) {
            // When hands run out and cards remain in the pack, three more are dealt to each
            // player.
            if (pack().cardAmount() > 0) dealCards(3, dealLeader);
            else {
                // the cards left in the centre go to the last player who took cards
                moveCards(centre().getCards(), table(lastTrick));
                controller.pause(1);
                // grand totals for the game
                // first count and add all capture scores
                sumTableScores(cardCount, "cards");
                sumTableScores(goldsCount, "golds");
                sumTableScores(sevensCount, "seven");
                sumTableScores(gold7Count, "gold7");
                // then check for majorities and add to full partial score
                int[][] chkmax = new int[][] {cardCount, goldsCount, sevensCount, gold7Count};
                // check maximums
                for (i = 0; i < getTeamCount(); i++) partialScore[i] = 0;
                for (i = 0; i < chkmax.length; i++) {
                    int[] maxims = Kit.maxValuePositions(chkmax[i]);
                    // Every position returned for the highest value gets one point.
                    for (int j = 0; j < maxims.length; j++) partialScore[maxims[j]]++;
                }
                // add escobas and accumulate to overall
                for (i = 0; i < playerCount; i++) {
                    // Escobas are kept per player and are credited to that player's team here.
                    partialScore[getTeam(i)] += escobaCount[i];
                }
                for (i = 0; i < getTeamCount(); i++) overallScore[i] += partialScore[i];

                // PREPARE and VALIDATE whether game is over
                checkReachScoreFinal();
                pauseScore();
                if (! isOver()) startDealing();
            }
        }
    }

    @Override
    public void startDealing() {
        super.startDealing();
        // The four top pack cards form the opening centre, taken after the base class has dealt
        // the hands.
        Card[] c = new Card[4];                  // Block of cards for the table
        for (int i = 0; i < 4; i++) c[i] = pack().getCard(i); // These 4 cards create the table
        // Every player's escoba count is reset at the start of each deal.
        for (int i = 0; i < playerCount; i++) addEscoba(i, 0);
        moveCards(c, centre());

        // escoba case: the dealer takes the table if it sums a multiple of 15
        int valueCentre = sumCardValues(centre(), "sum");
        // Only a centre total that is a multiple of 15 can give the dealer a table escoba.
        // Example: 15, 30 and 45 qualify, and 20 returns here.
        if (valueCentre % 15 != 00) return;

        // a sum of 30 counts only if the first card makes 15 with another one
        if (valueCentre == 30) {
            boolean twoEscoba = false;
            // Example: with the first card 7 and the others 8, 5 and 10, the pair 7+8 makes 15, so
            // a total of 30 counts.
            for (int i = 1; i < 4; i++) {
                if (cardValue(c[0], "sum") + cardValue(c[i], "sum") == 15) { twoEscoba = true; break; }
            }
            if (! twoEscoba) return;
        }
        int dealer = leftPlayer(dealLeader);
        controller.pause(2);
        moveCards(c, table(dealer));
        // Each 15 in the total counts as one escoba: 15 gives 1, 30 gives 2 and 45 gives 3.
        addEscoba(dealer, valueCentre / 15);
    }
    
    @Override
    public int cardValue(Card card, String heading) {
        // card sum
        if (heading.equals("sum") || heading.equals("view")) {
        // pictures 10, 11 and 12 count 8, 9 and 10
            return card.picture == 12 ? 10 : (card.picture == 11 ? 9 : (card.picture == 10 ? 8 : card.picture));
        }
        // && binds tighter than ||, so each heading is paired only with its own suit or picture
        // test. "seven" is the heading that sumTableScores uses here.
        if (heading.equals("cards") 
          || heading.equals("seven") && card.picture == 7
        || heading.equals("golds") && card.suit == 0
          || heading.equals("gold7") && card.picture == 7 && card.suit == 0) return 1;
        return 0;
    }

    @Override
    public String getScoreHeadings() {
        return "cards golds sevens gold7 escobas partial overall";
    }

    @Override
    public boolean showHeading(String heading, boolean wp) {
        // The turn column appears only while the game is running and wp is false; any other column
        // appears only when it is overall or when wp is set.
        return heading.equals("turn") ? (! isOver() && ! wp) : (heading.equals("overall") || wp);
    }

    @Override
    public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
        super.getScoreValue(sv, heading, team, wp);
        if (heading.equals("partial")) {
            sv.pointed = false;
            sv.value = ScoreValue.zeroEmpty(partialScore[team]);
        }
        if (heading.equals("escobas")) sv.pointed = false;
        int[] vals = heading.equals("cards") ? cardCount : 
          (heading.equals("golds")   ? goldsCount   :
           (heading.equals("sevens") ? sevensCount :
            (heading.equals("gold7") ? gold7Count : 
             (heading.equals("escobas") ? escobaCount : null))));
        if (vals != null) {
            // per-player values are added to their team
            sv.value = ScoreValue.zeroEmpty(vals[team] 
              + (vals.length > getTeamCount() ? vals[team + 2] : 0));
            sv.pointed = vals != escobaCount && vals[team] == Kit.maxValue(vals);
        }
    }
    
    private void addEscoba(int player, int value) {
        // A value of 0 resets the count rather than adding to it, which is how startDealing clears
        // it for each deal.
        escobaCount[player] = (value == 0 ? 0 : escobaCount[player] + value);
        controller.picture(new EscobaCount(player, escobaCount[player]));
    }

    @Override
    public int getEscobaCount(int player) {
        return escobaCount[player];
    }

}
