/*
 * Plays Nine Men's Morris on a 7×7 grid where only the 24 board points are usable. Each side first
 * places nine pawns, then slides pawns along lines, or jumps anywhere once down to three.
 * isValidCells accepts a placement, a removal or a slide depending on pendingPawns and millDone.
 * performCells applies it and decides whether the player continues to remove a pawn after closing
 * a mill, the turn passes, or the game is won.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

public class NineMenMorrisModel01 extends BoardGameModel {
	int[][][] mills;
	boolean[][] usableCells;
	/**
	 * Pawns each player still has to place, indexed by player 0 or 1.
	 */
	int[] pendingPawns;
	/**
	 * True after an action closes a mill; the same player's next single-cell action must then be a
	 * removal.
	 */
	boolean millDone;

	@Override
	public void init(Properties prop) {
		cols = 7;
		rows = 7;
		naming = new RowColCellNaming(this, "a", 1, true, false);
		repeatControl = new StateRepeatControl(2, 0);
		usableCells = new boolean[7][7];
		mills = new int[16][3][2];
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 7; j++)
				usableCells[i][j] = (i != 3 || j != 3)
						&& (Math.abs(3 - i) == Math.abs(3 - j) || i == 3 || j == 3);
		// Walking usable cells row by row and grouping each run of three yields the 8 horizontal
		// mills, with row 3 splitting into two. Swapping coordinates yields the 8 vertical mills
		// at p + 8. Each mill lists its points in line order, so entries j and j + 1 are adjacent,
		// which isNeighbourg and isLocked rely on.
		for (int i = 0, p = 0, q = 0; i < 7; i++)
			for (int j = 0; j < 7; j++)
				if (usableCells[i][j]) {
					mills[p][q] = new int[] { i, j };
					mills[p + 8][q] = new int[] { j, i };
					if (++q == 3) {
						p++;
						q = 0;
					}
				}
	}

	@Override
	public void setInitialState() {
		super.setInitialState();
		pendingPawns = new int[] { 9, 9 };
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
	public boolean mayBeValidCells(int[][] cells) {
		// A single own pawn can start a slide only after placement is over and while no removal is
		// pending.
		if (cells.length == 1 && existsCell(cells[0]) && !millDone
				&& pendingPawns[state.turnOwner] == 0
				&& state.getCellValue(cells[0]) == state.turnOwner) return true;
		return false;
	}

	@Override
	public boolean isValidCells(int[][] cells) {
		if (cells.length == 1 && millDone) {
			// A removal may take an opponent pawn outside any mill, or any opponent pawn once all
			// of the opponent's pawns are in mills.
			if (existsCell(cells[0])
					&& state.getCellValue(cells[0]) == 1 - state.turnOwner
					&& (!isPartOfMill(cells[0]) || isAllMills(1 - state.turnOwner)))
				return true;
			return false;
		}
		if (cells.length == 1 && !millDone) {
			if (pendingPawns[state.turnOwner] > 0 && existsCell(cells[0])
					&& state.isEmptyCell(cells[0])
					&& usableCells[cells[0][0]][cells[0][1]]) return true;
			return false;
		}
		if (cells.length == 2) {
			// A slide goes to an adjacent empty point, or the pawn may jump anywhere when its
			// owner has 3 pawns.
			if (existsCell(cells[0]) && existsCell(cells[1])
					&& state.getCellValue(cells[0]) == state.turnOwner
					&& state.isEmptyCell(cells[1])
					&& pendingPawns[state.turnOwner] == 0 && !millDone
					&& (isNeighbourg(cells[0], cells[1])
							|| state.countValue(state.turnOwner) == 3)) return true;
			return false;
		}
		return false;
	}

	@Override
	public void performCells(int[][] cells) {
		if (cells.length == 1) {
			// An occupied single cell can only be a removal, since validation allows it only while
			// millDone is set.
			if (state.isEmptyCell(cells[0])) {
				setCell(state, cells[0], state.turnOwner);
				pendingPawns[state.turnOwner]--;
				millDone = isPartOfMill(cells[0]);
			} else {
				removeCell(state, cells[0]);
				millDone = false;
			}
		}
		if (cells.length == 2) {
			moveCell(state, cells[0], cells[1]);
			millDone = isPartOfMill(cells[1]);
		}
		checkRepeat(millDone);
		// The opponent loses at 2 pawns, or with more than 3 pawns when none can slide; at exactly
		// 3 the opponent can jump, so blocking is not checked.
		if (pendingPawns[1 - state.turnOwner] == 0
				&& state.countValue(1 - state.turnOwner) == 2) winner = state.turnOwner;
		if (pendingPawns[1 - state.turnOwner] == 0
				&& state.countValue(1 - state.turnOwner) > 3
				&& isLocked(1 - state.turnOwner)) winner = state.turnOwner;
		// The else belongs to the inner if: after a mill the same player continues to remove,
		// otherwise the turn changes.
		if (winner == -3) if (millDone) controller.continueTurn = true;
		else state.changeTurn();
	}

	@Override
	public int maxStill() {
		return 100;
	}

	boolean isPartOfMill(int[] cell) {
		for (int i = 0; i < mills.length; i++) {
			boolean isCell = false, isValues = true;
			for (int j = 0; j < 3; j++) {
				if (isSameCell(cell, mills[i][j])) isCell = true;
				// A mill counts only when all three of its points hold the same value as cell.
				if (state.getCellValue(cell) != state.getCellValue(mills[i][j])) isValues = false;
			}
			if (isCell && isValues) return true;
		}
		return false;
	}

	boolean isAllMills(int player) {
		boolean[][] isMill = new boolean[7][7];
		for (int i = 0, count; i < mills.length; i++) {
			// Marks every point of the player's complete mills, then fails if any of the player's
			// pawns is unmarked; a player with no pawns gives true.
			for (int j = count = 0; j < 3; j++)
				if (state.getCellValue(mills[i][j]) == player) count++;
			if (count == 3) for (int j = 0; j < 3; j++)
				isMill[mills[i][j][0]][mills[i][j][1]] = true;
		}
		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 7; j++)
				if (state.getCellValue(i, j) == player && !isMill[i][j]) return false;
		return true;
	}

	boolean isNeighbourg(int[] c1, int[] c2) {
		for (int i = 0; i < mills.length; i++) {
			for (int j = 0; j < 2; j++)
				if (isSameCell(c1, mills[i][j]) && isSameCell(c2, mills[i][j + 1])
						|| isSameCell(c2, mills[i][j]) && isSameCell(c1, mills[i][j + 1])) return true;
		}
		return false;
	}

	boolean isLocked(int player) {
		for (int i = 0; i < mills.length; i++) {
			for (int j = 0; j < 2; j++)
				if (state.isEmptyCell(mills[i][j])
						&& state.getCellValue(mills[i][j + 1]) == player
						|| state.isEmptyCell(mills[i][j + 1])
						&& state.getCellValue(mills[i][j]) == player) return false;
		}
		return true;
	}

	@Override
	public String getScoreHeadings() {
		return "placed alive";
	}

	@Override
	public boolean showScoreTime() {
		return true;
	}

	@Override
	public void getScoreValue(ScoreValue sv, String heading, int player,
			boolean wp) {
		if (heading.equals("turn")) {
			sv.value = player == 0 ? "white" : "black";
			sv.translate = true;
		}
		// Shows the pawns placed so far, so 4 pending gives 5 / 9.
		if (heading.equals("placed")) sv.value = (9 - pendingPawns[player]) + " / 9";
		if (heading.equals("alive")) {
			sv.value = state.countValue(player) + "";
			// The alive count is marked once placement is over and fewer than 3 pawns remain.
			sv.pointed = pendingPawns[player] == 0 && state.countValue(player) < 3;
		}
	}
}
