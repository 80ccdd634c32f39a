/*
 * Plays Tablut on a 9x9 board with values SWEDISH 0, MUSCOVITE 1 and KING 2. owner maps these by
 * parity, so the king belongs to player 0. setInitialState lays out a cross of pieces. mayMove
 * allows straight moves over empty cells and keeps corners and the centre for the king.
 * performCells moves, captures by flanking, then tests the end conditions in a fixed order before
 * checkRepeat and the turn change. openCorners counts the corners the king can reach in one move,
 * and isTuichi turns that count into a Swedish win.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

/**
 * Tablut on a 9x9 board. Pieces move only orthogonally.
 */
public class TablutModel01 extends BoardGameModel {
    public static final int SWEDISH = 0;
    public static final int MUSCOVITE = 1;
    public static final int KING = 2;
    
    /**
     * Board side length, equal to cols and rows; used by the loops and by isCorner.
     */
    private int size;

    @Override
    public void init(Properties prop) {
        cols = 9;
        rows = 9;
        size = 9;
        naming = new RowColCellNaming(this, "a", 1, true, false);    
        repeatControl = new StateRepeatControl(2, 100);
    }
    
    @Override    
    public void setInitialState() {
        super.setInitialState();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (isStartingCell(i, j)) {
                    state.setCellValue(i, j, startingValue(i, j));
                }
            }
        }
    }

    private boolean isStartingCell(int row, int col) {
        // Covers the middle row and middle column, plus first coordinates 3 to 5 on edge columns 0
        // and 8, and second coordinates 3 to 5 on edge rows 0 and 8. That makes 25 cells; for
        // example, (3,0) is included but (2,0) is not.
        return row == 4 || col == 4 || Math.abs(row - 4) < 2 && col % 8 == 0 || Math.abs(col - 4) < 2 && row % 8 == 0;
    }

    /**
     * Value dealt to a starting cell.
     */
    private int startingValue(int row, int col) {
        // Cells more than two from the centre get 1, which gives 16 MUSCOVITE pieces. The eight
        // inner cross cells get 0, and the centre gets the king.
        return Math.abs(4 - row) > 2 || Math.abs(4 - col) > 2 ? 1 : (isKonakis(row, col) ? 2 : 0); 
    }
    
    private boolean isKonakis(int row, int col) {
        return row == 4 && col == 4;
    }
    
    @Override
    public boolean ownPointOfView() {
        return false;
    }

    @Override
    public boolean isValidCells(int[][] cells) {
        if (cells.length == 2 && existsCell(cells[0]) && existsCell(cells[1])) {
            if (mayMove(state.turnOwner, cells[0][0], cells[0][1], cells[1][0], cells[1][1])) return true;
        }
        return false;
    }

    @Override
    public boolean mayBeValidCells(int[][] cells) {
        if (cells.length == 1 && existsCell(cells[0]) && owner(state.getCellValue(cells[0])) == state.turnOwner) return true;
        return false;
    }
    
    /**
     * Quantity of corners where the King may arrive.
     */
    int openCorners() {
        // For each cell holding the king, tests the four corners, (0,0), (0,8), (8,0) and (8,8),
        // as direct moves. For example, a king on row 0 with clear lines both ways counts 2.
        int ret = 0;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (state.getCellValue(i, j) == KING) {
                    for (int p = 0; p < 9; p += 8) {
                        for (int q = 0; q < 9; q += 8) {
                            if (mayMove(SWEDISH, i, j, p, q)) ret++;
                        }
                    }
                }
            }
        }
        return ret;
    }

    boolean isRaichi() {
        // Raichi needs at least one open corner and tuichi needs two. performCells treats tuichi
        // after a Swedish move as a Swedish win.
        if (openCorners() > 0) return true; 
        return false;
    }

    boolean isTuichi() {
        if (openCorners() > 1) return true; 
        return false;
    }
    
    private boolean isCorner(int[] cell) {
        return isCorner(cell[0], cell[1]);
    }

    private boolean isCorner(int row, int col) {
        // True only when both coordinates are 0 or size-1.
        return row % (size - 1) == 0 && col % (size - 1) == 0;
    }

    private boolean mayMove(int player, int srcRow, int srcCol, int dstRow, int dstCol) {
        int srcValue = state.getCellValue(srcRow, srcCol);
        int dstValue = state.getCellValue(dstRow, dstCol);
        // The source must hold a piece owned by player, and the destination value must be
        // negative, which this method takes as free.
        if (srcValue >= 0 && owner(srcValue) == player && dstValue < 0) {
            if (srcRow != dstRow && srcCol != dstCol) return false; // nothing different than straight
            // Only the king may stop on a corner or on the centre cell.
            if (srcValue != KING && (isCorner(dstRow, dstCol) || isKonakis(dstRow, dstCol))) return false;
            int[] src = new int[]{srcRow, srcCol}, dst = new int[]{dstRow, dstCol};
            int[][] steps = stepCells(src, dst);
            // A null result from stepCells rejects the move; otherwise every cell it returns must
            // be empty.
            if (steps == null) {
                return false;
            } else {
              for (int i = 0; i < steps.length; i++) {
                  if (!state.isEmptyCell(steps[i])) return false;
              }
              return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Player owning a piece value.
     */
    private int owner(int value) {
        // Parity decides the owner, so KING (2) counts as SWEDISH.
        return value % 2;
    }

    @Override
    public void performCells(int[][] cells) {
        moveCell(state, cells[0], cells[1]);
        lastCellSeparator = "-";
        boolean captureDone = false;
        for (int i = -1; i < 2; i++) {
            for (int j = -1; j < 2; j++) {
                int[] ij, cpt;
                // Looks at the four orthogonal neighbours of the destination that hold a piece not
                // owned by the mover.
                if (i * j == 0 && i + j != 0 && existsCell(cpt = advanceCell(cells[1], ij = new int[]{i, j})) && !state.isEmptyCell(cpt) && owner(state.getCellValue(cpt)) != state.turnOwner) {
                    // looking for | or _
                    if (state.getCellValue(cpt) != KING) {
                        int[] theOther;
                        // An ordinary piece is captured when the cell beyond it holds the mover's
                        // piece or is a corner.
                        if (existsCell(theOther = advanceCell(cpt, ij)) && (owner(state.getCellValue(theOther)) == state.turnOwner ||
                                isCorner(theOther))) {
                            captureDone = true;
                            removeCell(state, cpt);
                        }
                    }
                    // This is also checked after a plain capture attempt on the same cell. Because
                    // owner(KING) is SWEDISH, it is reached only on Muscovite moves. The king
                    // falls only when none of its four neighbours is a free escape, meaning an
                    // on-board, non-corner, non-centre cell that is empty or Swedish-owned.
                    // Off-board sides count as blocked.
                    if (state.getCellValue(cpt) == KING) {
                        boolean kingFree = false;
                        for (int p = -1; p < 2 && !kingFree; p++) {
                            for (int q = -1; q < 2 && !kingFree; q++) {
                                int[] theOther;
                                if (p * q == 0 && p + q != 0 && existsCell(theOther = advanceCell(cpt, new int[]{p, q})) &&
                                      !isCorner(theOther) && !isKonakis(theOther[0], theOther[1]) && (state.isEmptyCell(theOther) || owner(state.getCellValue(theOther)) == SWEDISH)) {
                                    kingFree = true;
                                }
                            }
                        }
                        if (!kingFree) { // king captured
                            winner = MUSCOVITE;
                        }
                    }
                }
            }
        }
        // End conditions are checked in order: the king reaching a corner, no Muscovites left, and
        // tuichi after a Swedish move. Each later test runs only while winner is still -3.
        if (winner == -3 && state.getCellValue(cells[1]) == KING && isCorner(cells[1])) {
            winner = SWEDISH;
        }
        if (winner == -3 && state.countValue(MUSCOVITE) == 0) {
            winner = SWEDISH;
        }
        if (winner == -3 && state.turnOwner == SWEDISH && isTuichi()) {
            winner = SWEDISH;
        }
        checkRepeat(captureDone);
        if (winner == -3) {
            state.changeTurn();
        }
    }
    
    @Override
    public int maxStill() {
        return 100;
    }

    @Override
    public String getScoreHeadings() {
        return "alive";
    }

    @Override
    public boolean showScoreTime() {
        return true;
    }

    @Override
    public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
        if (heading.equals("turn")) {
            sv.value = player == SWEDISH ? "swedish" : "muscovite";
            sv.translate = true;
        }
        if (heading.equals("alive")) {
            // The Swedish count includes the king.
            sv.value = "" + (state.countValue(player) + (player == SWEDISH ? state.countValue(KING) : 0));
        }
    }
}
