/*
 * Implements a k-in-a-row game on a Go-style board, with size and winning length read from
 * properties. After the base class places a stone, performCells looks for a winning line through
 * that stone and sets the winner, then decides whose turn is next.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;

public class GoConnectModel01 extends BoardGameModel {
	public int size;
	private int howLong;
	String winSequence;

	public void init(Properties prop) {

		size = Kit.zb(prop, "size", 19);
		cols = size;
		rows = size;
		howLong = Kit.zb(prop, "long", 5);
		naming = RowColCellNaming.goNaming(this);
	}

	public boolean ownPointOfView() {
		return false;
	}

	public boolean isAnimated() {
		return false;
	}

	public boolean offerDrawAllowed() {
		return true;
	}

	public boolean isValidCells(int[][] cells) {
		if (cells.length != 1 || !existsCell(cells[0])
				|| !state.isEmptyCell(cells[0]))
			return false;
		return true;
	}

	public void performCells(int[][] cells) {
		super.performCells(cells);
		winSequence = state.findSequence(cells[0][0], cells[0][1], howLong);
		// The winner is the mover if a line was found, -1 when the board is full, and -3
		// otherwise.
		winner = winSequence != null ? state.turnOwner : state.isFullBoard() ? -1
				: -3;
		if (winSequence != null)
			markSequence(winSequence);
		// With length 6, the turn is kept whenever the stone count is even. Black's first stone
		// makes 1 (odd, turn passes), White's makes 2 (even, White plays again), and the next
		// makes 3 (odd, turn passes). So every turn after the first places two stones.
		if (howLong == 6 && (state.countValue(0) + state.countValue(1)) % 2 == 0)
			controller.continueTurn = true;
		else
			state.changeTurn();
	}

	public boolean showScoreTime() {
		return true;
	}

	public void getScoreValue(ScoreValue scoreValue, String heading,
			int player, boolean wp) {
		if (heading.equals("turn")) {
			scoreValue.value = player == 0 ? "black" : "white";
			scoreValue.translate = true;
		}
	}
}
