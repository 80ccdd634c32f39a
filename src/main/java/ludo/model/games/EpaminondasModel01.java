package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.Kit;
import ludo.model.base.MoveCell;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

public class EpaminondasModel01 extends BoardGameModel {

    boolean isChecked;

    @Override
    public void init(Properties prop) {
        rows = Kit.zb(prop, "rows", 12);
        cols = Kit.zb(prop, "cols", 14);
        naming = new RowColCellNaming(this, "a", 1, false, true);
        repeatControl = new StateRepeatControl(2, 20);
    }

    @Override
    public void setInitialState() {
        super.setInitialState();

        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < 2; j++) {
                for (int p = 0; p < 2; p++) {
                    // Player 0 fills rows 0 and 1, player 1 the last two rows; the 12x14 default
                    // gives 28 pieces each.
                    state.setCellValue(p==0 ? j : rows-1-j, i, p);
                }
            }
        }
    }

    @Override
    public boolean mayBeValidCells(int[][] cells) {
        if (cells.length == 1 && existsCell(cells[0]) && state.getCellValue(cells[0]) == state.turnOwner) return true; 
        return false;
    }

    @Override
    public boolean isValidCells(int[][] cells) {
        if (cells.length == 2 && existsCell(cells[0]) && existsCell(cells[1]) 
            && state.getCellValue(cells[0]) == state.turnOwner && state.getCellValue(cells[1]) != state.turnOwner) {
            int[][] steps = stepCells(cells[0], cells[1]);
            if (steps == null) return false;    // no orthogonal or diagonal paths
            // With L pieces the path holds L-1 own cells, so steps.length <= 2(L-1) caps the move
            // at L cells; L=3 allows 4 intermediate cells, a move of 3.
            int phalanxLength = 1;
            boolean isPhalanx = true;
            for (int i = 0; i < steps.length; i++) {
                if (state.getCellValue(steps[i]) == state.turnOwner) {
                    if (! isPhalanx) return false;   // allied piece after a gap in the phalanx
                    phalanxLength++;
                }
                if (state.isEmptyCell(steps[i])) isPhalanx = false;
                // cannot pass over an opponent piece
                if (state.getCellValue(steps[i]) == 1 - state.turnOwner) return false;
            }
            // the move distance is limited by the phalanx length
            if (steps.length > (phalanxLength - 1) * 2) return false;
            // the target cell holds an opponent piece
            if (state.getCellValue(cells[1]) == 1 - state.turnOwner) {
                // there must be pieces behind to process the capture
                if (steps.length == 0) return false;    
                // calculate distance to support the phalanx
                int[] checkLimit = new int[2];
                // supports counted from first piece in space reserved for the phalanx
                for (int i = 0; i < 2; i++) checkLimit[i] = cells[1][i] + (steps[0][i] - cells[0][i]) * (phalanxLength - 1);
                // if limiting cell does not exist, there can be no supports and thus no phalanx, thus no capture.
                if (existsCell(checkLimit) && state.getCellValue(checkLimit) == 1 - state.turnOwner) {
                    // calculate if the possible occupier is an opponent phalanx
                    boolean allOponent = true;
                    // travel the path again
                    steps = stepCells(cells[1], checkLimit);
                    // phalanxLength is at least 2 here, so an all-opponent run from the target to
                    // checkLimit is an opponent line at least as long as the phalanx, which blocks
                    // the capture; only a strictly longer phalanx captures.
                    for (int i = 0; i < steps.length; i++) {
                        if (state.getCellValue(steps[i]) != 1 - state.turnOwner) allOponent = false;
                    }
                    // there is an opponent phalanx for all the path: cannot move towards it.
                    if (allOponent) return false;
                    //  otherwise continue
                }
            }
            // check for simetric board, for when win check is enabled ("isChecked")
            if (isChecked) {
                BoardGameState simetricCheck = createBoardState();
                state.copy(simetricCheck);
                performMove(cells, simetricCheck);
                if (isSimetric(simetricCheck)) return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public void performCells(int[][] cells) {
        controller.cleanMark();
        boolean captureDone = performMove(cells, state);

        lastCellSeparator = captureDone ? "x" : "-";

        checkRepeat(captureDone);

        // Player 0's pieces on row rows-1 minus player 1's on row 0; counts of 2 and 1 give 1.
        int diference = state.countValue(0, rows-1, -1) - state.countValue(1, 0, -1); 
        // the mover loses when the opponent has more pieces on its far row
        if (state.turnOwner == 0 ? diference < 0 : diference > 0) winner = 1 - state.turnOwner;

        // While the far-row counts stay unequal, isValidCells refuses moves reaching a mirrored
        // position and surelyWinner ignores the lead of the player to move.
        isChecked = winner == -3 && diference != 0;

        // i steps by rows-1, so only rows 0 and rows-1 are visited, marking pieces that reached
        // the opponent's home row.
        for (int i = 0; i < rows; i += rows-1) {
            for (int j = 0; j < cols; j++) {
                if (state.getCellValue(i,j) == (i==0 ? 1 : 0)) {
                    controller.setMark(naming.getCellName(i,j));
                }
            }
        }

        if (winner == -3) state.changeTurn();

        // calculate if the player to move can move:
        boolean mayMove = false;
        // A single piece may step one cell in any of eight directions, so one empty neighbour is
        // enough to have a move.
        for (int i = 0; i < rows && ! mayMove; i++ ) {
            for (int j = 0; j < cols && ! mayMove; j++) {
                if (state.getCellValue(i,j) == state.turnOwner) {
                    for (int p = -1; p < 2 && ! mayMove; p++) {
                        for (int q = -1; q < 2 && ! mayMove; q++) {
                            if (existsCell(i+p, j+q) && state.isEmptyCell(i+p, j+q)) {
                                mayMove = true;
                            }
                        }
                    }
                }
            }
        }

        if (! mayMove) winner = 1-state.turnOwner;
    }

    /**
     * bgs is either the live state or a copy; only the live state records last cells and pictures.
     */
    public boolean performMove(int[][] cells, BoardGameState bgs) {
        boolean captureDone = ! bgs.isEmptyCell(cells[1]);

        int[][] steps = stepCells(cells[0], cells[1]);
        // the following number of pieces make the phalanx and advance in the first step
        int phLen = 1;
        while (phLen <= steps.length && bgs.getCellValue(steps[phLen-1]) == bgs.turnOwner) {
            phLen++;
        }
        String[] src = new String[phLen];
        String[] dst = new String[phLen];
        // The front piece moves first so each destination is already vacated; pieces at 0, 1, 2
        // moving to 4 go 2→4, 1→3, 0→2.
        for (int i = phLen-1; i >= 0; i--) {
            int[] isrc = i == 0 ? cells[0] : steps[i-1];
            int[] idst = i < phLen-1 ? steps[steps.length - phLen + 1 + i] : cells[1];
            bgs.moveCellValue(isrc, idst);
            src[phLen - i - 1] = naming.getCellName(isrc);
            dst[phLen - i - 1] = naming.getCellName(idst);
            if (bgs == state) lastCell(dst[phLen - i - 1]);
        }

        if (bgs == state) controller.picture(new MoveCell(src, dst));

        if (captureDone) {
            // The target piece is already overwritten; this removes the further opponent pieces in
            // the same direction, up to an empty cell, an own piece or the edge.
            if (steps.length > 0) {
                int[] incr = distanceCells(cells[0], steps[0]);
                int[] cpt = advanceCell(cells[1], incr);
                while (existsCell(cpt) && bgs.getCellValue(cpt) == 1 - bgs.turnOwner) {
                    removeCell(bgs, cpt);
                    cpt = advanceCell(cpt, incr);
                }
            }
        }

        return captureDone;
    }

    /**
     * True when every piece faces an opposite-coloured piece at the cell rotated 180 degrees about
     * the board centre.
     */
    boolean isSimetric(BoardGameState bgs) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (! bgs.isEmptyCell(i, j)) {
                    if (bgs.getCellValue(i,j) != 1 - bgs.getCellValue(rows-1-i, cols-j-1)) {
                        return false;   // no simetric
                    }
                }
            }
        }
        return true;        // simetric
    }


    @Override
    public double surelyWinner(int player) {
        int[] value = {
            state.countValue(0),
            state.countValue(1)};
        for (int i = 0; i < 2; i++) {
            if (value[i] > value[1-i] && (! isChecked || state.turnOwner != i)) {
                // 20 pieces against 17 gives 0.8 to the leader and 0.2 to the other.
                return between01(0.5 + (value[player] - value[1-player]) * 0.1);
            }
        }
        return 0.5;
    }

    @Override
    public String getScoreHeadings() {
        return "pieces lastrow";
    }

    @Override
    public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
        if (heading.equals("pieces")) {
            sv.value = "" + state.countValue(player);
        }
        if (heading.equals("lastrow")) {
            int[] count = new int[2];
            for (int i = 0; i < 2; i++) {
                count[i] = state.countValue(i, i==0 ? rows-1 : 0, -1);
            }
            sv.value = ScoreValue.zeroEmpty(count[player]);
            sv.pointed = count[player] > count[1-player];
        }
    }

}
