/*
 * Scores a trick game by losses: each round some players are marked losing and gain a point in
 * overallScore. continueTricks checks the trick just won for pictures 11 and 12 of one suit and
 * records a declared pair for the trick winner. The first pair of a round earns 40 and fixes trump
 * to that suit, and later pairs earn 20. With the towin option the match ends once someone reaches
 * scoreToReach and the lowest totals win; otherwise the base rule decides and its winners list is
 * inverted.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Canticle;
import ludo.model.base.Card;
import ludo.model.base.ChangeTrumpSuit;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;
import ludo.model.base.TrickCardGameModel;

public class BloodyTuteModel01 extends TrickCardGameModel {
  /**
   * upperLimit is the partial score above which a round counts as a loss, and upperLimitCant is
   * that cap for players who declared a pair, defaulting to upperLimit. A non-positive upperLimit
   * turns the cap check off.
   */
  int upperLimit, upperLimitCant;
  boolean onlyOneWinner, isToWin;
  boolean[] losing;
  
  public void getOptions(Properties prop) {
    playerCount = Kit.zb(prop, "players", 3);
    scoreToReach = Kit.zb(prop, "score", 4);
    upperLimit = Kit.zb(prop, "uplimit", 100);
    upperLimitCant = Kit.zb(prop, "upcant", upperLimit);
    onlyOneWinner = prop.getProperty("win1", "no").equals("yes");
    isToWin = prop.getProperty("towin", "no").equals("yes");
  }
  
  public void setInitialState() {
    canticles = new int[4];
    trickCant = new int[4];
    super.setInitialState();
  }

  public boolean fullClasification() {
    return isToWin;
  }
  
  public boolean continueTricks() {
    int i, j, last;
    Card card;
    boolean[][] figures;
    last = table(trickWinner).cardAmount();
    figures = new boolean[4][2];
    // Only the last playerCount cards of the winner's table belong to the trick just taken.
    for(i = last - playerCount; i < last; i++) {
      for(j = 0; j < 2; j++) 
        if((card = table(trickWinner).getCard(i)).picture == (j == 0 ? 11 : 12) )
          figures[card.suit][j] = true;
    }
    for(i = 0; i < 4; i++) {
      if(figures[i][0] && figures[i][1]) {
        canticles[i] = trickWinner;
        // A pair scores 40 while no trump is set and 20 after. Because trumpCard is set by the
        // first pair, a second pair in the same trick already scores 20.
        appendDetail(trickWinner, trumpCard == null ? 40 : 20);
        controller.picture(new Canticle(trickWinner, i, false));
        if(trumpCard == null) {
          trumpCard = getCard(i, 12);
          controller.picture(new ChangeTrumpSuit(trumpCard.suit));
        }
      }
    }
    return super.continueTricks();
  }
  
  public boolean hasCardsCant(int player, int suit) {
    return false;
  }
  
  public boolean isAlwaysTrump() {
    return false;
  }
  
  private boolean hasCanted(int player) {
    int i;
    for(i = 0; i < 4; i++)
      if(canticles[i] == player) return true;
    return false;
  }
  
  public void updateOverallScores() {
    int i, p, maxLose, minLose, ordPartial[];
    maxLose = minLose = 0;
    losing = new boolean[playerCount];
    boolean anyLoser = false;
    // Losers are chosen by rule order: anyone with no tricks; if nobody, anyone above their cap;
    // if still nobody, players picked by position in the sorted scores.
    for(i = 0; i < playerCount; i++)      
      if(tricksAchieved(i) == 0) { losing[i] = true; anyLoser = true; }
    if(!anyLoser && upperLimit > 0) {
      for(p = 0; p < playerCount; p++)
        if(partialScore[p] > (hasCanted(p) ? upperLimitCant : upperLimit)) {
          losing[p] = true;
          anyLoser = true;
        }
    }
    if(!anyLoser) {
      ordPartial = new int[playerCount];
      for(p = 0; p < playerCount; p++)
        ordPartial[p] = partialScore[p];
      ordInt(ordPartial);
      // With three players, losers are those equal to the middle sorted value. With four, losing
      // means partialScore from minLose up to maxLose, taken from sorted positions 1 and 2. If
      // ordPartial[2] equals ordPartial[3] while ordPartial[1] differs from ordPartial[0], both
      // bounds become ordPartial[1].
      if(playerCount == 3) minLose = maxLose = ordPartial[1];
      else {
        minLose = ordPartial[ordPartial[2] == ordPartial[3] && ordPartial[1] != ordPartial[0] ? 1 : 2];
        maxLose = ordPartial[ordPartial[1] == ordPartial[0] && ordPartial[2] != ordPartial[3] ? 2 : 1];
      }
      for(p = 0; p < playerCount; p++)
        losing[p] = partialScore[p] >= minLose && partialScore[p] <= maxLose;
    }
    for(i = 0; i < playerCount; i++)
      if(losing[i]) overallScore[i]++;
  }
  
  public boolean checkReachScoreFinal() {
    int i;
    boolean ret;
    int[] mvp;
    if(!isToWin) {
      ret = super.checkReachScoreFinal();
      // winners is inverted, so the players the base rule picked lose and all others win.
      if(winners != null) for(i = 0; i < playerCount; i++) winners[i] = !winners[i];
      return ret;
    } else {
      mvp = Kit.minValuePositions(overallScore);
    // The match ends when the highest total reaches scoreToReach and the lowest totals win. With
    // win1, a tied minimum keeps play going.
    if(Kit.maxValue(overallScore) >= scoreToReach &&
        (!onlyOneWinner || mvp.length == 1)) {
      winners = new boolean[playerCount];
      for(i = 0; i < mvp.length; i++) {
        winners[mvp[i]] = true;
      }
      return true;
    } else return false;
    }
  }
  
  public int[] getResults() {
    if(!isToWin) return super.getResults();
    return orderedResults(overallScore, false);
  }
  
  public int[] getKillResults() {
    return orderedResults(overallScore, false);
  }

  public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
    super.getScoreValue(sv, heading, player, wp);
    if(heading.equals("partial")) {
      // An empty table means no tricks were taken, shown as the translated key notricks; pointed
      // marks this round's losers.
      if(table(player).cardAmount() == 0) {
        sv.value = "notricks";
        sv.translate = true;
      }
      sv.pointed = losing != null && losing[player];
    }
  }
  
}
