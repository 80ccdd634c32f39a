/*
 * Runs a three-player betting card game over a fixed number of deals. Each player starts with the
 * same bank of dealToPlay times the top bet cap. A deal runs up to four betting rounds. Each
 * player antes 5 at startDealing and is dealt two cards, and three more follow after the first
 * round. After the second and third rounds, players still in may discard and redraw from the pack.
 * performCard drives the turns: folding, betting, raising and calling move turnOwner with
 * nextGoing, and endBeting moves to the next round. closeHand settles the deal, either when only
 * one player is left or by comparing hands in a showdown. getBlind picks the random automatic
 * moves from the same hand valuation used at the showdown.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardGameModel;
import ludo.model.base.CardSet;
import ludo.model.base.ExtraValue;
import ludo.model.base.Kit;
import ludo.model.base.MoveCards;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowCards;
import ludo.model.base.ShowOrderSet;
import ludo.model.base.SpanishCardDeck;

public class GulfModel02 extends CardGameModel {

    public int betRounds;
    /**
     * Bets placed in the current round, per player.
     */
    int[] nowBets; //current bet round
    /**
     * Bets carried from earlier rounds, starting with the ante of maximumBet[0].
     */
    int[] previousBets; //previous bet rounds
    /**
     * True for a player who folded out of the current deal.
     */
    private boolean[] resign;
    private boolean discarding;
    private int dealToPlay;
    /**
     * Player who last opened or raised; closing the round after a fold is measured from this
     * player.
     */
    private int lastIncreaser;
    /**
     * Cumulative bet cap after each round; topBet compares it with the largest bets so far.
     */
    private static int[] maximumBet = {5,25,50,75,100}; //bet rounds

    @Override
    public void getOptions(Properties prop) {
        playerCount = 3;
        dealToPlay = Kit.zb(prop,"deals", 12);
    }

    @Override
    public CardDeck createDeck() {
        return new SpanishCardDeck("3456789", 0);
    }

    @Override
    public void setInitialState() {
        super.setInitialState();
        previousBets = new int[3];
        nowBets = new int[3];
        resign = new boolean[3];
        for (int i=0;i<3;i++)
            overallScore[i] = dealToPlay*maximumBet[maximumBet.length-1];
    }

    @Override
    public int getDealingCards() { return 2; }

    @Override
    public String sharedSetList() { return "pack 0 bag 0"; }

    @Override
    public String ownedSetList() { return "hand 5"; }

    @Override
    public void startDealing() {
        cleanTalk();
        setCardFlags(deck.cards, -1,-1);
        super.startDealing();
        for (int i=0;i<3;i++) {
            previousBets[i] = maximumBet[0];
            nowBets[i] = 0;
            resign[i] = false;
        }
        betRounds = 0;
        discarding = false;
    }

    @Override
    public String getForced(boolean isUserRequired) {
        return null;
    }

    @Override
    public String getBlind(boolean isTimeOut) {
        if (discarding) {
            String ret = "out";
            if (isTimeOut) {
                // On timeout, discards the cards already marked ahead, capped at the number left
                // in the pack.
                for (int i=0;i<Math.min(aheadCards.size(),pack().cardAmount());i++)
                    ret += " " + aheadCards.elementAt(i).key;
                return ret;
            }
            Card[] cc = hand(turnOwner).getCards();
            int[] values = new int[5];
            // A card's score is its suit's strength times a random factor from 10 to 14 times its
            // picture. Cards scoring below a random 500 to 949 are discarded, starting from a
            // random position, and no more are discarded than the pack can replace.
            for (int i=0;i<5;i++)
                values[i] = pictureValue(turnOwner, cc[i].suit)
                *(10+freeRndInt(5))*cc[i].picture;
            int from = freeRndInt(5);
            for (int i=0, count=0;i<5;i++) {
                if (pack().cardAmount()>count && values[(i+from)%5] < 500+freeRndInt(450)) {
                    ret += " " + cc[(i+from)%5].key;
                    count++;
                }
            }
            return ret;
        }
        if (isTimeOut)
            return Kit.maxValue(nowBets)==0? "pass" : "dontgo";
        int value = golfoValue(turnOwner);
        // Random hand strength weighted by golfoValue, in which later rounds reward values above
        // 30. Below the threshold the player passes or folds; the threshold rises with the amount
        // still to call.
        int valueTo150 = freeRndInt(50) + (betRounds==0?
                32+4*value : Math.max(0, value*3+(value-30)*betRounds+10));
        int rb = reachBet();
        int tb = topBet();
        if (valueTo150 < (Kit.maxValue(nowBets)==0?90 : 50+rb/3+20*rb/(rb+tb)))
            return Kit.maxValue(nowBets)==0? "pass" : "dontgo";
        // Calls when raising is impossible or the strength is moderate; otherwise bets or raises
        // by an amount drawn by cuad.
        if (Kit.maxValue(nowBets)>0 && (topBet()==0 || valueTo150<110))
            return "ack";
        return (Kit.maxValue(nowBets)==0 ? "bet" : "inc")
                + cuad(topBet());
    }

    private int cuad(int maxValue) {
        // Each return value max+1-i is reached by 2i-1 of the max² draws, so small amounts are far
        // likelier. With max 20, 20 has 1 chance in 400, while 1 covers every draw from 361 up.
        int ref = freeRndInt(maxValue*maxValue);
        for (int i=1;i<maxValue;i++)
            if (ref<i*i)
                return maxValue+1-i;
        return 1;
    }

    @Override
    public boolean isValidCard(Card card, int mode) {
        // Cards can be chosen only while discarding, and in mode 1 only if the local player is not
        // before turnOwner counting from dealLeader.
        if ((discarding && (mode!=1 || !isBefore(controller.localPlayer(),
                turnOwner, dealLeader)))
            && super.isValidCard(card, mode))
            return true;
        return false;
    }

    @Override
    public String availableCommands() {
        return "out pass dontgo bet? inc? ack";
    }

    public int topBet() {
        // Room left under the next round's cap. In the first round, with 5 ante each and no bets
        // yet, this is 25-5-0=20.
        return maximumBet[Math.min(maximumBet.length-1, betRounds+1)]
                - Kit.maxValue(previousBets) - Kit.maxValue(nowBets);
    }

    private int reachBet() {
        // Amount the current player must add to match the highest current bet; 0 when no turn
        // owner is set.
        return turnOwner<0? 0 : Kit.maxValue(nowBets) - nowBets[turnOwner];
    }

    public String msgAck() {
        return controller.translate("mus.ack") + " " + Kit.maxValue(nowBets);
    }

    public String msgBet(int amount) {
        return controller.translate("mus.bet")
                + " " + amount;
    }

    public String msgInc(int amount) {
        return (amount) + " " + controller.translate("mus.inc").toLowerCase();
    }

    @Override
    public boolean isCommandVisible(String command, int mode) {
        if (!controller.isWatching() && isValidCommand(command, mode, false))
            return true;
        return false;
    }

    @Override
    public boolean isValidCommand(String command, int mode) {
        return isValidCommand(command, mode, true);
    }

    private boolean isValidCommand(String command, int mode, boolean lookCardsAhead) {
        int value = command.startsWith("bet") || command.startsWith("inc")?
                Kit.zb(command, 3) : -1;
        // Commands other than bet and inc carry value -1 and skip the amount check. A bet or raise
        // must be between 1 and topBet. While discarding only "out" is allowed; otherwise "pass"
        // or "bet" open a round, and "dontgo", "inc" or "ack" answer an existing bet.
        if (mode!=1 && (value<0 || (value>0 && value<=topBet())) && (discarding?
                command.equals("out") && (!lookCardsAhead || aheadCards.size()<=pack().cardAmount()) :
                Kit.maxValue(nowBets)==0?
                        command.equals("pass") || command.startsWith("bet")
                        :
                        command.equals("dontgo") || command.startsWith("inc") ||
                                command.equals("ack")))
            return true;
        return false;
    }

    @Override
    public void checkCard(Card card) {
        changeAhead(card);
    }

    @Override
    public void checkCommand(String command) {
        controller.fireFromGame(command.equals("out") ?
                command + " " + aheadStringCards() : command, false, true);
    }

    //aheadDiscarding
    @Override
    public boolean multipleCardAhead() {
        return true;
    }

    @Override
    public void checkAheadCard(Card c) {
        changeAhead(c);
    }


    private int nextGoing(int from) {
        // Walks clockwise past folded players; returns from itself when everyone else has folded.
        for (int i=1;i<3;i++)
            if (!resign[(from+i)%3])
                return (from+i)%3;
        return from;
    }

    private int firstGoing() {
        return nextGoing(leftPlayer(dealLeader));
    }

    private int aloneGoing() {
        // Returns the only player still in, or -1 if two or more remain.
        int ret = -1;
        for (int i=0;i<3;i++)
            if (!resign[i]) {
                if (ret>-1)
                    return -1;
                ret = i;
            }
        return ret;
    }

    private void closeHand(int winner) {
        cleanTalk();
        if (winner<0) {
            //mostrar manos
            for (int i=0;i<3;i++) {
                // Showdown in seat order from dealLeader. A later player takes the lead only with
                // a strictly higher value, so ties go to the earlier seat. Players who do not beat
                // the leader say "noSupera".
                int who = (i+dealLeader)%3;
                if (!resign[who]) {
                    controller.pause(1);
                    if (winner<0 || golfoValue(winner)<golfoValue(who)) {
                        winner = who;
                        CardSet h = hand(who);
                        sort(h, "view");
                        controller.picture(new ShowOrderSet(h));
                        setCardFlags(h.getCards(),-1,1);
                        controller.picture(new ShowCards(h.getCards()));
                    }
                    talk(who,winner==who? golfoValue(who)+"":"noSupera",
                            winner!=who, false, false);
                }
            }
        }
        partialScore[winner]=0;
        for (int i=0;i<3;i++)
            if (i!=winner) {
                // Every other player loses all they bet in this deal, folded or not, and the
                // winner collects the sum.
                partialScore[i]=-previousBets[i]-nowBets[i];
                partialScore[winner]+=previousBets[i]+nowBets[i];
            }
        for (int i=0;i<3;i++)
            overallScore[i]+=partialScore[i];
        // On the last scheduled deal a winner is set only if exactly one player leads; on a tie no
        // winner is set here.
        if (dealCount>=dealToPlay-1) {
            int[] winPos = Kit.maxValuePositions(overallScore);
            if (winPos.length==1) {
                winners = new boolean[3];
                winners[winPos[0]] = true;
                controller.pause(1);
            }
        }
        pauseScore();
        if (!isOver())
            startDealing();
    }

    private void endBeting() {
        for (int i=0;i<3;i++) {
            // Folds this round's bets into the running totals before the round counter moves on.
            previousBets[i] += nowBets[i];
            nowBets[i]=0;
        }
        controller.pause(1);
        cleanTalk();
        betRounds++;
        // Four rounds complete means a showdown.
        if (betRounds==4) {
            closeHand(-1);
            return;
        }
        if (betRounds==1) {
            int amount = 0;
            for (int i=0;i<3;i++)
                if (!resign[i])
                    amount += 3;
            Card[] toDeal = new Card[amount];
            CardSet[] toSet = new CardSet[amount];
            for (int i=0, amount2 = 0;i<3;i++)
                if (!resign[(i+dealLeader)%3]) {
                    for (int j=0;j<3;j++) {
                        toDeal[amount2+j] = pack().getCard(amount2+j);
                        toSet[amount2+j] = hand((i+dealLeader)%3);
                    }
                    amount2 += 3;
                }
            moveCards(toDeal, toSet, MoveCards.DEALING);
        } else
            discarding = true;
        turnOwner = firstGoing();
    }

    @Override
    public void performCard(CardAction ca) {
        if (ca.command.equals("out")) {
            talk(turnOwner, ca.command + (ca.cards==null? 0 : ca.cards.length),
                    true, false, false);
            if (ca.cards!=null) {
                // Discarded cards go to the bag and are replaced one for one from the front of the
                // pack.
                moveCards(ca.cards, bag());
                int amount = ca.cards.length;
                if (amount>0) {
                    Card[] replace = new Card[amount];
                    for (int i=0;i<amount;i++)
                        replace[i] = pack().getCard(i);
                    moveCards(replace, hand(turnOwner));
                }
            }
            turnOwner = nextGoing(turnOwner);
            // The discard phase ends once the turn wraps back to the first player still in.
            if (turnOwner==firstGoing())
                discarding = false;
        }
        if (ca.command.equals("pass") || ca.command.equals("dontgo")) {
            talk(turnOwner, ca.command, true, false, true);
            // A pass with no bet on the table is only a check; with a bet it folds the hand.
            boolean isAway = Kit.maxValue(nowBets)>0;
            if (isAway) {
                resign[turnOwner] = true;
                moveCards(hand(turnOwner).getCards(), bag());
                int goes = aloneGoing();
                if (goes>-1) {
                    closeHand(goes);
                    return;
                }
            }
            int next = nextGoing(turnOwner);
            // The round ends when the next active player comes before the current one, counting
            // from the last raiser after a fold or from dealLeader after a check.
            if (isBefore(next, turnOwner, isAway?lastIncreaser:dealLeader))
                endBeting();
            else
                turnOwner = next;
        }
        if (ca.command.startsWith("bet") || ca.command.startsWith("inc")) {
            int increased = Kit.zb(ca.command, 3);
            lastIncreaser = turnOwner;
            // A raise's amount is added on top of the highest current bet, not on top of the
            // player's own bet.
            nowBets[turnOwner] = Kit.maxValue(nowBets) + increased;
            talk(turnOwner, ca.command.startsWith("bet")?
                    msgBet(increased) : msgInc(increased) +
                    " (" + nowBets[turnOwner]+")", false,
                    true, true);
            turnOwner = nextGoing(turnOwner);
        }
        if (ca.command.equals("ack")) {
            nowBets[turnOwner] = Kit.maxValue(nowBets);
            talk(turnOwner, msgAck(), false, true, true);
            int mayBeNext = nextGoing(turnOwner);
            // If the next player already holds the matched amount, everyone has called and the
            // round ends.
            if (nowBets[mayBeNext]==nowBets[turnOwner])
                endBeting();
            else
                turnOwner = mayBeNext;
        }
        // An emptied pack ends the discard phase at once.
        if (discarding && pack().isEmpty()) {
            controller.picture("packempty_yes");
            controller.pause(2);
            controller.picture("packempty_not");
            turnOwner = firstGoing();
            discarding = false;
        }
    }

    public int packRemain() {
        return discarding && pack().cardAmount()<5? pack().cardAmount() : 0;
    }

    @Override
    public int cardValue(Card card, String heading) {
        // The "view" heading adds (4-suit)*10 so that sorting groups cards by suit.
        return card.picture + (heading.equals("view")? (4-card.suit)*10 : 0);
    }

    private int golfoValue(int player) {
        int value = 0;
        for (int i=0;i<4;i++)
            value = Math.max(value, pictureValue(player, i));
        return value;
    }

    private int pictureValue(int player, int suit) {
        Card[] c = hand(player).getCards();
        int sum = 0;
        int minValue = Integer.MAX_VALUE;
        boolean all = true;
        for (int i=0;i<c.length;i++)
            if (c[i].suit!=suit)
                all = false;
            else {
                int value = cardValue(c[i], "highest");
                sum += value;
                minValue = Math.min(minValue, value);
            }
        // Sums the picture values of the player's cards in one suit. If all five cards share the
        // suit, the lowest is dropped, so only four count.
        return sum-(all?minValue:0);
    }

    @Override
    public String getScoreHeadings() { return "bet bettotal partial overall"; }

    @Override
    public boolean showHeading(String heading, boolean wp) {
        if (heading.equals("overall") || heading.equals("dealing") ||
                (wp && heading.equals("partial")) || (!wp && heading.startsWith("bet")))
            return true;
        return false;
    }

    @Override
    public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
        super.getScoreValue(sv, heading, team, wp);
        if (heading.equals("bet")) {
            sv.value = nowBets[team]==0? "" : (resign[team]?"(":"") + nowBets[team]+
                    (resign[team]?")":"");
            sv.pointed = true;
        }
        if (heading.equals("bettotal")) {
            sv.value = (resign[team]?"(":"")+ (nowBets[team]+previousBets[team])
                    +(resign[team]?")":"");
        }
        if (heading.equals("partial")) {
            sv.value = (partialScore[team]>0?"+":"") + partialScore[team];
            sv.pointed = partialScore[team]>0;
        }
        if (heading.equals("overall")) {
            sv.value = overallScore[team] + "";
            // In the final view, leaders are marked on the last deal; otherwise only declared
            // winners are marked.
            sv.pointed = wp? dealCount>=dealToPlay-1 &&
                    (overallScore[team] == Kit.maxValue(overallScore))
                    : winners!=null && winners[team];
        }
    }

    @Override
    public String getExtraHeadings() { return "dealing"; }

    @Override
    public void getExtraValue(ExtraValue ev, boolean wp) {
        // Shows the deal as "current/total". Past the last scheduled deal it shows a translated
        // breakthrough label.
        ev.value =dealCount>=dealToPlay? "breakthroughdeal" :
                (1+dealCount) + "/" + dealToPlay;
        ev.translate = dealCount>=dealToPlay;
        ev.pointed = dealCount>=dealToPlay-1;
    }
}
