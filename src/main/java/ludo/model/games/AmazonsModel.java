/*
 * Runs a two-player territory game on a 10 by 10 board, where each player has four queens. A turn
 * has two steps through performCells: the player slides a queen, then fires a blocking wall from
 * that queen's new cell. queenMoved carries the queen between the two steps. After each wall is
 * placed, every empty region is flood-filled to find which player can still reach it. Those counts
 * feed resignation, the score columns and the end-of-game check.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.ConnectedGroup;
import ludo.model.base.ExtraValue;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;

public class AmazonsModel extends BoardGameModel {
    /**
     * Cell value written for a fired wall; players' queens are stored as 0 and 1.
     */
    private static int WALL = 2;
    private int size, place;
    /**
     * Cell of the queen moved in the first half of the current turn, or null while a queen move is
     * still expected.
     */
    private int[] queenMoved;
    /**
     * Indexes 0 and 1 count the empty cells reachable only by that player; index 2 counts empty
     * cells still shared by both players.
     */
    private int[] countReserved;
    /**
     * Per-cell owner from the last territory pass: 0 or 1 when only that player reaches the cell,
     * -1 otherwise.
     */
    private int[][] whoReserved;
    /**
     * For each wall cell, the queen cell it was fired from; entries are null for cells that never
     * received a wall.
     */
    public int[][][] arrowFrom;

    @Override
    public void init(Properties prop) {
        rows = cols = size = 10;
        place = 3;
        naming = new RowColCellNaming(this, "a", 1, false, true);
    }

    @Override
    public void setInitialState() {
        // The loop fills the first two coordinates of each piece. Player 0 gets (3,0), (0,3),
        // (0,6) and (3,9), and player 1 gets the mirrored cells (6,0), (9,3), (9,6) and (6,9).
        super.setInitialState();
        for(int i = 0; i < 2; ++i)
            for(int j = 0; j < 4; ++j)
                state.setCellValue((i == 0) ? (j == 0 || j == 3) ? place : 0 : (j == 0 || j == 3) ? size - place - 1 : size - 1,
                        (j == 0) ? 0 : (j == 1) ? place : (j == 2) ? size - place - 1 : size - 1, i);
        queenMoved = null;
        // All 100 cells minus the 8 queens start as shared free space, so index 2 is 92.
        countReserved = new int[] { 0, 0, size * size - 8 };
        arrowFrom = new int[size][size][2];
        for(int i = 0; i < size; ++i)
            for(int j = 0; j < size; ++j)
                arrowFrom[i][j] = null;
    }

    @Override
    public boolean ownPointOfView() {
        return true;
    }

    /**
     * Resigning is only allowed once the opponent already holds at least as many cells as the free
     * and own cells combined, so the outcome can no longer change.
     */
    @Override
    public boolean isValidNoCells(String action) {
        if(action.equals("resign") && countReserved[1 - state.turnOwner] >= countReserved[2] + countReserved[state.turnOwner])
            return true;
        return false;
    }

    @Override
    public void performNoCells(String action) {
        winner = 1 - state.turnOwner;
    }

    /**
     * In the queen step, two cells are required: an own queen and an empty target. In the arrow
     * step, one empty cell is required, measured from queenMoved. Either way the straight path
     * must be open.
     */
    @Override
    public boolean isValidCells(int[][] cells) {
        if(cells.length == (queenMoved == null ? 2 : 1)
                && existsCell(cells[0]) && (queenMoved != null || existsCell(cells[1]))
                && (queenMoved == null ? state.getCellValue(cells[0]) == state.turnOwner : state.isEmptyCell(cells[0]))
                && (queenMoved != null || state.isEmptyCell(cells[1]))
                && mayMove(queenMoved != null ? queenMoved : cells[0], cells[cells.length - 1]))
            return true;
        return false;
    }

    /**
     * Fails when stepCells returns null; otherwise every cell it lists must be empty.
     */
    private boolean mayMove(int[] src, int[] dst) {
        int[][] steps = stepCells(src, dst);
        if(steps == null)
            return false;
        for(int i = 0; i < steps.length; ++i) {
            if(!state.isEmptyCell(steps[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean mayBeValidCells(int[][] cells) {
        if(queenMoved == null
                && cells.length == 1
                && state.getCellValue(cells[0]) == state.turnOwner)
            return true;
        return false;
    }

    @Override
    public void performCells(int[][] cells) {
        // The queen position must be saved before queenMoved is cleared, so the wall can record
        // its origin.
        int[] lastQueen = queenMoved;
        queenMoved = (cells.length < 2) ? null : cells[1];
        if(queenMoved != null)
            moveCell(state, cells[0], cells[1]);
        else {
            arrowFrom[cells[0][0]][cells[0][1]] = lastQueen;
            setCell(state, cells[0], WALL);
            lastCell(cells[0][0], cells[0][1]);
        }

        if(queenMoved != null) {
            // After a queen move the same player keeps the turn, so the arrow step follows.
            controller.continueTurn = true;
            return;
        }

        boolean[][] tested = new boolean[rows][cols];
        int[][] whor = new int[rows][cols];
        for(int i = 0; i < 3; ++i)
            countReserved[i] = 0;
        for(int i = 0; i < rows; ++i)
            for(int j = 0; j < cols; ++j)
                whor[i][j] = (state.isEmptyCell(i, j)) ? 2 : -1;
        // Each unvisited empty cell seeds one connected group. A group touching neither player's
        // queens becomes -1, a group touching both keeps 2, and a group touching exactly one is
        // assigned to that player.
        for(int i = 0; i < rows; ++i)
            for(int j = 0; j < cols; ++j) {
                if(tested[i][j] || !state.isEmptyCell(i, j))
                    continue;
                ConnectedGroup cg = new ConnectedGroup(state, new int[] { i, j });
                boolean[] connTo = new boolean[2];
                    for(int p = 0; p < 2; ++p)
                        connTo[p] = (connectedTo(cg, state, p));
                for(int p = 0; p < rows; ++p)
                    for(int q = 0; q < cols; ++q) {
                        if(cg.connected[p][q]) {
                            tested[p][q] = true;
                            if(!connTo[0] && !connTo[1])
                                whor[p][q] = -1;
                        }
                    }
                if(connTo[0] == connTo[1])
                    continue;
                for(int p = 0; p < rows; ++p)
                    for(int q = 0; q < cols; ++q) 
                        if(cg.connected[p][q])
                            whor[p][q] = connTo[0] ? 0 : 1;
            }
        for(int p = 0; p < rows; ++p)
            for(int q = 0; q < cols; ++q) {
                // Cells still marked 2 are counted as free before being reset to -1, so
                // whoReserves reports only owners.
                if(whor[p][q] > -1)
                    ++countReserved[whor[p][q]];
                if(whor[p][q] > 1)
                    whor[p][q] = -1;
            }
        whoReserved = whor;

        // The mover wins when no opponent queen yields a group satisfying connectedTo with -1.
        if(!mayMove(1 - state.turnOwner))
            winner = state.turnOwner;

        // The turn passes only while winner still holds -3.
        if(winner == -3)
            state.changeTurn();
    }

    private boolean mayMove(int who) {
        for(int p = 0; p < rows; ++p)
            for(int q = 0; q < cols; ++q) 
                if(state.getCellValue(p, q) == who && connectedTo(new ConnectedGroup(state, new int[] { p, q }), state, -1))
                    return true;
        return false;
    }

    public int whoReserves(int row, int col) {
        return (whoReserved == null ? -1 : whoReserved[row][col]);
    }

    @Override
    public boolean showScoreTime() {
        return true;
    }

    @Override
    public String getScoreHeadings() {
        return "reserved";
    }

    /**
     * The reserved count is highlighted once winner differs from -3.
     */
    @Override
    public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
        if(heading.equals("turn")) {
            sv.value = (player == 0) ? "white" : "black";
            sv.translate = true;
        }
        if(heading.equals("reserved")) {
            sv.value = "" + countReserved[player];
            sv.pointed = (winner != -3);
        }
    }

    @Override
    public String getExtraHeadings() {
        return "free virtualwinner";
    }

    @Override
    public void getExtraValue(ExtraValue ev, boolean wp) {
        if(ev.heading.equals("free")) {
            ev.value = "" + countReserved[2];
        }
        // Uses the same test as resignation to name the player who cannot be caught, even before
        // anyone resigns.
        if(ev.heading.equals("virtualwinner") && winner == -3
                && countReserved[1 - state.turnOwner] >= countReserved[2] + countReserved[state.turnOwner]) {
            ev.value = controller.getName(1 - state.turnOwner);
        }
    }
}
