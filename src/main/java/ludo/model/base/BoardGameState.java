/*
 * Holds one position: the turn owner and a grid of ints in which a negative value means an empty
 * cell. The model copies the live state into fresh instances for repeat checks, and these are
 * compared cell by cell through isRepeated. getCells hands out the grid itself, so writes through
 * it change this state.
 */
package ludo.model.base;

import java.util.Vector;

public class BoardGameState
{
 BoardGameModel game;
 public int turnOwner;
 private int[][] cells;
 /**
  * Grid size is read from the game here, and every cell starts at -1, empty.
  */
 public BoardGameState(BoardGameModel game)
 {
  this.game = game;
  turnOwner = 0;
  cells = new int[game.rows][game.cols];
  for(int i = 0; i < game.rows; i ++)
     for(int j = 0; j < game.cols; j ++)
          cells[i][j] = -1;
 }
  
 /**
  * Returns dst so that a call can be chained, as in state.copy(createBoardState()); dst must be at
  * least the game's size.
  */
 public BoardGameState copy(BoardGameState dst)
 {
  dst.turnOwner = turnOwner;
  for(int i = 0; i < game.rows; i ++)
    for(int j = 0; j < game.cols; j ++)
        dst.cells[i][j] = cells[i][j];
  return dst;
 }
  
 public boolean isRepeated(BoardGameState bgs)
 {
  // The same instance, another game or a different turn owner never counts as a repeat.
  if(bgs == this || bgs.game != game || bgs.turnOwner != turnOwner)
      return false;
  for(int i = 0; i < game.rows; i ++)
    for(int j = 0; j < game.cols; j ++)
      if(cells[i][j] != bgs.getCellValue(i,j))
         return false;
  return true;
 }
 
 public void changeTurn() { turnOwner = 1 - turnOwner; } 
 public void setCellValue(int[] cell, int val)
 {
  setCellValue(cell[0], cell[1], val);
 }
 
 public void setCellValue(int row, int col, int val)
 {
  cells[row][col] = val;
 }
 
 public void addCellValue(int[] cell, int add)
 {
  addCellValue(cell[0], cell[1], add);
 }
 
 public void addCellValue(int row, int col, int add)
 {
  cells[row][col] += add;
 }
 
 public int getCellValue(int[] cell)
 {
  return getCellValue(cell[0], cell[1]);
 }
 
 public int getCellValue(int row, int col)
 {
  return cells[row][col];
 }
 
 public int[][] getCells()
 {
  return cells;
 } 
  
 public void moveCellValue(int[] start, int[] end)
 {
  moveCellValue(start[0], start[1], end[0], end[1]);
 }
 
 public void moveCellValue(int startRow, int startCol, int endRow, int endCol)
 {
  // The destination is written before the source is cleared, so a move onto the same cell leaves
  // it empty.
  cells[endRow][endCol] = cells[startRow][startCol];
  cells[startRow][startCol] = -1;
 }
 
 public void removeCellValue(int[] cell) { setCellValue(cell, -1); }
 public void removeCellValue(int r, int c) {  setCellValue(r, c, -1); }
 public boolean isEmptyCell(int[] cell) { return isEmptyCell(cell[0], cell[1]); }
 
 public boolean isEmptyCell(int row, int col)
 {
  if(cells[row][col] < 0)return true;
  return false;
 }
 
 public boolean isFullBoard()
 {
  for(int i = 0; i < cells.length; i ++)
    for(int j = 0; j < cells[i].length; j ++)
      if(game.existsCell(i,j))
         if(cells[i][j] == -1)
           return false;
  return true;
 }
   
 public String findSequence(int row, int col, int length)
 {
  // Four directions are checked: (-1,-1), (-1,0), (-1,1) and (0,-1), since q stops before 0 when p
  // is 0.
  for(int p = -1; p < 1; p ++)
    for(int q = -1; q < (p < 0 ? 2 : 0); q ++)
      {
      Vector<String> seq = new Vector<String>();
      seq.addElement(game.naming.getCellName(row, col));
      // Walks both ways from the start while cells hold its value. With a length of 3 and equal
      // cells one and two rows below, the start cell plus those two are returned, joined by
      // dashes.
      for(int i = -1; i < 2; i += 2)
        for(int j = 1, x, y; game.existsCell(x = row + p * i * j, y = col + q * i * j); j ++)
          if (cells[x][y] == cells[row][col])
             seq.addElement(game.naming.getCellName(x, y));
          else break;
      if(seq.size() >= length)
        return BoardGameModel.cellsToString(seq);
      }
  return null;
 }
  
  /**
 * utility functions follow 
*/ 
    
 public int countValue(int value)
 {
  return Kit.countValue(cells, value);
 }
 
 public int countValue(int value, int row, int col)
 {
  return Kit.countValue(cells, value, row, col);
 }

/**
 *    compresses turnOwner and, per cell, an empty bit followed by a one-bit value for occupied cells
*/
  
 public byte[] cmp01()
 {
  StateByte sb = new StateByte();
  sb.putInt(turnOwner, 1);
  for(int i = 0; i < cells.length; i ++)
    for(int j = 0; j < cells[i].length; j ++)
      if(!sb.putBit(isEmptyCell(i,j)))
        sb.putInt(getCellValue(i,j),1);
  return sb.close();
 }
}
