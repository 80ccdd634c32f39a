/*
 * Runs an auction variant of a trick card game for three or four players. Each deal starts with
 * bets in steps of 5 until the bidding closes. The top bidder then names a trump suit, and tricks
 * are played by the base trick-card logic. With four players, one seat is left out of the deal:
 * its cards go to the top bidder and it is skipped during play. updateOverallScores settles each
 * deal from the bet and the partial scores, and play ends on a score target or after a fixed
 * number of deals plus tie-breaking deals.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.CardDeck;
import ludo.model.base.CardSet;
import ludo.model.base.ChangeTrumpSuit;
import ludo.model.base.ExtraValue;
import ludo.model.base.Kit;
import ludo.model.base.MoveCards;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowTalk;
import ludo.model.base.TrickCardGameModel;

public class AuctionTuteModel01 extends  TrickCardGameModel {
    /**
     * True while bets and passes are being taken; it is cleared when bidding closes.
     */
    public boolean auctionPhase;
    /**
     * True between the end of the auction and the winner's trump choice.
     */
    public boolean suitChoose;
    /**
     * Each player's current bet, where 0 means no bet; the highest entry marks the declarer.
     */
    public int[] auctionSum;
    private boolean[] passed;
    /**
     * Per-deal score parts shown in the "partial" column; dealSum is the fixed share taken from
     * sumByDeal.
     */
    private int[] partialSum, dealSum;
    /**
     * outPlayer is the seat whose hand went to the declarer with four players; -1 until that
     * happens.
     */
    private int sumByDeal, outPlayer;
    public int minimumBet;
    private boolean secondBet;
    private int dealsToPlay;
    /**
     * Penalty left by a failed bid; it limits how much that player may bid next deal.
     */
    private int[] foolAuction;
    private boolean cutWithGoal;
    // auction weight per card picture: first row for the candidate trump suit, second row for other suits
    private static int[][] cardAuction = {
            { 0, 15, 0, 12, 1, 1, 1, 1, 0, 0, 3, 4, 5 },
            { 0,  9, 0,  7, 0, 0, 0, 0, 0, 0, 1, 2, 3 }
    };

    /**
     * Every option falls back to a default when absent. secondBet can only be on with three
     * players.
     */
    @Override
    public void getOptions(Properties prop) {
        playerCount = Kit.zb(prop, "players", 3);
        scoreToReach = Kit.zb(prop, "score", 0);
        sumByDeal = Kit.zb(prop, "sum", 150);
        minimumBet = Kit.zb(prop, "minbet", 60);
        dealsToPlay = Kit.zb(prop, "deals", 0);
        secondBet = (playerCount == 3) && prop.getProperty("secondbet", "no").equals("yes");
        cutWithGoal = prop.getProperty("cut", "no").equals("yes");
    }

    @Override
    public void setInitialState() {
        canticles = new int[4];
        aheadCanticles = new int[playerCount];
        trickCant = new int[4];
        auctionSum = new int[playerCount];
        passed = new boolean[playerCount];
        partialSum = new int[playerCount];
        dealSum = new int[playerCount];
        foolAuction = new int[playerCount];
        super.setInitialState();
    }

    /**
     * The deck is always built as for three players; playerCount is restored afterward so the rest
     * of the game still sees four.
     */
    @Override
    public CardDeck createDeck() {
        int pc = playerCount;
        playerCount = 3;
        CardDeck cd = super.createDeck();
        playerCount = pc;
        return cd;
    }

    @Override
    public String availableCommands() {
        String ret = "cant0 cant1 cant2 cant3 bet? pass";
        for(int i = 0; i < 4; ++i)
            ret += " suit" + i;
        return ret;
    }

    @Override
    public boolean mayBeTrumpChanged(Card c) {
        return false;
    }

    @Override
    public void startDealing() {
        for(int i = 0; i < playerCount; ++i) {
            auctionSum[i] = partialSum[i] = dealSum[i] = 0;
            passed[i] = false;
        }
        auctionPhase = true;
        outPlayer = -1;
        cleanTalk();
        super.startDealing();
        controller.picture("setbet" + (minimumBet == 0 ? 60 : minimumBet));
    }

    /**
     * With four players cards cycle over three seats from startPlayer. For example, with
     * startPlayer 1 they go to 1, 2, 3, 1, 2, 3 and so on, and seat 0 gets none.
     */
    @Override
    public int cardTo(int startPlayer, int cardNumber) {
        return (playerCount == 3) ? super.cardTo(startPlayer, cardNumber) : ((startPlayer + cardNumber % 3) % 4);
    }

    /**
     * Each card adds its weight to all four suits, using the first row for its own suit. A suit
     * holding both pictures 11 and 12 adds 30 to itself and 15 to each other suit. A random amount
     * from freeRndInt(20) is then removed and the value floored at 3. The best suit is returned
     * with its value rounded to the nearest 5: 47 gives 45, and 48 gives 50.
     */
    private int[] bestSuit(int player) {
        Card[] c = hand(player).getCards();
        int[] valueSuit = new int[4];
        boolean[][] monarchy = new boolean[4][2];
        for(int i = 0; i < c.length; ++i) {
            if(c[i].picture == 12)
                monarchy[c[i].suit][1] = true;
            if(c[i].picture == 11)
                monarchy[c[i].suit][0] = true;
            for(int j = 0; j < 4; ++j)
                valueSuit[j] += cardAuction[j == c[i].suit ? 0 : 1][c[i].picture];
        }
        int best = -1;
        for(int i = 0; i < 4; ++i) {
            for(int j = 0; j < 4; ++j)
                valueSuit[i] += monarchy[j][0] && monarchy[j][1]
                        ? (i == j ? 30 : 15) : 0;
            valueSuit[i] -= freeRndInt(20);
            valueSuit[i] = Math.max(3, valueSuit[i]);
            if(i == 0 || valueSuit[i] > valueSuit[best])
                best = i;
        }
        return new int[] { best, (valueSuit[best] + 2) / 5 * 5 };
    }

    @Override
    public String getBlind(boolean isTimeOut) {
        if(auctionPhase) {
            int possible = bestSuit(turnOwner)[1];
            // Example: with minimumBet 60 and no bets yet, maxi is 55, so an estimate of 60 bids
            // 60. The seat left of dealLeader at four players may only bid exactly maxi plus 10.
            int maxi = Math.max(minimumBet - 5, Kit.maxValue(auctionSum));
            boolean censor = (playerCount == 4 && turnOwner == leftPlayer(dealLeader));
            return possible > (censor ? maxi + 5 : maxi) ? "bet" + (censor ? maxi + 10 : possible) : "pass";
        }
        if(suitChoose)
            return "suit" + bestSuit(turnOwner)[0];
        return super.getBlind(isTimeOut);
    }

    @Override
    public int timeFactor() {
        return auctionPhase ? 300 : 100;
    }

    /**
     * Bet commands carry their amount, so their visibility follows the fixed "pass" and "bet5"
     * commands.
     */
    @Override
    public boolean isCommandVisible(String command) {
        return command.startsWith("bet")
                ? (super.isCommandVisible("pass") || super.isCommandVisible("bet5"))
                : super.isCommandVisible(command);
    }

    @Override
    public boolean mayCant(int player, int suit) {
        if(auctionPhase || suitChoose || auctionPlayer() != player)
            return false;
        return super.mayCant(player, suit);
    }

    @Override
    public boolean isValidCommand(String command, int mode) {
        int indexPlayer = (mode == 2 ? turnOwner : controller.localPlayer());
        if(command.startsWith("w_cant"))
            return hasCardsCant(controller.localPlayer(), Kit.zb(command, 6));
        if(command.startsWith("suit")) {
            int suit = Kit.zb(command, 4);
            return (suitChoose && indexPlayer == turnOwner && suit >= 0 && suit <= 4);
        }
        if(command.startsWith("bet")) {
            int sum = Kit.zb(command, 3);
            boolean censor = (playerCount == 4 && turnOwner == leftPlayer(dealLeader));
            int maxi = Math.max(minimumBet == 0 ? 0 : minimumBet - 5, Kit.maxValue(auctionSum));
            // A bet must be a multiple of 5 above the current top and below 235. Players other
            // than dealLeader are refused once their foolAuction reaches 150 when they trail a
            // shared overall lead, or 250 otherwise.
            return (auctionPhase && indexPlayer == turnOwner
                            && (turnOwner == dealLeader || foolAuction[turnOwner] < ((Kit.maxValuePositions(overallScore).length >= 2
                                && overallScore[turnOwner] < Kit.maxValue(overallScore)) ? 150 : 250))
                            && (censor ? sum == maxi + 10 : (sum % 5 == 0 && sum > maxi && sum < 235)));
        }
        if(command.equals("pass")) {
            // dealLeader may not pass when minimumBet is 0.
            return (auctionPhase && (indexPlayer != dealLeader || minimumBet > 0)
                    && indexPlayer == turnOwner);
        }
        return false;
    }

    @Override
    public int tricksAchieved(int player) {
        return table(player).cardAmount() / 3;
    }

    @Override
    public void checkCard(Card c) {
        if(auctionPhase || suitChoose)
            checkAheadCard(c);
        else
            super.checkCard(c);
    }

    @Override
    public void performCard(CardAction ca) {
        if(ca.command != null && ca.command.startsWith("suit")) {
            // The trump card is the picture-12 card of the chosen suit. Play opens with
            // dealLeader, or with the seat to its right when dealLeader was given out.
            trumpCard = getCard(Kit.zb(ca.command, 4), 12);
            controller.picture(new ChangeTrumpSuit(trumpCard.suit));
            turnOwner = (dealLeader == outPlayer) ? rightPlayer(dealLeader) : dealLeader;
            suitChoose = false;
            trickLeader = turnOwner;
            return;
        }
        if(ca.command != null && ca.command.startsWith("bet")) {
            int value = Kit.zb(ca.command, 3);
            auctionSum[turnOwner] = value;
            talk(turnOwner, value + "", false, true, true);
            turnOwner = rightPlayer(turnOwner);
            // The next bet shown is 10 above the one just made.
            controller.picture("setbet" + (value + 10));
        }
        if(ca.command != null && ca.command.equals("pass")) {
            talk(turnOwner, "pass", true, false, false);
            passed[turnOwner] = true;
            turnOwner = rightPlayer(turnOwner);
        }
        super.performCard(ca);
        // With four players, when the turn reaches the seat left of dealLeader, that seat hands
        // its cards to the top bidder if any bet exists. Otherwise the turn jumps straight to
        // dealLeader.
        if(auctionPhase && playerCount == 4 && turnOwner == leftPlayer(dealLeader))
            if(Kit.maxValue(auctionSum) > 0)
                giveCards(auctionPlayer(), turnOwner);
            else
                turnOwner = dealLeader;
        // When dealLeader passes and nobody has bet, the deal is dropped. A new one starts unless
        // the final check ends the game.
        if(auctionPhase && turnOwner == dealLeader && ca.command != null && ca.command.equals("pass") && Kit.maxValue(auctionSum)  == 0) {
            controller.pause(2);
            if(dealsToPlay > 0 && dealCount == dealsToPlay)
                checkReachScoreFinal();
            if(!isOver())
                startDealing();
            return;
        }
        if(auctionPhase && Kit.maxValue(auctionSum) > 0) {
            boolean betOver = true;
            int ap = auctionPlayer();
            // With secondBet, bidding closes only when every player except the top bidder has
            // passed. Otherwise it closes when the turn returns to dealLeader.
            if(secondBet) {
                for(int i = 0; i < playerCount; ++i)
                    if(!passed[i] && ap != i)
                        betOver = false;
            } else
                betOver = (turnOwner == dealLeader);
            if(betOver) {
                if(playerCount == 4 && ca.command.equals("pass"))
                    giveCards(leftPlayer(turnOwner), auctionPlayer());
                auctionPhase = false;
                suitChoose = true;
                controller.pause(2);
                turnOwner = auctionPlayer();
                // Only the declarer's bet is kept, so auctionSum's maximum stays the contract.
                for(int i = 0; i < playerCount; ++i)
                    if(i != turnOwner) {
                        cleanTalk(i);
                        auctionSum[i] = 0;
                    }
                return;
            }
            // Players who passed are skipped for the rest of the auction.
            while(passed[turnOwner])
                turnOwner = rightPlayer(turnOwner);
            return;
        }
    }

    @Override
    public boolean continueTricks() {
        if(!super.continueTricks())
            return false;
        int player = auctionPlayer();
        // With the cut option, play stops early once the declarer's won cards plus each canticle
        // entry above -1 reach the bet. Each canticle counts 40 in trump and 20 otherwise, and the
        // check runs only while the declarer still holds at least 4 cards.
        if(cutWithGoal && player >= 0 && trumpCard != null && hand(player).cardAmount() >= 4) {
            int sum = sumCardValues(table(player), "score");
            if(canticles != null)
                for(int i = 0; i < 4; ++i)
                    if(canticles[i] > -1) {
                        sum += (i == trumpCard.suit) ? 40 : 20;
                    }
            if(sum < auctionSum[player])
                return true;
            return false;
        }
        return true;
    }

    @Override
    public boolean countLastTen() {
        return hand(0).isEmpty();
    }

    /**
     * Without a score target, the game ends after the last planned deal only when a single player
     * leads. A shared lead announces a breakthrough deal and returns false.
     */
    @Override
    public boolean checkReachScoreFinal() {
        if(scoreToReach > 0)
            return super.checkReachScoreFinal();
        if(dealCount < dealsToPlay - 1)
            return false;
        int[] reach = Kit.maxValuePositions(overallScore);
        if(reach.length > 1) {
            controller.picture(new ShowTalk(-1, ",mustbreakthrough", true, true));
            return false;
        }
        winners = new boolean[playerCount];
        winners[reach[0]] = true;
        return true;
    }

    @Override
    public boolean implicitClean() {
        return false;
    }

    /**
     * Remembers the giving seat as outPlayer, which rightPlayer skips during play.
     */
    private void giveCards(int playerFrom, int playerTo) {
        moveCards(hand(playerFrom).getCards(), new CardSet[] { hand(playerTo) }, MoveCards.PACKING);
        outPlayer = playerFrom;
    }

    @Override
    public int rightPlayer(int index) {
        int ret = super.rightPlayer(index);
        // Once play starts with four players, the out seat is never given the turn.
        return (playerCount == 4 && !auctionPhase && !suitChoose && ret == outPlayer)
            ? super.rightPlayer(ret) : ret;
    }

    @Override
    public boolean isAlwaysTrump() {
        return false;
    }

    @Override
    public int getDealingCards() {
        return 12;
    }

    /**
     * Ties go to the lowest seat index.
     */
    private int auctionPlayer() {
        return Kit.maxValuePositions(auctionSum)[0];
    }

    @Override
    public String getScoreHeadings() {
        return "bet got partial overall";
    }

    @Override
    public void updateOverallScores() {
        // With sumByDeal 150, three players and a made bet of 80, the declarer gains 160 + 150 and
        // the others lose 80. A failed bet of 80 gives the declarer -160 and the others 80 + 75.
        // Bets of 120 or more double the bet part.
        int bet = Kit.maxValue(auctionSum);
        boolean got = bet <= partialScore[auctionPlayer()];
        for(int i = 0; i < playerCount; ++i) {
            partialSum[i] = (playerCount == 4 && i == outPlayer)
                ? 0 : ((i == auctionPlayer())
                    ? 2 * bet * (got ? 1 : -1) : bet * (got ? -1 : 1));
            dealSum[i] = (playerCount == 4 && i == outPlayer)
                    ? (sumByDeal / 3)
                    : (i == auctionPlayer() ? (got ? sumByDeal : 0) : (got ? 0 : sumByDeal / 2));
            overallScore[i] += partialSum[i] * (bet >= 120 ? 2 : 1) + dealSum[i];
            // Example: bidding 100 and scoring 70 leaves a penalty of 80.
            foolAuction[i] = (!got && i == auctionPlayer()) ? 50 + bet - partialScore[i] : 0;
        }
    }

    @Override
    public boolean showHeading(String heading, boolean wp) {
        return (heading.equals("turn") ? (!isOver() && !wp)
            :
                (heading.equals("partial") || heading.equals("got") ? wp : true));
    }

    @Override
    public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
        if(heading.equals("overall"))
            super.getScoreValue(sv, heading, team, wp);

        if(heading.equals("got") && team == auctionPlayer()) {
            super.getScoreValue(sv, "partial", team, wp);
        }
        if(heading.equals("partial")) {
            // Builds text such as "150+160" or "-80", with "x2" appended when the bet part was
            // doubled.
            sv.value = (dealSum[team] == 0 ? "" : ((dealSum[team] + "")))
                    + (partialSum[team] == 0
                        ? "" : (partialSum[team] > 0 ? "+" : "-") + Math.abs(partialSum[team])
                            + (Kit.maxValue(auctionSum) >= 120 ? "x2" : ""));

            sv.pointed = (partialSum[team] > 0);
        }
        if(heading.equals("bet")) {
            // While isBefore(team, turnOwner, dealLeader) holds during the auction, even a 0 bet
            // is shown as a number.
            sv.value = ((auctionPhase && isBefore(team, turnOwner, dealLeader))
                ? auctionSum[team] + "" : ScoreValue.zeroEmpty(auctionSum[team]));
            sv.pointed = (auctionSum[team] > 0 && team == auctionPlayer());
        }
    }

    @Override
    public String getExtraHeadings() {
        return dealsToPlay == 0 ? "" : "dealing";
    }

    @Override
    public void getExtraValue(ExtraValue ev, boolean wp) {
        // Shows progress such as "3/10"; once all planned deals are done, a translated
        // breakthrough label appears until the game is over.
        ev.value = ((dealCount < dealsToPlay)
            ? (dealCount + 1) + "/" + dealsToPlay
            : (isOver() ? "" : "breakthroughdeal"));
        ev.translate = (dealCount >= dealsToPlay && !isOver());
    }
}
