/*
 * Plays Tute for four players in two teams. getOptions reads gold2, score (default 5) and sumtute
 * (default 0). A "tute" command in performCard reveals all four cards of picture 12 or 11. It then
 * either ends the game for the announcing team, when sumTute is not positive, or credits sumTute
 * through updateOverallScores and deals again. handTute carries the announcing team from
 * performCard to updateOverallScores and getScoreValue, and startDealing resets it to -1.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardAction;
import ludo.model.base.ChangeLeader;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowCards;
import ludo.model.base.TrickCardGameModel;

/**
 * Tute for four players in two teams.
 * With option "gold2" the holder of the two of golds leads the first hand.
 * Option "sumtute" is the score a tute adds; when not positive, a tute ends
 * the game.
 */
public class TuteModel02 extends TrickCardGameModel {
    private boolean endTute;// set when a tute ends the game
    private boolean startTwoGolds;
    /**
     * Team (player % 2) that announced a tute this hand, or -1.
     */
    private int handTute;
    private int sumTute;
    
    @Override
    public void getOptions(Properties prop) {
        playerCount = 4;
        startTwoGolds = prop.getProperty("gold2", "no").equals("yes");
        scoreToReach = Kit.zb(prop, "score", 5);
        sumTute = Kit.zb(prop, "sumtute", 0);
    }
    
    @Override
    public void setInitialState() {
        // The canticle arrays are rebuilt with four entries before the base setup runs.
        canticles = new int[4];
        aheadCanticles = new int[4];
        trickCant = new int[4];
        endTute = false;
        super.setInitialState();
    }
    
    @Override
    public int getTeamCount() {
        return 2;
    }
    
    @Override
    public String availableCommands() {
        return "cant0 cant1 cant2 cant3 tute";
    }

    @Override
    public boolean mayCant(int player, int suit) {
        // Each player may announce only once, tracked by alreadyCant.
        if (super.mayCant(player, suit) && !alreadyCant[player]) return true;
        return false;
    }
    
    @Override
    public boolean mayBeTrumpChanged(Card c) {
        return false;
    }

    @Override
    public boolean hasCardsCant(int player, int suit) {
        // Suit 4 stands for the tute itself. It is refused once any canticles entry is above -1.
        // Otherwise it needs all four cards of pictureCant(0) or all four of pictureCant(1) in the
        // player's hand.
        if (suit == 4) {
            for (int i = 0; i < 4; i++) {
                if (canticles[i] > -1) return false;
            }
            for (int i = 0; i < 2; i++) {
                boolean has = true;
                for (int j = 0; j < 4; j++) {
                    has = has && getCard(j, pictureCant(i)).set == hand(player);
                }
                if (has) return true;
            }
            return false;
        } else {
            return super.hasCardsCant(player, suit);
        }
    }
    
    @Override
    public boolean isValidCommand(String command, int mode) {
        if (command.startsWith("w_cant")) {
            // The digit after "w_cant" is the suit; for example, "w_cant4" checks a tute.
            if (hasCardsCant(controller.localPlayer(), Kit.zb(command, 6))) return true;
        }
        return false;
    }        
    
    @Override
    public void performCard(CardAction ca) {
        super.performCard(ca);
        
        if (ca.command != null && ca.command.startsWith("tute")) {
            // The player is read after "tute"; for example, "tute2" means player 2, whose partner
            // is player 0 and whose team is 0.
            int who = Kit.zb(ca.command, 4);
            boolean isRey = hand(who).pictureAmount(12) == 4;
            Card[] c = new Card[4];
            for (int i = 0; i < 4; i++) {
                // Shows the four 12s if the announcer holds them all, otherwise the four 11s.
                c[i] = getCard(i, isRey ? 12 : 11);
                c[i].faceUp = true;
            }
            controller.picture(new ShowCards(c));

            // The announcer and partner become the winners, and the method returns before any
            // scoring.
            if (sumTute <= 0) {
                winners = new boolean[playerCount];
                winners[who] = true;
                winners[(who + 2) % 4] = true;
                endTute = true;
                return;
            }
            // handTute must be set before updateOverallScores, which reads it to award sumTute. A
            // new deal starts only if the score check did not end the game.
            handTute = who % 2;
            controller.pause(1);
            updateOverallScores();
            checkReachScoreFinal();
            pauseScore();
            if (!isOver()) startDealing();
        }
    }
    
    /**
     * On the first deal with "gold2", the holder of the two of golds becomes
     * the leader.
     */
    @Override
    public void dealCards(int count, int startingFrom) {
        super.dealCards(count, startingFrom);
        // Applies only to the first deal of the game.
        if (dealCount == 0 && startTwoGolds) {
            trumpCard = deck.getCard("2O");
            dealLeader = trumpCard.set.owner;
            controller.picture(new ChangeLeader(dealLeader));
        }    
    }
    
    @Override
    public int cardValue(Card card, String heading) {
        if (heading.equals("view") && dealCount == 0 && startTwoGolds) {
            // On that first deal, suit 0 sorts into band 100 and the others into (4-suit)*20, with
            // pictures 1 and 3 ranked 15 and 14. For example, a 3 of suit 1 gives 60+14=74.
            return (card.suit == 0 ? 100 : (4 - card.suit) * 20) + (card.picture == 1 ? 15 : card.picture == 3 ? 14 : card.picture);
        } else {
            return super.cardValue(card, heading);
        }
    }
    
    @Override    
    public void startDealing() {
        handTute = -1;
        super.startDealing();
        // The hints are sent only when the controller supports them. tutecant is set if the player
        // holds any 12 or 11, and tutetute if the player holds all four of either.
        if (!controller.hasRndc()) return;
        for (int player = 0; player < 4; player++) {
            boolean mayc = false, may12 = true, may11 = true;
            for (int i = 0; i < 4; i++) {
                boolean king = getCard(i, 12).set.owner == player;
                boolean knight = getCard(i, 11).set.owner == player;
                if (king || knight) mayc = true;
                if (!king) may12 = false;
                if (!knight) may11 = false;
            }
            controller.rndc("tutecant", mayc);
            controller.rndc("tutetute", may11 || may12);
        }
    }

    @Override
    public void updateOverallScores() {
        // A hand with no tute and no points awards nothing.
        if (handTute < 0 && partialScore[0] + partialScore[1] == 0) return;
        int[] handWin = Kit.maxValuePositions(partialScore);
        // The tute team wins the hand. Otherwise the team with the single highest partial score
        // wins, and on a tie it is the team of trickWinner; for example, 60 to 60 with trickWinner
        // 3 goes to team 1.
        int partnerHandWinner = handTute > -1 ? handTute : (handWin.length == 1 ? handWin[0] : trickWinner % 2);
        // A tute adds sumTute. Otherwise the winner gets 2 above 100 points and 1 below that.
        overallScore[partnerHandWinner] += handTute > -1 ? sumTute : (partialScore[partnerHandWinner] > 100 ? 2 : 1);
    }

    @Override
    public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
        super.getScoreValue(sv, heading, team, wp);
        // Marks TUTE for the winners of a game ended by a tute.
        if (heading.equals("overall") && endTute && winners[team]) {
            sv.value = "TUTE";
            sv.pointed = true;
        }
        if (heading.equals("partial") && handTute > -1) {
            sv.value = handTute == team ? "TUTE" : "";
            sv.pointed = true;
        }
    }
    
    @Override
    public String[] getFinalScores() {
        String[] ret = super.getFinalScores();
        if (endTute) {
            for (int i = 0; i < ret.length; i++) {
                // Adds ",Tute" to each winner's final score.
                if (winners[i]) ret[i] += ",Tute";
            }
            return ret;
        } else {
            return ret;
        }
    }
}
