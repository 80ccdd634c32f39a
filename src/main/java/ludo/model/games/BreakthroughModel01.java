/*
 * Models a square race game in which each side starts on its two home rows and wins by reaching
 * the far edge. A move is a source and a destination, or just a destination when exactly one own
 * piece can reach it. checkFromLocal expands the short form into a full source-destination command
 * before passing it to the controller.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;

public class BreakthroughModel01 extends BoardGameModel {
  private int size;
    
  public void init(Properties prop) {
    size = Kit.zb(prop, "size", 8);
    cols = rows = size;
    naming = new RowColCellNaming(this, "a", 1, false, true);
  }
  
  public void setInitialState() {
    super.setInitialState();
    int i, j, k;
    // Player i fills row (size-2)*i and the next one, so with size 8, player 0 holds rows 0-1 and
    // player 1 holds rows 6-7.
    for(i = 0; i < 2; i++)
      for(j = 0; j < 2; j++)
        for(k = 0; k < size; k++)
          state.setCellValue((size - 2) * i + j, k, i);
  }
  
  public boolean isValidCells(int[][] cells) { 
    if(cells.length == 1) {
      if(existsCell(cells[0]) && getValidMove(cells[0]) != null) return true;
      else return false;
    }
    // Player 0 moves one row up and player 1 one row down, straight or diagonally. Entering an
    // opposing piece's cell is allowed only diagonally.
    if(cells.length == 2 && existsCell(cells[0]) && existsCell(cells[1]) 
    		&& state.getCellValue(cells[0]) == state.turnOwner
         && Math.abs(cells[0][1] - cells[1][1]) < 2
         && cells[0][0] - cells[1][0] == (state.turnOwner == 0 ? -1 : 1)
         && (state.isEmptyCell(cells[1])
           || state.getCellValue(cells[1]) == 1 - state.turnOwner
            && cells[0][1] != cells[1][1]))
      return true;
    else return false;      
  }
   
  public boolean mayBeValidCells(int[][] cells) {
    if(cells.length == 1 &&
    		state.getCellValue(cells[0]) == state.turnOwner)
      return true;
    else return false;
  }
  
  /**
   * Returns null when no piece, or more than one piece, can reach dst, so an ambiguous destination
   * is rejected.
   */
  private int[][] getValidMove(int[] dst) {
    int[] src;
    int i, j;
    src = null;
    for(i = 0; i < rows; i++)
      for(j = 0; j < cols; j++) {
        if(isValidCells(new int[][]{{i, j}, dst})) {
          if(src != null) return null;
          else src = new int[]{i, j};
        }
      }
    if(src != null) return new int[][]{src, dst};
    else return null;
  }
  
  public void checkFromLocal(String command) {
    int[][] cells;
    cells = getCells(command);
    if(cells.length == 1) cells = getValidMove(cells[0]);
    controller.fireFromGame(naming.getCellName(cells[0]) + "-" +
        naming.getCellName(cells[1]), false, false);
  }
  
  public void performCells(int[][] cells) {
    // The separator is chosen before super moves the piece, while the target cell still shows
    // whether this is a capture.
    lastCellSeparator = state.isEmptyCell(cells[1]) ? "-" : "x";
    super.performCells(cells);
    // Reaching row size-1 wins for player 0 and row 0 wins for player 1; otherwise the turn
    // switches.
    if(cells[1][0] == (size - 1) * (1 - state.turnOwner))
      winner = state.turnOwner;
    else state.turnOwner = 1 - state.turnOwner;
  }

  public String getScoreHeadings() {
    return "pawns";
  }

  public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
    if(heading.equals("pawns"))
      sv.value = state.countValue(player) + "";
  }

}
