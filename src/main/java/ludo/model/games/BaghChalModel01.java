/*
 * Models a five-by-five hunt game in which the tiger side starts on the four corners and the goat
 * side places pieces until twenty have been placed, then moves them. performCells applies a move
 * and counts captures and placements. It records the resulting state with the repeat control,
 * passes the turn, and calls searchMoves to rebuild the legal move list. An empty list ends the
 * game against the side to move, and the tigers win at five captures.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

public class BaghChalModel01 extends BoardGameModel {
	static final int GOAT = 0, TIGER = 1;

	/**
	 * capturedGoats ends the game for the tigers at 5. placedGoats caps the placement phase at 20
	 * and decides which branch searchMoves takes.
	 */
	private int capturedGoats, placedGoats;

	@Override
	public void init(Properties prop) {
		cols = 5;
		rows = 5;
		naming = new RowColCellNaming(this, "a", 1, true, false);
		movesCells = new Vector<int[][]>();
		repeatControl = new StateRepeatControl(1, 100);
	}

	@Override
	public void setInitialState() {
		super.setInitialState();
		placedGoats = 0;
		capturedGoats = 0;
		// i runs 0..3, giving rows 0,0,4,4 and columns 0,4,0,4, so value 1 (TIGER) goes on each
		// corner.
		for (int i = 0; i < 4; i++)
			state.setCellValue(i < 2 ? 0 : 4, i % 2 * 4, 1);
		searchMoves();
	}

	@Override
	public boolean ownPointOfView() {
		return false;
	}

	@Override
	public byte[] stateCompress(BoardGameState bgs) {
		return bgs.cmp01();
	}

	@Override
	public boolean isValidCells(int[][] cells) {
		return isValidVectorCells(cells);
	}

	@Override
	public boolean mayBeValidCells(int[][] cells) {
		return mayBeValidVectorCells(cells);
	}

	private void searchMoves() {
		movesCells.removeAllElements();
		// During placement every empty cell is a one-cell move. Afterwards moves are
		// source/destination pairs, each of the 25x25 combinations checked by mayMove.
		if (state.turnOwner == GOAT && placedGoats < 20) {
			for (int dstRow = 0; dstRow < 5; dstRow++)
				for (int dstCol = 0; dstCol < 5; dstCol++)
					if (state.isEmptyCell(dstRow, dstCol))
						movesCells.addElement(new int[][]{{dstRow, dstCol}});
		} else {
			for (int srcRow = 0; srcRow < 5; srcRow++)
				for (int srcCol = 0; srcCol < 5; srcCol++)
					for (int dstRow = 0; dstRow < 5; dstRow++)
						for (int dstCol = 0; dstCol < 5; dstCol++)
							if (mayMove(srcRow, srcCol, dstRow, dstCol))
								movesCells.addElement(new int[][]{{srcRow, srcCol}, {dstRow, dstCol}});
		}
		// Placements return here unfiltered, and only two-cell moves are tried on a copy of the
		// state against the repeat history.
		if (state.turnOwner == GOAT && placedGoats < 20) return;
		//eliminating repeated states
		Vector<int[][]> selectedMoves = new Vector<int[][]>();
		for (int i = 0; i < movesCells.size(); i++) {
			int[][] move = getMoveCells(i);
			BoardGameState changedState = state.copy(createBoardState());
			changedState.moveCellValue(move[0][0], move[0][1], move[1][0], move[1][1]);
			if (!repeatControl.isMaxRepeated(changedState)) selectedMoves.addElement(move);
		}
		// If every move would hit the repeat limit, the unfiltered list is kept, so this filter
		// alone never leaves the side to move without moves.
		if (selectedMoves.size() > 0) movesCells = selectedMoves;
	}

	private boolean mayMove(int srcRow, int srcCol, int dstRow, int dstCol) {
		int[][] steps;
		if (state.getCellValue(srcRow, srcCol) != state.turnOwner
				|| !state.isEmptyCell(dstRow, dstCol))
			return false;
		// A step to a connected empty point is allowed for either side. Otherwise only a tiger may
		// jump, and only over exactly one goat that is itself connected to the tiger.
		if (isConnected(srcRow, srcCol, dstRow, dstCol)) return true;
		if (state.turnOwner == TIGER && (steps = stepCells(
				new int[]{srcRow, srcCol}, new int[]{dstRow, dstCol})) != null
				&& steps.length == 1
				&& state.getCellValue(steps[0]) == GOAT
				&& isConnected(srcRow, srcCol, steps[0][0], steps[0][1]))
			return true;
		return false;
	}

	@Override
	public boolean isConnected(int row0, int col0, int row1, int col1) {
		// Orthogonal links always count, and a diagonal link is kept only from a point whose row
		// plus column is even. For example, (1,1) may link diagonally to (2,2), but (1,2) may not
		// link to (2,3).
		if (super.isConnected(row0, col0, row1, col1)
				&& (row0 == row1 || col0 == col1 || (row0 + col0) % 2 == 0))
			return true;
		return false;
	}

	public void performCells(int[][] places) {
		super.performCells(places);
		int[][] stp = null;
		// A two-cell move with an intermediate cell is a tiger jump: the jumped goat is removed
		// and counted, and the repeat history is cleared.
		if (places.length > 1 && ((stp = stepCells(places[0], places[1])) != null)
				&& stp.length > 0) {
			removeCell(state, stp[0]);
			capturedGoats++;
			repeatControl.reset(null);
		}
		// turnOwner still names the mover here, so this counts a goat placement, which also clears
		// the history.
		if (state.turnOwner == GOAT && placedGoats < 20) {
			placedGoats++;
			repeatControl.reset(null);
		}
		repeatControl.putState(state.copy(createBoardState()));
		if (capturedGoats >= 5) winner = TIGER;
		// The turn passes only while winner is still -3, that is, no capture win was set just
		// above. searchMoves then runs for the new side, and if it finds nothing, that side's
		// opponent wins.
		if (winner == -3) state.changeTurn();
		searchMoves();
		if (movesCells.size() == 0) winner = 1 - state.turnOwner;
	}

	public String getCellsNotation(int[] cells) {
		return null;
	}

	@Override
	public String getScoreHeadings() {
		return "placed captured";
	}

	@Override
	public boolean showScoreTime() {
		return true;
	}

	@Override
	public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
		if (heading.equals("turn")) {
			sv.value = player == GOAT ? "goats" : "tigers";
			sv.translate = true;
		}
		if (heading.equals("placed"))
			sv.value = player == GOAT ? placedGoats + "" : null;
		if (heading.equals("captured")) {
			sv.value = player == TIGER ? capturedGoats + "" : null;
			sv.pointed = capturedGoats >= 5;
		}
	}

}
