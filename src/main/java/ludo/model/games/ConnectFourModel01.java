/*
 * Runs connect four on 6 rows by 7 columns. A single cell is playable only when it is empty and
 * rests on the bottom row or on a filled cell. performCells then looks for four in a line through
 * that cell, declares a winner or a full-board draw, and passes the turn.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;

public class ConnectFourModel01 extends BoardGameModel{ 
    String winSequence;
     
    public void init(Properties prop) { 
        rows = 6; cols = 7; 
        naming = new RowColCellNaming(this,"a",1,true, true);
    }
    
    public boolean ownPointOfView() { return false; }
    public boolean isAnimated() { return false; }
    public boolean offerDrawAllowed() { return true; }
   
    public boolean isValidCells(int[][] cells) {
        int row, col;
        // Row rows-1 is the bottom, so requiring the cell below to be filled enforces gravity.
        if (cells.length == 1 && existsCell(row = cells[0][0], col = cells[0][1]) && state.isEmptyCell(row, col) && (row==rows-1 || !state.isEmptyCell(row+1,col))) return true;
        return false;
    }
    
    public void performCells(int[][] cells) {
        super.performCells(cells);
        winSequence = state.findSequence(cells[0][0],cells[0][1],4);
        // -3 keeps the game running.
        winner = winSequence!=null? state.turnOwner : state.isFullBoard()? -1 : -3;
        if (winSequence!=null) markSequence(winSequence);
        state.changeTurn();
    }
   
    /**
     * Only the first character of the cell name is kept.
     */
    public String getCellsNotation(int[][] cells) {  return naming.getCellName(cells[0]).substring(0,1); }
    public boolean showScoreTime() { return true; }
    public void getScoreValue(ScoreValue sv,String heading,int player,boolean wp) {
        if (heading.equals("turn")) {
            sv.value = player==0?  "red" : "blue";
            sv.translate = true;
        }
    }
}
