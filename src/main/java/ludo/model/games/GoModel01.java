/*
 * Implements Go on a square board with optional handicap stones, komi, and either Japanese or
 * stone-counting scoring. A move is first tried on a copy in isValidCells to reject suicide and
 * repeated positions, then applied by performCells, which captures through putStone and tallies
 * prisoners. Two passes in a row start the dead-stone phases. Players toggle groups locally in
 * checkFromLocal, send them with "done", and then "agree" to end or "continue" to resume play.
 * performCount recomputes territory and score after each of these steps.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.ConnectedGroup;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowScore;
import ludo.model.base.ShowTalk;
import ludo.model.base.StateRepeatControl;

public class GoModel01 extends BoardGameModel {

	public int size;
	private int handicap;
	public boolean japanese;
	public double komi;

	/**
	 * Prisoners taken during play, indexed by the capturing player.
	 */
	private int[] captured;
	private double score;
	/**
	 * Consecutive passes since the last stone. 2 starts dead marking and 4 forces the final count.
	 */
	private int countPass;
	private boolean sumPassed; // zverejnuj negativne passy
	/**
	 * sentDead [1-state.turnOwner][][] obnovene dead z predchoziho kola
	 */
	public boolean[][][] sentDead;
	/**
	 * dead [][] aktualne oznacene mrtve kamene
	 */
	public boolean[][] dead;
	/**
	 * Owner of each empty point from the last count, or -1 for neutral or occupied points.
	 */
	public int[][] territory;
	/**
	 * Per point, how many times the stone's owner refused an opponent's dead claim when play was
	 * continued.
	 */
	private int[][] disagree;
	/**
	 * Passes per player counted from the first count onward. Null until performCount creates it.
	 */
	private int[] extraPass;
	/**
	 * 0 encirclement phase<br>
	 * 1 dead declaration phase<br>
	 * 2-x dead agreement phase
	 */
	public int deadPhase;

	public void init(Properties prop) {

		size = Kit.zb(prop, "size", 19);
		cols = size;
		rows = size;
		handicap = Kit.zb(prop, "handicap", 0);
		naming = RowColCellNaming.goNaming(this);
		repeatControl = new StateRepeatControl(1, 16);

		japanese = prop.getProperty("rules", "japanese").equals("japanese");
		komi = Kit.zbd(prop.getProperty("komi"));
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

	public void setInitialState() {
		super.setInitialState();
		captured = new int[2];
		territory = null;
		sentDead = null;
		dead = null;
		disagree = new int[rows][cols];
		extraPass = null;
		countPass = 0;
		deadPhase = 0;

		// The star points sit at index distPoint, at the middle, and at size-distPoint-1 on each
		// axis. On 19x19 that is 3, 9 and 15, so handicap 2 puts black stones at (3,3) and
		// (15,15). Handicap 1 places nothing.
		int distPoint = size < 13 ? 2 : 3;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				if (handicap == 9
						|| handicap == 8 && (i != 1 || j != 1)
						|| handicap == 7 && (j != 1 || i == 1)
						|| handicap == 6 && j != 1
						|| handicap == 5 && (i + j) % 2 == 0
						|| handicap == 4 && i != 1 && j != 1
						|| handicap == 3 && i != 1 && j != 1
						&& (i == 0 || j == 2) || handicap == 2
						&& i != 1 && i == j)
					state.setCellValue(i == 0 ? distPoint : i == 1 ? (size - 1)
							/ 2 : size - distPoint - 1, j == 0 ? distPoint
									: j == 1 ? (size - 1) / 2 : size - distPoint - 1, 0);

		// With any handicap set, player 1 moves first.
		state.turnOwner = handicap == 0 ? 0 : 1;
	}

	public byte[] stateCompress(BoardGameState bgs) {
		return bgs.cmp01();
	}

	/**
	 * Pass is the only action during play. "done" is always allowed in phase 1, and in phases 2 to
	 * 4 only while the marks differ from the opponent's last declaration. "agree" needs matching
	 * marks. At phase 5 only "continue" or "agree" remain.
	 */
	public boolean isValidNoCells(String action) {
		boolean ret;
		if (deadPhase == 0)
			ret = action.equals("pass");
		else if (action.equals("done") || action.startsWith("done "))
			ret = deadPhase == 1 || deadPhase > 0 && deadPhase < 5
					&& !equalDead();
		else if (action.equals("continue"))
			ret = deadPhase > 2;
		else if (action.equals("agree"))
			ret = deadPhase > 1 && equalDead();
		else
			ret = false;
		return ret;
	}

	/**
	 * Compares the current marks with the opponent's last sent marks. A missing declaration counts
	 * as different. Once the game is over (turn owner -1) the result is true.
	 */
	private boolean equalDead() {
		boolean ret;
		if (state.turnOwner > -1) {
			ret = true;
			for (int i = 0; i < rows && ret; i++)
				for (int j = 0; j < cols && ret; j++)
				if (sentDead[1-state.turnOwner] == null
						|| sentDead[1-state.turnOwner][i][j] != dead[i][j])
					ret = false;
		} else
			ret = true;
		return ret;
	}

	public void performNoCells(String action) {
		controller.picture(new ShowTalk(state.turnOwner, action, true, true));
		if (action.equals("pass")) {
			countPass++;
			if (extraPass != null)
				extraPass[state.turnOwner]++;
			state.changeTurn();
			// The second pass enters phase 1 with fresh arrays and shows a provisional count.
			if (countPass == 2) {
				deadPhase = 1;
				deadArrays();
				performCount(false);
			}
			// A fourth pass can only come after a "continue" resets the phase while countPass
			// stays at 2. It scores with freshly cleared dead marks.
			if (countPass == 4) {
				deadArrays();
				performCount(true);
			}
		}
		if (action.equals("continue")) {
			// The next player is chosen from the parity of the current owner plus deadPhase.
			state.turnOwner = (state.turnOwner + deadPhase + 1) % 2;
			territory = null; 
			deadPhase = 0;
			// A point counts as disagreement when one player declared an opponent stone dead and
			// the other did not. For example, sentDead[0] true and sentDead[1] false on a white
			// stone.
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					if (sentDead[0][i][j] != sentDead[1][i][j]
							&& state.getCellValue(i, j) == (sentDead[0][i][j] ? 1
									: 0))
						disagree[i][j]++;
			dead = null;
			sentDead = null;
		}
		if (action.startsWith("done")) {
			// Replaces the local marks with the declared ones. Each named cell expands to its
			// whole DeadGroup. This relies on sentDead having been created when the dead phase
			// began.
			dead = new boolean[rows][cols];
			sentDead[state.turnOwner] = new boolean[rows][cols];
			if (action.length() > 4) {
				String[] s = Kit.split(action.substring(5));
				for (int i = 0; i < s.length; i++) {
					DeadGroup dg = new DeadGroup(state, naming.getCell(s[i]));
					for (int p = 0; p < rows; p++)
						for (int q = 0; q < cols; q++)
							if (dg.connected[p][q])
								sentDead[state.turnOwner][p][q] = dead[p][q] = true;
				}
			}

			performCount(false);
			deadPhase++;
			state.changeTurn();
		}
		if (action.equals("agree")) {
			performCount(true);
		}
	}

	private void deadArrays() {
		dead = new boolean[rows][cols];
		sentDead = new boolean[2][][];
	}
	public boolean isDead(int i, int j) {
		return dead != null && dead[i][j];
	}

	/**
	 * In the dead phases a click must hit exactly one occupied cell, which the local marking then
	 * toggles.
	 */
	public boolean isValidCells(int[][] cells) {
		if (deadPhase == 5)
			return false;
		else if (deadPhase > 0)
			return cells.length == 1 && !state.isEmptyCell(cells[0]);
		else if (cells.length != 1 || !existsCell(cells[0])
				|| !state.isEmptyCell(cells[0]))
			return false;
		else {
			// Playing on a copy lets suicide show up as the placed cell coming back empty, and
			// lets a repeated position be refused, without touching the real state.
			BoardGameState bgs = state.copy(createBoardState());
			putStone(bgs, cells[0]);
			bgs.changeTurn();
			return !repeatControl.isMaxRepeated(bgs)
					&& !bgs.isEmptyCell(cells[0]);
		}
	}

	public void performCells(int[][] cells) {
		// A single pending pass from the opponent is written to the notation as "-" before the
		// move.
		if (countPass == 1)
			notation += "-\n";
		countPass = 0;
		int stonesWere = state.countValue(1 - state.turnOwner);
		putStone(state, cells[0]);
		// Prisoners are the drop in the opponent's stone count. For example, 40 before and 37
		// after adds 3.
		captured[state.turnOwner] += stonesWere
				- state.countValue(1 - state.turnOwner);
		state.changeTurn();
		repeatControl.putState(state.copy(createBoardState()));
	}

	public void checkFromLocal(String command) {
		int[] cell;
		// A cell name toggles the whole group's local dead flags.
		if (deadPhase > 0 && (cell = naming.getCell(command)) != null) {
			DeadGroup dg = new DeadGroup(state, cell);
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
				if (dg.connected[i][j])
					dead[i][j] = !dead[i][j];
			performCount(false);
		} else {
			// Each marked group is named once, through its first cell found in scan order. Its
			// flags are cleared so later cells of the same group are skipped.
			if (command.equals("done"))
				for (int i = 0; i < rows; i++)
					for (int j = 0; j < cols; j++)
						if (dead[i][j]) { 
							command += " " + naming.getCellName(i, j);
							DeadGroup dg = new DeadGroup(state, new int[] { i, j });
							for (int p = 0; p < rows; p++)
								for (int q = 0; q < cols; q++)
									if (dg.connected[p][q])
										dead[p][q] = false;
						}
			controller.fireFromGame(command, false, false);
		}
	}

	private void performCount(boolean isFinal) {
		boolean[] reaches = new boolean[2];

		territory = new int[rows][cols];
		if (extraPass == null)
			extraPass = new int[2];
		BoardGameState countState = state.copy(createBoardState());
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++) {
				// Dead stones are removed only in the copy, so their points count as empty and can
				// become territory.
				territory[i][j] = -1;
				if (dead[i][j])
					countState.setCellValue(i, j, -1);
			}
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				if (countState.isEmptyCell(i, j)) {
					ConnectedGroup cg = new ConnectedGroup(countState,
							new int[] { i, j });
					for (int p = 0; p < 2; p++)
						reaches[p] = connectedTo(cg, countState, p);
					// A point is territory only if its empty region reaches stones of exactly one
					// player.
					for (int p = 0; p < 2; p++)
						if (reaches[p] && !reaches[1 - p])
							territory[i][j] = p;
				}
		/**
		 * rozpoznat passovaciu kolotocu
		 */
		sumPassed = false;
		// Japanese scoring alone weights the disagreement counts by the current owner of each
		// point, +1 for black and -1 for white. The sign picks the player judged right. The pass
		// bonus applies only if the other player passed more often.
		if (japanese) {
			int sumDisagree = 0;
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++) {
					int owner = countState.isEmptyCell(i, j) ? territory[i][j]
							: countState.getCellValue(i, j);
					if (owner > -1)
						sumDisagree += disagree[i][j]
								* (owner == 0 ? 1 : -1);
				}
			int wasRight = sumDisagree == 0 ? -1
					: sumDisagree > 0 ? 0 : 1;
			sumPassed = wasRight > -1
					&& extraPass[1 - wasRight] > extraPass[wasRight];
		}

		// Positive favours player 0. For example, Japanese scoring with territory 30 to 25,
		// prisoners 4 to 2 and komi 6.5 gives 5+2-6.5 = 0.5, a black win.
		score = Kit.countValue(territory, 0)
				- Kit.countValue(territory, 1)
				+ (japanese ? captured(0) - captured(1) + extraPass(0)
						- extraPass(1)
						: countState.countValue(0)
						- countState.countValue(1) - handicap) - komi;
		controller.picture("paint", true);
		controller.picture(new ShowScore(this, false), true);
		if (isFinal) {
			state.turnOwner = -1;
			winner = score > 0D ? 0 : score < 0D ? 1 : -1;
		}
	}

	/**
	 * Opponent neighbours are checked before the placed stone's own group. That way a capturing
	 * move frees liberties first and is not removed as suicide.
	 */
	void putStone(BoardGameState bgs, int[] cell) {
		setCell(bgs, cell, bgs.turnOwner);
		int[] neighbour = new int[2];
		for (int i = -1; i < 2; i++)
			for (int j = -1; j < 2; j++)
				if (isConnected(cell[0], cell[1],
						neighbour[0] = cell[0] + i, neighbour[1] = cell[1] + j)
						&& bgs.getCellValue(neighbour) == 1 - bgs.turnOwner)
					checkFree(bgs, neighbour);
		checkFree(bgs, cell);
	}

	/**
	 * Removes the whole group when connectedTo finds no adjacent cell of value -1.
	 */
	void checkFree(BoardGameState bgs, int[] cell) {
		ConnectedGroup cg = new ConnectedGroup(bgs, cell);
		if (!connectedTo(cg, bgs, -1))
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					if (cg.connected[i][j])
						removeCell(bgs, new int[] { i, j });
	}

	/**
	 * Limits adjacency to shared rows or columns, so the 3x3 neighbour loops reach only the four
	 * orthogonal points.
	 */
	public boolean isConnected(int r0, int c0, int r1, int c1) {
		return existsCell(r0, c0)
		&& existsCell(r1, c1)
		&& super.isConnected(r0, c0, r1, c1)
		&& (r0 == r1 || c0 == c1);
	}

	public String getScoreHeadings() {
		return "captured stones territory passed komi handicap overall";
	}

	public boolean showHeading(String heading, boolean wp) {
		boolean ret;
		if (heading.equals("turn"))
			ret = true;
		else if (heading.equals("captured"))
			ret = japanese;
		else if (heading.equals("stones"))
			ret = showCount() && !japanese;
		else if (heading.equals("territory"))
			ret = showCount() && japanese;
		else if (heading.equals("komi"))
			ret = showCount() && komi > 0D;
		else if (heading.equals("handicap"))
			ret = showCount() && !japanese && handicap > 0;
		else if (heading.equals("passed"))
			ret = showCount() && sumPassed;
		else if (heading.equals("overall"))
			ret = showCount();
		else
			ret = false;
		return ret;
	}

	private boolean showCount() {
		return isOver() || deadPhase > 0;
	}

	public void getScoreValue(ScoreValue scoreValue, String heading,
			int player, boolean wp) {
		if (heading.equals("turn")) {
			scoreValue.value = player == 0 ? "black" : "white";
			scoreValue.translate = true;
			scoreValue.pointed = player == state.turnOwner;
		}
		if (heading.equals("captured"))
			scoreValue.value = captured(player) + "";
		if (heading.equals("stones"))
			scoreValue.value = state.countValue(player) + "";
		if (heading.equals("territory"))
			scoreValue.value = Kit.countValue(territory, player) + "";
		if (heading.equals("komi"))
			scoreValue.value = player == 0 ? "" : oneDec(komi);
		if (heading.equals("handicap"))
			scoreValue.value = ScoreValue.zeroEmpty(player == 0 ? 0 : handicap);
		if (heading.equals("passed"))
			scoreValue.value = ScoreValue.zeroEmpty(extraPass(player));
		// The leader gets "+" and the margin, the other side is blank, and a tie shows "=" to
		// both.
		if (heading.equals("overall")) {
			scoreValue.value = score == 0D ? "=" 
					: (score > 0D) == (player == 0) ? "+" + oneDec(Math.abs(score))
							: "";
			scoreValue.pointed = true;
		}
	}

	/**
	 * The pass bonus goes to the player who passed less often. For example, passes {1,3} give
	 * player 0 a bonus of 2 and player 1 a bonus of 0.
	 */
	private int extraPass(int player) {
		return sumPassed ? Math.max(extraPass[1 - player] - extraPass[player], 0)
				: 0;
	}

	/**
	 * Stones of the opponent that are marked dead are added as prisoners.
	 */
	private int captured(int player) {
		int ret = captured[player];
		if (dead != null) {
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					if (dead[i][j] && state.getCellValue(i, j) == 1 - player)
						ret++;
			return ret;
		} else
			return ret;
	}

	/**
	 * Rounds to tenths and drops a trailing ".0". For example, 6.5 gives "6.5", 7.0 gives "7", and
	 * anything under 0.05 gives "".
	 */
	private String oneDec(double d) {
		int i = (int) Math.round(d * 10D);
		return i == 0 ? "" : (i / 10) + (i % 10 == 0 ? "" : "." + (i % 10));
	}

	public String[] getFinalScores() {
		return new String[] { score > 0D ? oneDec(score) : "",
				score < 0D ? oneDec(-score) : "" };
	}

	/**
	 * Spreads from a stone through every orthogonal point that does not hold the opposite colour,
	 * then keeps only the stones. Same-colour stones separated by empty points therefore form one
	 * group.
	 */
	private class DeadGroup {
		boolean[][] connected;
		BoardGameState bgs;
		int[] cell;

		DeadGroup(BoardGameState bgs, int[] cell) {
			this.cell = cell;
			this.bgs = bgs;
			connected = new boolean[rows][cols];
			add(cell[0], cell[1]);
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					if (bgs.isEmptyCell(i, j))
						connected[i][j] = false;
		}

		/**
		 * Recursion stops at points already visited, points off the board, or points of the
		 * opposite colour.
		 */
		private void add(int i, int j) {
			if (existsCell(i, j) && !connected[i][j]
			                                     && bgs.getCellValue(i, j) != 1 - bgs.getCellValue(cell))
			{
				connected[i][j] = true;
				for (int p = i - 1; p <= i + 1; p++)
					for (int q = j - 1; q <= j + 1; q++)
						if (isConnected(i, j, p, q))
							add(p, q);
			}
		}
	}

	@Override
	public String getCommandNotation(String command) {
		return null;
	}
}
