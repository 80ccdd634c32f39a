/*
 * Runs a game of dominoes, with options for player count, hand size, target score and a mirror
 * mode that doubles the number of seats. setInitialState builds the piece set, begin draws one
 * piece per seat to pick who leads, and startDealing gathers, shuffles and deals before handing
 * play to nextTurn. getOptions lists the legal moves for the current seat; validate, getBlind and
 * getForced all rely on it. perform either moves a piece from the bag into the current hand or
 * joins it to one end of the chain. When a hand empties or nobody can move, perform scores the
 * round and then either ends the game or deals again. chainPositions lays out the chain for
 * drawing.
 */
package ludo.model.games;

import java.awt.Dimension;
import java.util.Properties;
import java.util.Vector;

import ludo.model.base.ChangeTurn;
import ludo.model.base.DominoPiece;
import ludo.model.base.ExtraValue;
import ludo.model.base.GameModel;
import ludo.model.base.Kit;
import ludo.model.base.PiecePosition;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowTalk;

public class DominoModel03 extends GameModel {
  
  /**
   * Pairs a container with the index of a piece inside it, as returned by findPiece and used by
   * perform and validAction.
   */
  private class Position {
    Vector<DominoPiece> pieces;
    int index;
    Position(Vector<DominoPiece> pieces, int index) {
      this.pieces = pieces;
      this.index = index;
    }
  }
  
  static int maxValue = 6;
  public int dealPieces;
  public boolean mirror;
  /**
   * winner stays -3 while the game is running, which is what isOver tests; perform sets turnOwner
   * to -1 between rounds.
   */
  int winner, turnOwner, playerCount;
  public int leader;
  /**
   * In mirror mode tplace is 0 or 1 and picks which half of the seats is active, through
   * turnPlace.
   */
  private int tplace, scoreToReach, overallScore[], partialScore[], trancaScore[];
  private String[] partialScoreInfo, trancaScoreInfo;
  private Vector <Vector<DominoPiece>> piecesPlayers;
  /**
   * piecesLost is the holding pile between deals, piecesDeal is the stock being shuffled and
   * dealt, piecesWait is the bag players draw from, and piecesChain keeps the table pieces in
   * left-to-right order.
   */
  private Vector <DominoPiece> piecesWait, piecesChain, piecesDeal, piecesLost;
  /**
   * Index in piecesChain of the first piece played, which is drawn at the board centre; every
   * placement at the left end shifts it up by one.
   */
  private int rootPosition;
  private boolean isTranca;
  /**
   * timeForced and optForced record when the current single-option situation was first seen, so
   * getForced can wait TIME_FORCE units of Kit.time before acting.
   */
  private long timeForced;
  private String optForced;
  private static long TIME_FORCE = 1800;
  
  @Override public void init(Properties prop) {
    playerCount = Kit.zb(prop, "players", 4);
    scoreToReach = Kit.zb(prop, "score", 3);
    dealPieces = Kit.zb(prop, "deal", 7);
    mirror = prop.getProperty("mirror", "no").equals("yes");
  }

  @Override public boolean playsBlind() { return true; }
  @Override public boolean usesPauseScore() { return true; }
  @Override public boolean usesCoord() { return false; }
  @Override public boolean useSecrets() { return true; }
  @Override public boolean bigPressure() { return false; }
  @Override public boolean isAnimated() { return false; }
  
  @Override public String getBlind(boolean isTimeOut) {
    String opt = getOptions();
    // With no legal placement the only move is a draw, so a random bag piece is returned in a
    // random orientation; null means there is nothing to do.
    if (opt.length() == 0)  
      return piecesWait.isEmpty() ? null : idRobbery();
    // Each option takes three characters, two for the id and one trailing space, so "12 34 " holds
    // two options and x picks 0 or 1.
    int x = freeRndInt(opt.length() / 3);
    return opt.substring(x * 3, x * 3 + 2);
  }
  
  private String idRobbery() {
    return piece(piecesWait, freeRndInt(piecesWait.size())).id(freeRndInt(2) == 0);
  }
 
  @Override public String getForced(boolean isUserRequired) {
    String opt = getOptions();
    // Forcing applies only when there is at most one option, and only if there is something to do,
    // either that option or a draw from a non-empty bag.
    if (opt.length() <= 3 && (opt.length() != 0 || !piecesWait.isEmpty())) {
      opt = opt.trim();
      // A change in the option set restarts the wait, so a move is forced only after the same
      // situation has lasted longer than TIME_FORCE.
      if (!opt.equals(optForced)) {
        timeForced = Kit.time();
        optForced = opt;
        return null;
      }
      return (Kit.time() - timeForced) > TIME_FORCE ? opt.length() > 0 ? opt.trim() : idRobbery() : null;
    } else
      timeForced = 0;
    return null;
  }
  
  private String getOptions() {
    String ret = "";
    // newOption skips ids already present, so the repeated outer passes add nothing new.
    for (int i = 0; i < dealPieces; i++)
      for (int ip = 0; ip < piecesPlayers.get(turnPlace()).size(); ip++) {
        DominoPiece p;
        if ((p = piece(piecesPlayers.get(turnPlace()) , ip)) != null)
          for (int j = 0; j < 2; j++)
            if (piecesChain.isEmpty()) {
              ret = newOption(ret, p.id(j == 1));
            } else  { 
              // An option is added when either face matches either end; perform reads its first
              // character as the value to join and uses it to choose the end.
              if (leftChainValue() == (j == 0 ? p.upLeft : p.downRight))
                ret = newOption(ret, p.id(j == 0));
              if (rightChainValue() == (j == 0 ? p.upLeft : p.downRight))
                ret = newOption(ret, p.id(j == 0));
            }
    }
    return ret;
  }
  
  private int leftChainValue() { return piece(piecesChain, 0).upLeft; }
  private int rightChainValue() { return piece(piecesChain, piecesChain.size() - 1).downRight; }
  private String newOption(String allopt, String newopt) 
    { return allopt.indexOf(newopt) < 0 ? allopt + newopt + " " : allopt; }

  private DominoPiece piece(Vector<DominoPiece> v, int at) { return v.elementAt(at); }
  
  /**
   * Maps the names "deal", "bag", "chain" and "play0", "play1", … to containers; for any other
   * name it returns null, so getPieces gives an empty array.
   */
  private Vector<DominoPiece> stov(String s) {
    if (s.equals("deal")) return piecesDeal;
    if (s.equals("bag")) return piecesWait;
    if (s.equals("chain")) return piecesChain;
    for (int i = 0; i < placesCount(); i++)
      if (s.equals("play" + i))
        return piecesPlayers.get(i);
    return null;
  }
  
  /**
   * Mirror mode doubles the seats, for example 2 players give 4 seats.
   */
  private int placesCount() { return  playerCount * (mirror ? 2 : 1); }
  
  public DominoPiece[] getPieces(String s) {
    Vector<DominoPiece> v = stov(s);
    DominoPiece[] ret = new DominoPiece[v == null ? 0 : v.size()];
    for (int i = 0; i < ret.length; i++)
      ret[i] = piece(v, i);
    return ret;
  }

  @Override public int getPlayerCount() { return playerCount; }
  @Override public int turnOwner() { return turnOwner; }
  @Override public int getTeamCount() { return playerCount == 4 ? 2 : playerCount; } //pairs
  
  @Override public void setInitialState() {
    winner = -3;
    partialScoreInfo = new String [getTeamCount()];
    trancaScoreInfo = new String [getTeamCount()];
    partialScore = new int [getTeamCount()];
    overallScore = new int [getTeamCount()];
    trancaScore = new int [getTeamCount()];
    piecesLost = new Vector<DominoPiece>();
    piecesWait = new Vector<DominoPiece>();
    piecesDeal = new Vector<DominoPiece>();
    piecesChain = new Vector<DominoPiece>();
    piecesPlayers = new Vector<Vector<DominoPiece>>();
    for (int i = 0; i < placesCount(); i++) piecesPlayers.add(new Vector<DominoPiece>());
    // This is the size of a full set from 0-0 up to maxValue-maxValue: for 6 it is (36 + 18) / 2 +
    // 1 = 28.
    int pieceGuzti = (maxValue * maxValue + 3 * maxValue) / 2 + 1;
    int pieceBana = piecesPlayers.size() * dealPieces;
    // When the dealt total is exactly one short of the full set, the 0-0 piece is left out, so
    // every piece gets dealt.
    boolean hutsikEz = pieceGuzti == pieceBana + 1;
    for (int i = 0; i <= maxValue; i++)
      for (int j = (i == 0 && hutsikEz ? 1 : 0); j <= i; j++) 
        piecesLost.addElement(new DominoPiece(i, j));
  }
  
  @Override public void begin() {
    int lead = -1;
    leader = -1;
    int maxv = -1;
    for (int i = 0; i < piecesPlayers.size(); i++) {
      movePiece(piecesLost, controlledRndInt(piecesLost.size()), piecesPlayers.get(i), 0, false);
      DominoPiece dp = piece(piecesPlayers.get(i), 0);
      // The pip sum counts first and the higher face breaks ties, because the face is never above
      // 15: 6-6 scores 12*15+6 = 186 and 6-5 scores 171; pieces are unique, so no two scores are
      // equal.
      int val = (dp.upLeft + dp.downRight) * 15 + Math.max(dp.upLeft, dp.downRight);
      if (maxv < val) {
        maxv = val;
        lead = i;
      }
    }
    controller.picture("move");
    controller.pause(2);
    // The draw pieces return to the stock; leader is set to 0 so that startDealing gathers from
    // seat 0, and only afterwards does the drawn lead take over.
    movePieces(piecesLost, piecesDeal, 0, true);
    for (Vector<DominoPiece> vdp : piecesPlayers)
      movePieces(vdp, piecesDeal, 0, true);
    controller.picture("move");
    leader = 0;
    startDealing(lead);
  }
  
  private void startDealing(int lead) {
    for (int i = 0; i < piecesPlayers.size(); i++) {
      int k = (i + leader) % piecesPlayers.size();
      // Gathering starts from the seat of the previous leader and takes every hand, then the chain
      // and the bag, back into piecesLost.
      movePieces(piecesPlayers.get(k), piecesLost, 0, true);
    }
    movePieces(piecesChain, piecesLost, 0, true);
    movePieces(piecesWait, piecesLost, 0, true);
    controller.picture("move");
    controller.pause(1);
    movePieces(piecesLost, piecesDeal, 0, true);
    controller.picture("move");

    rootPosition = -1;
    leader = lead;
    controller.picture("deal");
    controller.pause(2);
    // The shuffle is repeated until no seat would receive more than 3 doubles (5 when 14 are dealt
    // each).
    do shuffle(); while (badShuffled());
    // For 4 players, each player's double count from 0 to 3 is reported to the controller under
    // the keys "domi-0" to "domi-3".
    if (playerCount == 4 && controller.hasRndc())
      for (int player = 0; player < 4; player++) {
        int dc = doubleCount(player);
        for (int i = 0; i < 4; i++) 
          controller.rndc("domi-" + i, dc == i);
        }
    for (int i = 0; i < piecesPlayers.size(); i++) {
      int k = (i + leader) % piecesPlayers.size(); //deal pieces in turn order
      controller.pause(1);
      // Pieces stay face-up only for seats whose player is local, or when the controller reports
      // isBrother.
      movePieces(piecesDeal, piecesPlayers.get(k), dealPieces, 
          !controller.isLocal(k % playerCount) && !controller.isBrother());
      controller.picture("move");
    }
    // Whatever is left after dealing becomes the bag for drawing.
    if (!piecesDeal.isEmpty()) {
      controller.pause(1);
      movePieces(piecesDeal, piecesWait, 0, true);
      controller.picture("move");
    }
    for (int i = 0; i < getTeamCount(); i++) {
      partialScore[i] = 0;
      trancaScore[i] = 0;
      partialScoreInfo[i] = null;
      trancaScoreInfo[i] = null;
    }
    // The first turn goes to the lead seat, split into an owner and, in mirror mode, a half.
    turnOwner = leader % playerCount;
    tplace = mirror ? leader / 2 : 0;

    nextTurn(false);
  }

  private void movePieces(Vector<DominoPiece> src, Vector<DominoPiece> dst, int count, boolean hide) {
    // A count of 0 means the whole source; pieces are always taken from the front and appended, so
    // their order is kept.
    if (count == 0) count = src.size();
    for (; count > 0; count--) 
      movePiece(src, 0, dst, dst.size(), hide);
  }
  
  private void movePiece(Vector<DominoPiece> src, int psrc, Vector<DominoPiece> dst, int pdst, boolean hide) {
    DominoPiece pold = piece(src, psrc);
    // Only the two face values are carried into a fresh piece, with the requested hidden flag.
    DominoPiece pnew = new DominoPiece(pold.upLeft, pold.downRight);
    pnew.hidden = hide;
    src.removeElementAt(psrc);
    dst.insertElementAt(pnew, pdst);
    controller.retainEnd = false;
  }

  private boolean nextTurn(boolean next) {
    if (next)
      nextOwner();
    // With a non-empty bag every seat can at least draw, so passes happen only once the bag is
    // empty.
    for (int i = 0; i < piecesPlayers.size(); i++) {
      if (getOptions().length() > 0 || !piecesWait.isEmpty())
        return true;
      controller.retainEnd = true;
      controller.picture(new ShowTalk(turnPlace(), "pass", true, false));
      controller.pause(2);
      nextOwner();
    }
    // Every seat passed, so the game is blocked and the caller scores a tranca.
    return false;
  }
  
  private void nextOwner() {
    turnOwner = (turnOwner + 1) % playerCount;
    // In mirror mode the half flips each time the owner wraps to 0: with 2 players the turn order
    // is places 0, 1, 2, 3, then back to 0.
    tplace = mirror && turnOwner == 0 ? 1 - tplace : tplace;
    controller.picture(new ShowTalk(turnPlace(), "", false, false));
    controller.picture(new ChangeTurn(turnOwner, controller.isLocalTurn()));
    controller.pause(0);
  }
  
  /**
   * For example, owner 1 in half 1 gives place 3.
   */
  public int turnPlace() { return turnOwner + tplace * 2; }
  
  @Override public int validate(String command) { return validAction(command) ? 1 : -1; }
  
  private boolean validAction(String command) {
    String opt = getOptions();
    // With placements available the command must be one of them; with none, it must name a piece
    // still in the bag, that is a draw.
    return opt.length() > 0 ? getOptions().indexOf(command) > -1 :  
                              findPiece(command).pieces == piecesWait;
  }
  
  @Override public void perform(String command) {
    timeForced = 0;
    optForced = null;
    Position pos = findPiece(command);
    DominoPiece piece = piece(pos.pieces, pos.index);
    if (pos.pieces == piecesWait) {
      movePiece(pos.pieces, pos.index, piecesPlayers.get(turnPlace()), 
          piecesPlayers.get(turnPlace()).size(), !controller.isLocalTurn());
      controller.picture("move");
      // After a draw the same seat keeps the turn; this returns false only when nobody can move.
      if (nextTurn(false))
        return;
    } else {
      int vput = Kit.zb(command.substring(0, 1));
      // With equal end values the side alternates by chain length, so a chain of 2 with ends 3 and
      // 3 takes the next 3 on the left; otherwise the side is the end that matches vput.
      boolean atLeft = 
            piecesChain.size() == 0 || 
              (leftChainValue() == rightChainValue() ? piecesChain.size() % 2 == 0 : vput == leftChainValue());
      // The piece is flipped so the joining value faces the chain, which means downRight at the
      // left end and upLeft at the right end or for the first piece.
      if (vput != ((piecesChain.size() > 0) && atLeft ? piece.downRight : piece.upLeft))
        piece.flip();
      rootPosition = piecesChain.size() == 0 ? 0 : atLeft ? rootPosition + 1 : rootPosition;
      movePiece(pos.pieces, pos.index, piecesChain, atLeft ? 0 : piecesChain.size(), false);
      controller.picture("move");
      // The && stops nextOwner from running when this hand has just emptied, so turnOwner still
      // names the player who went out and later gets the round.
      if (!pos.pieces.isEmpty() && nextTurn(true))
        return;
    }
    // A round counts as a tranca unless some hand is empty; every hand is revealed for scoring.
    isTranca = true;
    for (int i = 0; i < piecesPlayers.size(); i++) {
      controller.picture(new ShowTalk(i, "", false, false));
      if (!piecesPlayers.get(i).isEmpty()) {
        for (int j = 0; j < piecesPlayers.get(i).size(); j++)
          piece(piecesPlayers.get(i), j).hidden = false;
      } else
        isTranca = false;
    }
    controller.picture("paint");
    controller.pause(3);
    int sump = 0;
    int totp = 0;
    for (int i = 0; i < piecesPlayers.size(); i++) {
      sump = sumPoints(i);
      if (isTranca)
        trancaScore[getTeam(i)] += sump;
      // totp is the total of pips left in all hands, for example 5 + 0 + 8 + 3 = 16, and it goes
      // entirely to the winning team.
      totp += sump;
    }
    int teamWin = -1;
    if (isTranca) {
      // In a tranca the team with the lowest remaining pips wins; on a tie teamWin stays -1 and
      // nobody scores.
      int reach[] = Kit.minValuePositions(trancaScore);
      if (reach.length == 1)
        teamWin = reach[0];
    } else
      teamWin = getTeam(turnOwner);
    for (int i = 0; i < partialScore.length; i++) {
      partialScore[i] = teamWin == i ? totp : 0;
      overallScore[i] += partialScore[i];
    }
    // The breakdown strings start from the seat of the last mover, for example "5+3".
    for (int i = 0; i < piecesPlayers.size(); i++) {
      int k = (turnOwner + i) % piecesPlayers.size();
      int t = k % getTeamCount();
      if (isTranca)
        trancaScoreInfo[t] = (trancaScoreInfo[t] == null ? "" : trancaScoreInfo[t] + "+") + sumPoints(k);
      if (teamWin > -1 && !piecesPlayers.get(k).isEmpty())
        partialScoreInfo[teamWin] = (partialScoreInfo[teamWin] == null ? "" : partialScoreInfo[teamWin] + "+") + sumPoints(k);
    }
    for (int i = 0; i < getTeamCount(); i++) {
      // The total is appended only when more than one term was joined, so "5+3" becomes "5+3=8"
      // and a single "5" stays as it is.
      if (trancaScoreInfo[i] != null && trancaScoreInfo[i].indexOf("+") > 0)
        trancaScoreInfo[i] = trancaScoreInfo[i] + "=" + trancaScore[i];
      if (partialScoreInfo[i] != null && partialScoreInfo[i].indexOf("+") > 0)
        partialScoreInfo[i] = partialScoreInfo[i] + "=" + partialScore[i];
    }    
    if (teamWin > -1 && overallScore[teamWin] >= scoreToReach)
      winner = teamWin;
    updateScore();
    // With turnOwner at -1, no seat holds the turn while the score pause is shown.
    turnOwner = -1;
    controller.picture(new ChangeTurn(turnPlace(), controller.isLocalTurn()));
    controller.doPauseScore();
    // The next deal is led by the following seat.
    if (winner == -3)
      startDealing((leader + 1) % piecesPlayers.size());
  }
      
  @Override public int[] getResults() {
    // With more than two teams, players are ranked by overall score; otherwise each player of the
    // winning team gets 1 and every other player gets 0.
    if (getTeamCount() > 2)
      return orderedResults(overallScore);
    int[] ret = new int[playerCount];
    for (int i = 0; i < playerCount; i++)
      ret[i] =  winner == getTeam(i) ? 1 : 0;
    return ret;
  }
  
  @Override public int[] getKillResults() { return orderedResults(overallScore); }

  @Override public String[] getFinalScores() {
    String[] ret = new String[playerCount];
    // Seats share their team's score through i % team count; with 4 players, players 0 and 2 both
    // show team 0's total.
    for (int i = 0; i < ret.length; i++)
      ret[i] = "" + overallScore[i % overallScore.length];
    return ret;
  }

  @Override public boolean isOver() { return winner != -3; } 

  private Position findPiece(String key) {
    int x1 = Kit.zb(key.substring(0, 1));
    int x2 = Kit.zb(key.substring(1));
    // The search covers the chain, bag, deal and lost piles and then every hand, matching either
    // orientation; it returns null if no piece matches.
    for (int i = 0; i < piecesPlayers.size() + 4; i++) {
      Vector<DominoPiece> v = i == 0 ? piecesChain : 
      (i == 1 ? piecesWait : i == 2 ? piecesDeal : i == 3 ? piecesLost : 
                                      piecesPlayers.get(i - 4));
      for (int j = 0; j < v.size(); j++) {
        DominoPiece p = piece(v, j);
        if ((p.upLeft == x1 && p.downRight == x2 || p.upLeft == x2 && p.downRight == x1))
          return new Position(v, j);
      }
    }
    return null;
  }
  
  private int sumPoints(int player) {
    int ret = 0;
    for (int i = 0; i < piecesPlayers.get(player).size(); i++) {
      DominoPiece p = piece(piecesPlayers.get(player), i);
      ret += p.upLeft + p.downRight;
    }
    return ret;
  }

  @Override public double surelyWinner(int team) {
    return enoughDifference(team, scoreToReach, overallScore);
  }

  @Override public String getScoreHeadings() { return "tranca partial overall"; }
  
  @Override public boolean showHeading(String heading, boolean wp) {
    // Tranca totals are shown only after a blocked round, partial scores only with wp, and the
    // turn heading only while the game runs and wp is false.
    return heading.equals("tranca") ? wp && isTranca : 
           heading.equals("partial") ? wp : 
           heading.equals("turn") ? (!isOver() && !wp) : true;
  }
 
  @Override public void getScoreValue(ScoreValue sv, String heading, int team, boolean wp) {
    if (heading.equals("tranca")) {
      sv.value = trancaScoreInfo[team];
      sv.pointed = partialScore[team] > 0;
    }
    if (heading.equals("partial")) 
      sv.value = partialScoreInfo[team];
    if (heading.equals("overall")) {
      sv.value = "" + overallScore[team];
      sv.pointed = winner == team;
    }
  }
  
  @Override public String getExtraHeadings() { return playerCount ==  4 ? "hand" : ""; }

  @Override public void getExtraValue(ExtraValue ev, boolean wp) {
    if (ev.heading.equals("hand")) {
      // During play with 4 players this shows the name of the seat that led the current deal.
      ev.value = (wp || isOver() || leader < 0 || !controller.started) ? null : 
          controller.getName(leader);
    }
  }

  private void shuffle() {
    Vector<DominoPiece> shuffled = new Vector <DominoPiece>();
    while (!piecesDeal.isEmpty()) {
      int x;
      // Random pieces are moved one by one into a new vector, which then replaces piecesDeal.
      shuffled.addElement(piecesDeal.elementAt(x = controlledRndInt(piecesDeal.size())));
      piecesDeal.removeElementAt(x);
    }
    piecesDeal = shuffled;
  }
  
  private boolean badShuffled() {
    // The check assumes the stock is in dealing order, with seat i taking positions i*dealPieces
    // onward.
    for (int i = 0; i < placesCount(); i++) {
      int countDouble = 0;
      for (int j = 0; j < dealPieces; j++)
        if (piece(piecesDeal, i * dealPieces + j).isDouble())
          ++countDouble;
      if (countDouble > (dealPieces == 14 ? 5 : 3))
        return true;
    }
    return false;
  }

  private int doubleCount(int player) {
    int ret = 0;
    // The count uses fixed blocks of 7, matching the 4-player deal of 7 pieces each.
    for (int j = 0; j < 7; j++)
      if (piece(piecesDeal, player * 7 + j).isDouble())
        ++ret;
    return ret;
  }
  
  public PiecePosition[] chainPositions(Dimension dimBoard, Dimension dimPiece, int gap, boolean crashCheck) {
    PiecePosition[] ret = new PiecePosition[piecesChain.size()];
    if (ret.length == 0)
      return ret;
  
    // The first piece played sits at the board centre with direction 3, and the chain grows
    // outward from it on both sides.
    DominoPiece dp = piece(piecesChain, rootPosition);
    ret[rootPosition] = new PiecePosition(dp, dimBoard.width/2, dimBoard.height/2, 3, dimPiece, true);
  
    // Pieces to the left of the root are placed one by one toward index 0, each one after its
    // right neighbour.
    for (int i = rootPosition - 1; i >= 0; i--)
      ret[i] = putInChain(piece(piecesChain, i), ret[i + 1], dimBoard, dimPiece, gap, ret[i + 1].direction, true);
  
    // The right side starts in direction 1 and then follows each predecessor's direction.
    for (int i = rootPosition + 1; i < ret.length; i++)
      ret[i] = putInChain(piece(piecesChain, i), ret[i - 1], dimBoard, dimPiece, gap, 
          i == rootPosition + 1 ? 1 : ret[i - 1].direction, false);
    
    // On overlap the root moves to the middle index for one retry with checking off. The new
    // rootPosition is kept for later placements, and null is returned if the pieces still overlap.
    if (crashCheck && crash(ret)) { //move center for collision detection, which is done if crashCheck is true
      rootPosition = ret.length/2;  //(never true on recursive chainPositions invocations)
      ret = chainPositions(dimBoard, dimPiece, gap, false);
      if (crash(ret))
        return null;  //give up
    }
    return ret;
  }

  private PiecePosition putInChain(DominoPiece dp, PiecePosition prev, Dimension dimBoard, Dimension dimPiece,
                                   int gap, int dir, boolean toLeft) {
    int limit = (dir != 0 && dir != 3) ?                        //if direction is right or down...
                  ((dir == 1 ? dimBoard.width : dimBoard.height) - 1) : 0; //limit is right or bottom margin (or 0)
    int where = (dir%2 == 0 ? prev.place.y : prev.place.x) +   //'where' carries piece dimension along axis
                (dir%3 == 0 ? -1 : 1) * dimPiece.width / (prev.piece.isDouble() ? 2 : 1);  //(depending on direction)
    // Directions are 0 up, 1 right, 2 down and 3 left; limit is the board edge in the current
    // direction, and margin is the free space before it.
    int margin = Math.abs(where - limit);
    //a piece 'turns' at margin if it is not double, and if margin is less than 1.5 piece widths + a piece height + 2 gaps
    boolean giro = !dp.isDouble() && margin < dimPiece.width * 3/2 + dimPiece.height + 2 * gap;
    //'sumlong' is to carry height or width (either) on the axis in which the piece is being positioned
    //'sumshort' is 0 unless the previous piece is not double and 'dp' must turn
    int sumlong = gap + (dimPiece.height -
                         (!dp.isDouble() && (giro || !prev.piece.isDouble()) //full height unless a double is involved,
                          ? 0 : dimPiece.width/2));                          // then half a width is shared
    // For example, with piece width 20, height 40 and gap 2, a straight step between two
    // non-doubles is 2 + 40 = 42, while a step involving a double shares half a width, giving 2 +
    // 40 - 10 = 32. A turn after a non-double steps (20 + 40) / 2 + 2 = 32 along the new axis and
    // 10 across it.
    int sumshort = 0;
    if (giro && !prev.piece.isDouble()) { //if we are about to turn but the previous piece is not double...
      sumshort = dimPiece.width/2;        //we will relocate 'turn point' for the new piece with that fraction of distance from turn point of previous piece
      sumlong = gap + (dimPiece.width + dimPiece.height) / 2;
    }
    //newdir can be same as dir if piece does not 'turn', or the direction after the turn should be expected
    int newdir = giro ? (dir+3) % 4 : dir;
    int dirsum = giro && (prev.piece.isDouble() ||      //dirsum is newdir if piece turns and either the previous is double
                           margin < dimPiece.width * 3/2 + gap) ? newdir : dir; // or the margin of turn is not big enough
    return new PiecePosition(dp, prev.place.x + (dirsum%2 == 1 ? sumlong : sumshort) * (newdir > 1 ? -1 : 1),  
                                 prev.place.y + (dirsum%2 == 0 ? sumlong : sumshort) * (newdir%3 == 0 ? -1 : 1),
                                 newdir, dimPiece, toLeft);
  }
  
  private boolean crash(PiecePosition[] pp) {
    if (pp.length > 1) {
      // i takes only 0 and length-1, so only the two end pieces are tested against all the others;
      // with 2 pieces that means 0 against 1 and 1 against 0.
      for (int i = 0; i < pp.length; i += pp.length - 1)
        for (int j = 0; j < pp.length; j++)
          if (i != j && pp[i].bounds().intersects(pp[j].bounds()))
            return true;
      return false;
    }
    return false;
  }
}
