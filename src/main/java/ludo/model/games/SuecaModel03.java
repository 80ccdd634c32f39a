/*
 * Sets up a four-player, two-team trick game. getOptions fixes four players and a target of 4, and
 * createDeck builds a deck of ten pictures per suit. cardValue ranks cards one way for winning
 * tricks, another for display order and a third for counting points. After each hand,
 * updateOverallScores gives the team with the single highest partial score 1, 2 or 4 game points,
 * and getScoreValue labels a team that took every trick. Announcements, trump changes and commands
 * are all turned off.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Card;
import ludo.model.base.CardDeck;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.TrickCardGameModel;

/**
 * Sueca, a trick-based game for two teams, played with a deck of 40 cards.
 */
public class SuecaModel03 extends TrickCardGameModel {
    @Override
    public void getOptions(Properties prop) {
        playerCount = 4;
        scoreToReach = 4;
    }

    @Override
    public CardDeck createDeck() {
        class CD extends CardDeck {
            public CD() {
                super("OCEB", new int[]{1, 2, 3, 4, 5, 6, 7, 11, 12, 13}, "0A23456789TJQK", 0, "X");
            }
        }
        return new CD();
    }

    @Override
    public int getTeamCount() {
        return 2;
    }

    @Override
    public boolean countLastTen() {
        return false;
    }

    @Override
    public boolean mayCant(int player, int suit) {
        return false; // no way to announce
    }

    @Override
    public boolean mayBeTrumpChanged(Card c) {
        return false;
    }

    @Override
    public boolean isValidCommand(String command, int mode) {
        return false;
    }    
    
    @Override
    public String forceLevel(int mode) {
        return "asistirSalida";
    }

    private int rankpicture(Card card) {
        // Trick order of pictures: 1 ranks 11, 7 ranks 10, 13 ranks 9, 11 ranks 8 and 12 ranks 7,
        // while 2 to 6 keep their own number, so 1 > 7 > 13 > 11 > 12 > 6 > ... > 2.
        return card.picture == 1 ? 11 : card.picture == 7 ? 10 : card.picture == 13 ? 9 : card.picture == 11 ? 8 : card.picture == 12 ? 7 : card.picture;
    }

    @Override
    public int cardValue(Card card, String heading) {
        if (heading.equals("trick")) {
            // The trump suit adds 40 and the suit held in trickTrump adds 20, so any trump beats
            // any other card. For example, a trump 2 scores 42 against 31 for a picture 1 of
            // trickTrump. A null card scores 0.
            return card == null ? 0 : 
                (trumpCard != null && card.suit == trumpCard.suit ? 40 :
                card.suit == trickTrump ? 20 : 0) + rankpicture(card);
        } else if (heading.equals("view")) {
            // Groups cards by suit relative to trump. The trump suit lands in the top band, 3 * 20
            // = 60. For example, with trump suit 1, a suit-2 card gets (3+2-1)%4 = 0 and a suit-0
            // card gets 40, each plus its rank.
            return trumpCard == null ? 0 : (3 + card.suit - trumpCard.suit) % 4 * 20 + rankpicture(card);
        } else if (heading.startsWith("asistir")) {
            return super.cardValue(card, heading);
        } else if (heading.equals("score")) {
            // Point values are 11, 10, 4, 3 and 2, with 0 for all other pictures, which makes 30
            // points per suit.
            return card.picture == 1 ? 11 : card.picture == 7 ? 10 : card.picture == 13 ? 4 : card.picture == 11 ? 3 : card.picture == 12 ? 2 : 0;
        } else {
            return 0;
        }
    }

    @Override
    public void updateOverallScores() {
        // A tie for the highest partial score awards nothing. Otherwise the winner gets 4 for
        // taking every trick, 2 above 90 points, and 1 in other cases; for example, 95 to 25 gives
        // 2.
        int[] handWin = Kit.maxValuePositions(partialScore);
        if (handWin.length == 1) {
            int v = Kit.maxValue(partialScore);
            overallScore[handWin[0]] += bandeira(handWin[0]) ? 4 : v > 90 ? 2 : 1;
        }
    }

    private boolean bandeira(int team) {
        if (super.tricksTeam(team) == 10) return true;
        return false;
    }

    @Override
    public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
        super.getScoreValue(sv, heading, team, wp);
        // Replaces the team's partial score with the untranslated word Bandeira and marks it when
        // the team took all ten tricks.
        if (heading.equals("partial") && bandeira(team)) {
            sv.value = "Bandeira";
            sv.translate = false;
            sv.pointed = true;
        }
    }
}
