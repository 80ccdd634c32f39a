/*
 * Plays Surakarta on a 6x6 board where player 0 and player 1 each start on two full rows. A plain
 * move goes to an empty cell that isConnected accepts. A capture needs freePath to find a route
 * along a board line that passes at least one curve around the edge. performCells records that
 * route as cell names, moves the piece, and declares a win when the opponent has no pieces left.
 * The turn passes only while winner is still -3. surelyWinner estimates the outcome from the two
 * piece counts.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

/**
 * Surakarta on a 6x6 board. A capture needs a free path to the opponent piece
 * that goes through at least one of the curves around the board.
 */
public class SurakartaModel01 extends BoardGameModel {
    /**
     * Names of the cells on the last capture route, from the source to the captured piece; null at
     * the start and after a plain move.
     */
    public String[] capturePath;

    @Override
    public void init(Properties prop) {
        cols = 6;
        rows = 6;
        naming = new RowColCellNaming(this, "a", 1, true, false);
        repeatControl = new StateRepeatControl(2, 0);
    }

    @Override
    public void setInitialState() {
        super.setInitialState();
        capturePath = null;
        // i is the player value: player 0 fills first coordinates 0 and 1, player 1 fills 5 and 4,
        // with all six cells in each line.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                for (int p = 0; p < 6; p++) {
                    state.setCellValue(i == 0 ? j : 5 - j, p, i);
                }
            }
        }
    }
    
    @Override
    public boolean usesCoord() {
        return false;
    }
    
    @Override
    public byte[] stateCompress(BoardGameState bgs) {
        return bgs.cmp01();
    }

    @Override
    public boolean isValidCells(int[][] cells) {
        if (cells.length == 2 && existsCell(cells[0]) && existsCell(cells[1])) {
            // a plain move to a connected empty cell, or a capture through a free path
            if (state.getCellValue(cells[0]) == state.turnOwner && (state.isEmptyCell(cells[1]) ? isConnected(cells[0][0], cells[0][1], cells[1][0], cells[1][1]) :
                state.getCellValue(cells[1]) == 1 - state.turnOwner ? freePath(cells[0], cells[1]) != null : false)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mayBeValidCells(int[][] cells) {
        // A partial selection is accepted only as a single cell holding one of the mover's pieces.
        if (cells.length == 1 && existsCell(cells[0]) && state.getCellValue(cells[0]) == state.turnOwner) return true;
        return false;
    }

    @Override
    public void performCells(int[][] cells) {
        // Both the capture flag and the route must be taken before moveCell overwrites the target,
        // because freePath reads the current board.
        boolean captureDone = !(state.isEmptyCell(cells[1]));
        capturePath = null;
        if (captureDone) {
            int[][] fp = freePath(cells[0], cells[1]);
            capturePath = new String[fp.length];
            for (int i = 0; i < fp.length; i++) {
                capturePath[i] = naming.getCellName(fp[i]);
            }
        }
        moveCell(state, cells[0], cells[1]);
        // The win test runs only after a capture, since only a capture can lower the opponent's
        // count.
        if (captureDone && state.countValue(1 - state.turnOwner) == 0) {
            winner = state.turnOwner;
        }
        checkRepeat(captureDone);
        if (winner == -3) {
            state.changeTurn();
        }
    }

    public String getCellsNotation(int[] cells) {
        return null;
    }
    
    @Override
    public int maxStill() {
        return 20;
    }   
    
    private int[][] freePath(int[] src, int[] dst) {
        // Tries the four orthogonal directions: i*j==0 drops the diagonals and i+j!=0 drops (0,0).
        // The first route found is returned.
        for (int i = -1; i < 2; i++) {
            for (int j = -1; j < 2; j++) {
                int[][] ret;
                if (i * j == 0 && i + j != 0 && (ret = freePath(src, dst, new int[]{i, j}, 0, new int[][] {src})) != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * rec is the path so far and its last entry is the current cell. The walk goes on while that
     * cell is the source or empty, so a loop may pass back through the starting cell. The first
     * occupied cell ends the search, and it succeeds only if that cell is dst and at least one
     * curve was taken.
     */
    private int[][] freePath(int[] src, int[] dst, int[] direction, int curves, int[][] rec) {
        int[] actual = rec[rec.length - 1];
        if (isSameCell(src, actual) || state.isEmptyCell(actual)) {
            // go on with recursive search
            if (actual[0] % 5 == 0 && actual[1] % 5 == 0) { // corners aren't crossable
                return null;
            } else if (curves == 4 && isSameCell(src, actual)) { // a full loop back to the start
                return null;
            } else {
                int[] next = advanceCell(actual, direction);
                if (existsCell(next)) {
                    // straight continuation
                    return freePath(src, dst, direction, curves, longer(rec, next));
                } else {
                    // a curve
                    int[] newNext = new int[2];
                    int[] newDir = new int[2];
                    for (int i = 0; i < 2; i++) {
                        // Maps a cell leaving the board onto the line where the curve re-enters.
                        // For example, actual (1,5) moving (0,1) gives newNext (0,4), and newDir
                        // then becomes (1,0), heading into the board.
                        newNext[i] = actual[1 - i] % 5 == 0 ? (actual[i] < 3 ? 0 : 5) : ((actual[i] < 3 ? 1 : 0) == (actual[1 - i] < 3 ? 1 : 0) ? actual[1 - i] : 5 - actual[1 - i]);
                    }
                    for (int i = 0; i < 2; i++) {
                        newDir[i] = direction[i] != 0 ? 0 : (newNext[i] == 0 ? 1 : -1);
                    }
                    return freePath(src, dst, newDir, curves + 1, longer(rec, newNext));
                }
            }
        } else {
            // end recursive search
            return isSameCell(dst, actual) && curves > 0 ? rec : null;
        }
    }

    @Override
    public double surelyWinner(int player) {
        // A lead of more than two pieces counts as a sure result. Otherwise each piece of
        // difference moves the estimate 0.2 from 0.5; for example, 8 against 6 gives 0.9.
        int[] value = new int[]{state.countValue(0), state.countValue(1)};
        for (int i = 0; i < 2; i++) {
            if (value[i] > value[1 - i] + 2) return i == player ? 1 : 0;
        }
        return between01(0.5 + (value[player] - value[1 - player]) * 0.2);
    }
    
    @Override
    public String getScoreHeadings() {
        return "pieces";
    }

    @Override
    public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
        if (heading.equals("pieces")) {
            // The count is marked when the player has no pieces left.
            sv.value = "" + state.countValue(player);
            sv.pointed = state.countValue(player) == 0;
        }
    }
}
