/*
 * Configures a three-card trick game with optional two-team play. After each round, only the
 * player with the single highest partial score gains an overall point, and a tie for the top
 * awards none.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.Kit;
import ludo.model.base.TrickCardGameModel;

public class BriscaModel01 extends TrickCardGameModel {
  boolean byTeams;
  
  public void getOptions(Properties prop) {
    playerCount = Kit.zb(prop, "players", 2);
    scoreToReach = Kit.zb(prop, "score", 3);
    byTeams = prop.getProperty("teams", "no").equals("yes");
  }
  
  public int getTeamCount() {
    return byTeams ? 2 : playerCount;
  }
  
  public int getDealingCards() {
    return 3;
  }
  
  public boolean countLastTen() {
    return false;
  }

  public boolean isForced() {
    return false;
  }
  
  public void updateOverallScores() {
    int[] handWin;
    handWin = Kit.maxValuePositions(partialScore);
    if(handWin.length == 1) overallScore[handWin[0]]++;
  }
}
