/*
 * Runs a turn-based word search over one or more letter grids played in sequence, each built by
 * init from a $-separated content property. Players submit a line as four two-character
 * coordinates, or pass. perform matches the line against the current grid's unfound words and
 * credits the turn owner. On a miss at help level 1 it reveals a random clue letter, and it ends
 * the grid once every word is found or the allowed fails run out. Between grids partial counts
 * roll into overall; after the last grid a five-stage tie-break sets winner and breakDraw, which
 * the score display methods read back.
 */
package ludo.model.games;

import java.awt.Point;
import java.util.Properties;
import java.util.Vector;

import ludo.model.base.ExtraValue;
import ludo.model.base.GameModel;
import ludo.model.base.Kit;
import ludo.model.base.ScoreValue;

public class LetterSoupModel02 extends GameModel {

  private int turnOwner, playerCount;
  /**
   * Holds -3 while no winner is decided; isOver tests exactly this value.
   */
  private int winner;
  /**
   * Per-player counters indexed by player number; before stays 0 until a player finds a word, then
   * ranks how long ago their latest find was.
   */
  private int[] partial, overall, letters, reversed, diagonal, before;
  /**
   * Counts the tie-break stages after the first that were needed (0 to 4); showHeading uses it to
   * choose which columns appear, and getScoreValue uses it to choose which column marks the
   * winner.
   */
  private int breakDraw;
  private Soup[] soups;
  /**
   * indexSoup is -1 until begin runs; countFails counts misses that remainFails subtracts.
   */
  private int indexSoup, countFails;
  /**
   * Holds {word index, letter index} of the latest revealed clue letter; it is cleared on a new
   * grid or when that word is found.
   */
  public int[] lastClue;

  public boolean usesPauseScore() {
    return true;
  }

  /**
   * One grid with its letters, its words and a help level: 2 shows every word letter from the
   * start, and 1 reveals a letter per miss.
   */
  private class Soup {
    int helpLevel;
    char[][] letters;
    Word[] words;
    String[] coords;
    String name;
    int rows, cols;

    Soup(int iCols, int iRows, int helpLevel, String iName, String iLetters,
        String iCoords) {

      cols = iCols;
      rows = iRows;
      // Letters are indexed [column][row], which is the order getText and getLetters use.
      letters = new char[iCols][iRows];
      this.helpLevel = helpLevel;
      // Each word takes exactly eight coordinate characters; a trailing remainder shorter than
      // eight is ignored.
      coords = new String[iCoords.length() / 8];
      words = new Word[coords.length];

      // Reads the string column by column: with rows = 3, letters[1][0] takes character 3.
      for (int i = 0; i < cols; i++)
        for (int j = 0; j < rows; j++)
          letters[i][j] = iLetters.charAt(i * rows + j);

      name = iName;
      // Words are built only after the grid is filled, because the Word constructor reads its text
      // from the letters.
      for (int i = 0; i < words.length; i++)
        words[i] = new Word(this, coords[i] = iCoords.substring(8 * i,
            8 * i + 8));
    }

    void start() {
      for (int i = 0; i < words.length; i++)
        words[i].start();
    }

    /**
     * Lists every still-hidden letter as {word index, letter index}; perform picks a random entry
     * as a clue and counts a fail when the list is empty.
     */
    Vector<int[]> notShown() {
      Vector<int[]> ret = new Vector<int[]>();
      for (int i = 0; i < words.length; i++)
        for (int j = 0; j < words[i].shown.length; j++)
          if (!words[i].shown[j])
            ret.addElement(new int[] {i, j});
      return ret;
    }

    /**
     * Steps each axis by the sign of its difference; from (0,0) to (2,2) the length is 3, so it
     * reads letters[0][0], [1][1] and [2][2].
     */
    String getText(Location loc) {
      String ret = "";
      for (int i = 0; i < loc.length(); i++)
        ret += letters[loc.xFrom + i * (loc.xTo == loc.xFrom ? 0 : loc.xTo > loc.xFrom ? 1 : -1)][loc.yFrom
            + i * (loc.yTo == loc.yFrom ? 0 : loc.yTo > loc.yFrom ? 1 : -1)];
      return ret;
    }
  }

  private class Word {
    Soup soup;
    /**
     * Holds -1 while unfound, the finder's player number once found, and -2 when the grid ended
     * without it.
     */
    int find;
    Location location;
    boolean[] shown;
    String text;

    Word(Soup iSoup, String coord) {
      soup = iSoup;
      location = new Location(soup, coord);
      text = soup.getText(location);
      start();
    }

    void start() {
      find = -1;
      shown = new boolean[location.length()];
      // At help level 2 the whole word is shown as its clue from the start.
      if (soup.helpLevel == 2)
        for (int i = 0; i < shown.length; i++)
          shown[i] = true;
    }
  }

  /**
   * Any exception, such as an out-of-range pos, yields false.
   */
  public boolean found(int pos) {
    try {
      if (soups[indexSoup].words[pos].find >= 0)
        return true;
      else
        return false;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * True only for words set to -2 when their grid ended unfound.
   */
  public boolean impossible(int pos) {
    try {
      if (soups[indexSoup].words[pos].find < -1)
        return true;
      else
        return false;
    } catch (Exception e) {
      return false;
    }
  }

  public Point[] buble(int pos) {
    try {
      Location loc = soups[indexSoup].words[pos].location;
      return new Point[] { new Point(loc.xFrom, loc.yFrom),
          new Point(loc.xTo, loc.yTo) };
    } catch (Exception e) {
      return null;
    }
  }

  public int countWords() {
    return indexSoup < 0 || indexSoup >= soups.length ? 0
        : soups[indexSoup].words.length;
  }

  public int rows() {
    return indexSoup < 0 || indexSoup >= soups.length ? 0 : soups[indexSoup].rows;
  }

  public int cols() {
    return indexSoup < 0 || indexSoup >= soups.length ? 0 : soups[indexSoup].cols;
  }

  public char getChar(int x, int y) {
    return indexSoup < 0 || indexSoup >= soups.length ? 0
        : soups[indexSoup].letters[x][y];
  }

  /**
   * Letters outside found words come back as '?' unless there is a local player or clip mode is
   * on.
   */
  public char[][] getLetters() {
    if (indexSoup < 0 || indexSoup >= soups.length)
      return new char[0][0];

    if (controller.localPlayer() >= 0 || controller.isClipMode())
      return soups[indexSoup].letters;

    // Sizes the masked copy from column 0, so the grid must have at least one column.
    char[][] ret = new char[soups[indexSoup].letters.length][soups[indexSoup].letters[0].length];
    boolean[][] toView = new boolean[ret.length][ret[0].length];
    char interrog = "?".charAt(0);

    for (int i = 0; i < soups[indexSoup].words.length; i++)
      if (soups[indexSoup].words[i].find > -1) {
        Location loc = soups[indexSoup].words[i].location;
        for (int j = 0; j < loc.length(); j++) {
          Point p = loc.position(j);
          toView[p.x][p.y] = true;
        }
      }

    for (int i = 0; i < ret.length; i++)
      for (int j = 0; j < ret[i].length; j++)
        ret[i][j] = toView[i][j] ? soups[indexSoup].letters[i][j] : interrog;

    return ret;
  }

  /**
   * Unrevealed letters become spaces: for the text CAT with only letter 1 shown, the result is " A
   * ".
   */
  public String clue(int word) {
    String ret = "";
    Word w = soups[indexSoup].words[word];
    for (int i = 0; i < w.shown.length; i++)
      ret += w.shown[i] || w.find > -1 ? "" + w.text.charAt(i) : " ";
    return ret;
  }

  /**
   * Accepts horizontal, vertical and exact 45-degree lines; a single cell also passes.
   */
  public boolean isLine(int xFrom, int yFrom, int xTo, int yTo) {
    if (xFrom != xTo && yFrom != yTo
        && Math.abs(xTo - xFrom) != Math.abs(yTo - yFrom))
      return false;
    return true;
  }

  private class Location {
    Soup soup;
    int xFrom, yFrom, xTo, yTo;

    Location(Soup iSoup, String cmd) {
      soup = iSoup;
      xFrom = Kit.zb(cmd.substring(0, 2));
      yFrom = Kit.zb(cmd.substring(2, 4));
      xTo = Kit.zb(cmd.substring(4, 6));
      yTo = Kit.zb(cmd.substring(6, 8));
    }

    /**
     * Gives the cell count along the longer axis: (2,5) to (6,1) gives max(4,4)+1 = 5.
     */
    int length() {
      return Math.max(Math.abs(xFrom - xTo), Math.abs(yFrom - yTo)) + 1;
    }

    /**
     * Matches a line entered in either direction, so a word may be selected from its last letter.
     */
    boolean isSame(Location loc2) {
      if (xFrom == loc2.xFrom && yFrom == loc2.yFrom && xTo == loc2.xTo
          && yTo == loc2.yTo || xFrom == loc2.xTo && yFrom == loc2.yTo
          && xTo == loc2.xFrom && yTo == loc2.yFrom)
        return true;
      else
        return false;
    }

    boolean isValid() {
      if (xFrom < 0 || yFrom < 0 || xTo < 0 || yTo < 0 || xFrom >= soup.cols
          || yFrom >= soup.rows || xTo >= soup.cols || yTo >= soup.rows
          || !isLine(xFrom, yFrom, xTo, yTo))
        return false;
      return true;
    }

    /**
     * Interpolates linearly and divides by length()-1, so length must be at least 2: from (1,1) to
     * (4,1), i = 2 gives x = (8+1)/3 = 3.
     */
    Point position(int i) {
      return new Point((xTo * i + xFrom * (length() - i - 1)) / (length() - 1),
          (yTo * i + yFrom * (length() - i - 1)) / (length() - 1));
    }
  }

  /**
   * The players property sets the counter sizes and count sets how many grids content must
   * describe.
   */
  public void init(Properties prop) {
    playerCount = Kit.zb(prop, "players", 2);
    int iCount = Kit.zb(prop, "count", 2);
    partial = new int[playerCount];
    overall = new int[playerCount];
    letters = new int[playerCount];
    reversed = new int[playerCount];
    diagonal = new int[playerCount];
    before = new int[playerCount];

    // Each grid takes six fields: columns, rows, help level, name, letters and word coordinates.
    String[] cont = Kit.split(prop.getProperty("content"), "$");
    soups = new Soup[iCount];
    for (int i = 0; i < soups.length; i++)
      soups[i] = new Soup(Kit.zb(cont[6 * i]), Kit.zb(cont[6 * i + 1]),
          Kit.zb(cont[6 * i + 2]), cont[6 * i + 3], cont[6 * i + 4],
          cont[6 * i + 5]);
  }

  public boolean playsBlind() {
    return true;
  }

  public boolean usesCoord() {
    return false;
  }

  public int getPlayerCount() {
    return playerCount;
  }

  public int turnOwner() {
    return turnOwner;
  }

  /**
   * The automatic move is always a pass, and it resets the controller's timeout counter.
   */
  public String getBlind(boolean random) {
    controller.countTimedOut = 0;
    return "pass";
  }

  public boolean isAnimated() {
    return false;
  }
  
  public String soupTitle() {
    return indexSoup < 0 ? "" : soups[indexSoup].name;
  }

  public void setInitialState() {
    // With indexSoup at -1 the display accessors return empty values until begin starts grid 0.
    indexSoup = -1;
    turnOwner = 0;

    winner = -3;
    for (int i = 0; i < playerCount; i++)
      partial[i] = overall[i] = letters[i] = reversed[i] = diagonal[i] = before[i] = 0;

    for (int i = 0; i < soups.length; i++)
      soups[i].start();
  }

  public void begin() {
    beginSoup(0);
  }

  private void beginSoup(int soup) {
    indexSoup = soup;
    countFails = 0;
    lastClue = null;

    for (int i = 0; i < playerCount; i++)
      partial[i] = 0;

    controller.picture("newsoup");
  }

  /**
   * A pass is always accepted; an out-of-grid or non-line selection gives -1, and a single cell
   * gives 0.
   */
  public int validate(String cmd) {
    if (cmd.equals("pass"))
      return 1;
    
    Location loc = new Location(soups[indexSoup], cmd);
    return !loc.isValid() ? -1 : loc.length() < 2 ? 0 : 1;
  }

  /**
   * Example with 2 players: at help level 0 with 5 words, 4+5 = 9 fails are allowed. At help level
   * 1 the value stays 204 while countFails is 0, so fails start to count only after every clue
   * letter is revealed, and one fail then leaves 4-1 = 3.
   */
  public int remainFails() {
    if (indexSoup < 0)
      return 0;

    Soup soup = soups[indexSoup];
    return playerCount * 2
        + (soup.helpLevel == 1 ? countFails == 0 ? 200 : 0 : soup.words.length)
        - countFails;
  }
  
  public void perform(String cmd) {
    if (indexSoup < 0)
      return;

    Soup soup = soups[indexSoup];
    Location loc = cmd.equals("pass") ? null : new Location(soup, cmd);
    boolean isGood = false;

    if (loc != null) {
      // Only unfound words are compared, so a word already credited cannot be claimed again.
      for (int i = 0; i < soup.words.length; i++)
        if (soup.words[i].find < 0)
          if (soup.words[i].location.isSame(loc)) {
            controller.picture(new int[] { loc.xFrom, loc.yFrom, loc.xTo,
                loc.yTo, 1 });

            soup.words[i].find = turnOwner;
            for (int j = 0; j < soup.words[i].shown.length; j++)
              soup.words[i].shown[j] = true;
            // Clears the clue once its word is found, so it no longer points at a solved word.
            if (lastClue != null && lastClue[0] == i)
              lastClue = null;
            partial[turnOwner]++;
            // With a single grid, overall is credited directly here instead of at the grid's end.
            if (soups.length < 2)
              overall[turnOwner]++;

            letters[turnOwner] += loc.length();
            // A word counts as reversed unless both coordinates run forward: (3,0) to (0,3) counts
            // both as reversed and as diagonal.
            reversed[turnOwner] += loc.xFrom <= loc.xTo && loc.yFrom <= loc.yTo ? 0
                : 1;
            diagonal[turnOwner] += loc.xFrom != loc.xTo && loc.yFrom != loc.yTo ? 1
                : 0;
            // Ages every earlier finder by one and resets the finder to 1: after A then B find
            // words, A holds 2 and B holds 1.
            for (int j = 0; j < playerCount; j++)
              before[j] += before[j] == 0 ? 0 : 1;
            before[turnOwner] = 1;
            isGood = true;
          }
      if (!isGood)
        controller.picture(new int[] { loc.xFrom, loc.yFrom, loc.xTo,
            loc.yTo, 0 });
      }

    // A miss or a pass reveals one hidden letter at help level 1; otherwise, or when nothing is
    // left to reveal, it counts as a fail.
    if (!isGood)
      if (soup.helpLevel == 1) {
        Vector<int[]> l = soup.notShown();
        if (l.size() > 0) {
          int[] b = l.elementAt(controlledRndInt(l.size()));
          soup.words[b[0]].shown[b[1]] = true;
          lastClue = b;
        } else
          countFails++;
      } else
        countFails++;

    boolean ended = true;
    for (int i = 0; i < soup.words.length; i++)
      if (soup.words[i].find < 0)
        ended = false;

    // The turn passes after every move, hit or miss.
    turnOwner = (turnOwner + 1) % playerCount;
    controller.picture("");

    // The grid ends when all its words are found, or when fails run out. On the last grid, running
    // out of fails ends it only if somebody has scored.
    if (ended || (Kit.maxValue(partial) > 0 || Kit.maxValue(overall) > 0
        || indexSoup < soups.length - 1) && remainFails() <= 0) {
      for (int i = 0; i < soup.words.length; i++)
        if (soup.words[i].find < 0)
          soup.words[i].find = -2;
      // With several grids, overall gains each grid's partial counts here.
      if (soups.length > 1)
        for (int i = 0; i < playerCount; i++)
          overall[i] += partial[i];

      if (indexSoup < soups.length - 1) { // dalsie kolo
        updateScore();
        controller.doPauseScore();
        beginSoup(indexSoup + 1);
      } else { // final calculation
        int[] pom = Kit.maxValuePositions(overall);
        if (pom.length == 1)
          winner = pom[0];

        breakDraw = 0; // first stage -- by the most words found
        if (winner == -3) { // second stage -- by the fewest letters
          breakDraw++;
          int pom2 = Kit.maxValue(overall);
          // Players not tied on overall get letters set near the maximum, so the minimum search
          // skips them, and their later tie-break counters are zeroed.
          for (int i = 0; i < playerCount; i++)
            if (overall[i] != pom2) {
              before[i] = diagonal[i] = reversed[i] = 0;
              letters[i] = Integer.MAX_VALUE - 1;
            }

          pom = Kit.minValuePositions(letters);
          if (pom.length == 1)
            winner = pom[0];
        }

        if (winner == -3) { // third stage -- by the most reversed words
          breakDraw++;
          // pom still holds the players tied on the fewest letters from the previous stage.
          int pom2 = letters[pom[0]];
          for (int i = 0; i < playerCount; i++)
            if (letters[i] != pom2)
              before[i] = diagonal[i] = reversed[i] = 0;

          pom = Kit.maxValuePositions(reversed);
          if (pom.length == 1)
            winner = pom[0];
        }

        if (winner == -3) { // fourth stage -- by the most diagonal words
          breakDraw++;
          int pom2 = Kit.maxValue(reversed);
          for (int i = 0; i < playerCount; i++)
            if (reversed[i] != pom2)
              before[i] = diagonal[i] = 0;

          pom = Kit.maxValuePositions(diagonal);
          if (pom.length == 1)
            winner = pom[0];
        }

        if (winner == -3) { // last stage -- by whose last word was found earliest
          breakDraw++;
          int pom2 = Kit.maxValue(diagonal);
          for (int i = 0; i < playerCount; i++)
            if (diagonal[i] != pom2)
              before[i] = 0;

          // A larger value means an older latest find, so the earliest one wins; if every value is
          // 0, the first player wins.
          winner = Kit.maxValuePositions(before)[0];
        }

        // Puts back 0 for the excluded players so the letters column shows no sentinel.
        for (int i = 0; i < playerCount; i++)
          if (letters[i] == Integer.MAX_VALUE - 1)
            letters[i] = 0;
        controller.doPauseScore();
      }
    }
  }

  public boolean isOver() {
    if (winner != -3)
      return true;
    return false;
  }

  /**
   * With more than two players, entries left 0 by onlyWinner take their position from
   * orderedResults over overall, but never less than 2.
   */
  public int[] getResults() {
    int[] ret = onlyWinner(winner);
    if (playerCount > 2) {
      int[] pom = orderedResults(overall);
      for (int i = 0; i < playerCount; i++)
        if (ret[i] == 0)
          ret[i] = Math.max(pom[i], 2);
    }
    return ret;
  }

  public String[] getFinalScores() {
    String[] ret = new String[playerCount];
    for (int i = 0; i < playerCount; i++)
      ret[i] = "" + overall[i];
    return ret;
  }

  /**
   * For two players, each point of lead adds 0.15: a lead of 2 gives 0.5+0.3 = 0.8 before
   * between01.
   */
  public double surelyWinner(int whichOne) {
    return playerCount > 2 ? 0.5 : between01(0.5 + 0.15
        * (overall[whichOne] + partial[whichOne] - overall[1 - whichOne] - partial[1 - whichOne]));
  }

  public String getScoreHeadings() {
    return "partial overall letters reversed diagonal before";
  }

  /**
   * Tie-break columns appear only once the game is over and whiteposition is set.
   */
  public boolean showHeading(String heading, boolean whiteposition) {
    if (heading.equals("turn"))
      return isOver() || whiteposition ? false : true;
    if (heading.equals("partial") && soups.length < 2)
      return false;
    if (heading.equals("partial") || heading.equals("overall"))
      return true;
    if (!isOver() || !whiteposition)
      return false;

    // Maps heading index 2 to 5 onto breakDraw: letters appears when breakDraw > 0, reversed when
    // > 1, diagonal when > 2, and before when > 3.
    String[] h = Kit.split(getScoreHeadings());
    for (int i = 2; i < h.length; i++)
      if (heading.equals(h[i]))
        return breakDraw > i - 2 ? true : false;
    return false;
  }

  public void getScoreValue(ScoreValue scorevalue, String heading, int player,
      boolean whiteposition) {

    if (heading.equals("partial"))
      scorevalue.value = "" + partial[player];
    if (heading.equals("overall")) {
      scorevalue.value = "" + overall[player];
      // Marks the column of the stage that decided the winner.
      scorevalue.pointed = player == winner && breakDraw == 0;
    }
    if (heading.equals("letters")) {
      scorevalue.pointed = player == winner && breakDraw == 1;
      scorevalue.value = ScoreValue.zeroEmpty(letters[player]);
    }
    if (heading.equals("reversed")) {
      scorevalue.pointed = player == winner && breakDraw == 2;
      scorevalue.value = (ScoreValue.zeroEmpty(reversed[player]));
    }
    if (heading.equals("diagonal")) {
      scorevalue.pointed = player == winner && breakDraw == 3;
      scorevalue.value = ScoreValue.zeroEmpty(diagonal[player]);
    }
    if (heading.equals("before")) {
      scorevalue.pointed = player == winner && breakDraw == 4;
      scorevalue.value = before[player] > 0 ? "X" : "";
    }
  }

  public String getExtraHeadings() {
    return "zopa";
  }

  /**
   * Shows grid progress such as 2/3, and null before the first grid or when whiteposition is set.
   */
  public void getExtraValue(ExtraValue extravalue, boolean whiteposition) {
    if (extravalue.heading.equals("zopa"))
      extravalue.value = indexSoup < 0 || whiteposition ? null : ""
          + (indexSoup + 1) + "/" + soups.length;
  }

}
