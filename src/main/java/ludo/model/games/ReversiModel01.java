/*
 * Plays Reversi on a square board of side size, with black as player 0 and white as player 1.
 * Which empty cells each player may drop on is cached in drops and anydrop by setDrops, using
 * flips. It runs at setup and after every move. performCells places the disc, flips the captured
 * cells and refreshes the cache. The turn passes only if the opponent can drop, and the game ends
 * when neither player can.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.BoardGameModel;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowObject;

public class ReversiModel01 extends BoardGameModel {

	private int size;
	/**
	 * Indexed [player][row][col]; true where that player's drop would flip at least one disc.
	 */
	private boolean drops[][][];
	private boolean anydrop[];
	/**
	 * True only while performCells is flipping discs, so lastCell can tell flips apart from the
	 * placed disc.
	 */
	private boolean flipping;

	public void init(Properties prop) {
		size = Kit.zb(prop, "size", 8);
		cols = rows = size;
		drops = new boolean[2][size][size];
		anydrop = new boolean[2];
		naming = new RowColCellNaming(this, "A", 1, true, true);
		moveSeqSeparator = "\npass\n";
	}

	public void setInitialState() {
		super.setInitialState();
		// Value (i+j+1)%2 puts player 1 on the diagonal and player 0 on the other two cells; for
		// size 8: (3,3)=1, (3,4)=0, (4,3)=0, (4,4)=1.
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
				state.setCellValue(size / 2 - 1 + i, size / 2 - 1 + j,
						(i + j + 1) % 2);
		// The drop cache must be filled before the first move is checked.
		setDrops();
		flipping = false;
	}

	public boolean ownPointOfView() {
		return false;
	}

	public boolean isAnimated() {
		return false;
	}

	public boolean offerDrawAllowed() {
		return false;
	}

	public int getSize() {
		return size;
	}

	private void setDrops() {
		anydrop[1] = anydrop[0] = false;
		for (int i = 0; i < size; i++)
			for (int j = 0; j < size; j++)
				for (int t = 0; t < 2; t++) {
					drops[t][i][j] = flips(t, i, j) != null;
					if (drops[t][i][j])
						anydrop[t] = true;
				}
	}

	// Cells that would be flipped by player t dropping at (x, y); null if none.
	private Vector<int[]> flips(int t, int x, int y) {
		if (!state.isEmptyCell(x, y))
			return null;
		Vector<int[]> ret = new Vector<int[]>();
		for (int p = -1; p < 2; p++)
			for (int q = -1; q < 2; q++) {
				if (p == 0 && q == 0)
					continue;
				int z = 1;
				int xx, yy;
				// Walks outward until it hits an empty cell, the board edge or an own disc; z is
				// incremented after each step. Example: t=0 dropping at (2,3) with (3,3)=1 and
				// (4,3)=0 going down: z=1 sees an opponent disc, z=2 sees its own, so (3,3) is
				// added.
				for (boolean segi = true; segi; z++) {
					xx = x + z * p;
					yy = y + z * q;
					// The && short-circuits, so isEmptyCell is never asked about a cell outside
					// the board.
					segi &= existsCell(xx, yy) && !state.isEmptyCell(xx, yy);
					if (segi && state.getCellValue(xx, yy) == t) {
						segi = false;
						// z>1 excludes an own disc directly adjacent, which captures nothing.
						if (z > 1) {
							for (int i = 1; i < z; i++)
								ret.addElement(new int[] { x + p * i, y + q * i });
						}
					}
				}
			}
		return ret.size() == 0 ? null : ret;
	}

	public boolean isValidCells(int[][] cells) {
		if (cells.length == 1 && existsCell(cells[0])
				&& drops[state.turnOwner][cells[0][0]][cells[0][1]])
			return true;
		return false;
	}

	public void performCells(int[][] cells) {
		int row = cells[0][0];
		int col = cells[0][1];
		// Flips are taken before the disc is placed, because flips returns null for a non-empty
		// cell.
		Vector<int[]> vflip = flips(state.turnOwner, row, col);
		super.performCells(cells);
		flipping = true;
		for (int i = 0; i < vflip.size(); i++) {
			controller.pause(0);
			setCell(state, vflip.elementAt(i), state.turnOwner);
		}
		flipping = false;
		setDrops();
		// If the opponent has no legal drop, the same player moves again.
		if (anydrop[1 - state.turnOwner])
			state.changeTurn();
		// The side with more discs wins; equal counts give winner -1.
		if (!anydrop[0] && !anydrop[1])
			winner = state.countValue(0) > state.countValue(1) ? 0 : state
					.countValue(1) > state.countValue(0) ? 1 : -1;
	}

	public void lastCell(String cell) {
		// During flipping, a flipped cell is marked only in the situation these controller checks
		// describe; outside flipping the marks are cleared and the cell becomes the last move.
		if (flipping
				&& !controller.isClipMode()
				&& !controller.isLocalTurn()
				&& controller.countLocal() == 1)
			controller.setMark(cell);
		if (!flipping) {
			controller.cleanMark();
			controller.setLast(cell);
		}
		controller.picture(new ShowObject(cell));
	}

	public String getScoreHeadings() {
		return "pieces";
	}

	public boolean showScoreTime() {
		return true;
	}

	public void getScoreValue(ScoreValue sv, String heading, int player,
			boolean wp) {
		if (heading.equals("pieces")) {
			sv.value = "" + state.countValue(player);
			// Highlighted once a player holds more than half the board, e.g. over 32 discs on an
			// 8×8 board.
			sv.pointed = state.countValue(player) > size * size / 2;
		}
		if (heading.equals("turn")) {
			sv.value = player == 0 ? "black" : "white";
			sv.translate = true;
		}
	}

	public String[] getFinalScores() {
		return new String[] { "" + state.countValue(0),
				"" + state.countValue(1) };
	}
}
