/*
 * Plays Lines of Action on a fixed 8x8 board where each side starts with twelve pieces on opposite
 * edges. A move is accepted only when its distance equals the number of pieces on the whole line
 * through the moving piece, no opponent piece lies on the cells between, and the target is not the
 * mover's own. After each move, a side whose pieces all form one connected group wins; otherwise
 * the turn passes.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.ConnectedGroup;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

public class LinesOfActionModel01 extends BoardGameModel {

  private int size;

  public void init(Properties prop) {
    size = 8;
    cols = 8;
    rows = 8;
    naming = new RowColCellNaming(this, "A", 1, true, false);
    repeatControl = new StateRepeatControl(2, 0);
  }

  public void setInitialState() {
    super.setInitialState();
    // Fills border cells except the corners: cells whose first index is 0 or 7 get value 0, and
    // the other border cells get value 1.
    for (int i = 0; i < size; i++)
      for (int j = 0; j < size; j++)
        if ((i % (size - 1) == 0) != (j % (size - 1) == 0))
          state.setCellValue(i, j, i % (size - 1) == 0 ? 0 : 1);
  }

  public boolean ownPointOfView() {
    return false;
  }

  public byte[] stateCompress(BoardGameState state2) {
    return state2.cmp01();
  }

  public boolean mayBeValidCells(int[][] cells) {
    if (cells.length == 1 && existsCell(cells[0])
        && state.getCellValue(cells[0]) == state.turnOwner)
      return true;
    return false;
  }

  public boolean isValidCells(int[][] cells) {
    if (cells.length != 2 || !existsCell(cells[0]) || !existsCell(cells[1])
        || state.getCellValue(cells[0]) != state.turnOwner
        || state.getCellValue(cells[1]) == state.turnOwner)
      return false;

    int[][] path = stepCells(cells[0], cells[1]);
    if (path == null)
      return false;

    // Derives the direction from the first path cell, or from the target when the move is one
    // step.
    int[] step1 = path.length > 0 ? path[0] : cells[1];
    if (piecesInLine(cells[0], new int[] { step1[0] - cells[0][0],
        step1[1] - cells[0][1] }) != path.length + 1)
      return false;

    for (int i = 0; i < path.length; i++)
      if (state.getCellValue(path[i]) == 1 - state.turnOwner)
        return false;

    return true;
  }

  public void performCells(int[][] cells) {
    // Captures are detected before the move, while the target is still occupied.
    boolean isBeating = !state.isEmptyCell(cells[1]);
    lastCellSeparator = isBeating ? "x" : "-";
    super.performCells(cells);
    checkRepeat(isBeating);

    for (int i = 0; i < 2; i++) { // check whether a player has all pieces connected
      // Tests the opponent first and the mover second, so if both become connected at once the
      // mover's value is the one written to winner.
      int a = (1 - state.turnOwner + i) % 2;
      if ((new ConnectedGroup(state, firstCellValue(a))).count == state.countValue(a))
        winner = a;
    }
    if (winner == -3)
      state.changeTurn();
  }

  private int piecesInLine(int[] piece, int[] move) {
    int ret = 0;
    // Offsets -7 to 7 cover the full line on an 8-cell board in both directions, and the piece
    // itself is counted at offset 0.
    for (int i = -7; i < 8; i++) {
      int x, y;
      if (existsCell(x = piece[0] + move[0] * i, y = piece[1] + move[1] * i)
          && !state.isEmptyCell(x, y))
        ret++;
    }
    return ret;
  }

  private int[] firstCellValue(int crit) {
    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++)
        if (state.getCellValue(i, j) == crit)
          return new int[] { i, j };
    return null;
  }

  public boolean showScoreTime() {
    return true;
  }

  public void getScoreValue(ScoreValue scorevalue, String heading, int player,
      boolean whiteposition) {

    if (heading.equals("turn")) {
      scorevalue.value = player == 0 ? "black" : "white";
      scorevalue.translate = true;
    }
  }

}
