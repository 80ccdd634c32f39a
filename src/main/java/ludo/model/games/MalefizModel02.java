/*
 * Runs a Malefiz race game. init builds a 15×17 grid of steps, a key-to-step table and an
 * adjacency table. setInitialState puts five counters per colour at home and eleven barricades on
 * the board, and begin rolls off for the first turn. newTurn rolls the die and fills moves with
 * every path of exactly that length for the turn owner's counters. validate and searchValidMove
 * match typed step keys against that list, and perform applies one move: it captures a counter,
 * lifts a barricade for placement or passes the turn. getBlind scores the same list to choose a
 * move automatically.
 */
package ludo.model.games;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import ludo.model.base.Counter;
import ludo.model.base.GameModel;
import ludo.model.base.Kit;
import ludo.model.base.MoveCounters;
import ludo.model.base.ShowObject;
import ludo.model.base.Step;

public class MalefizModel02 extends GameModel {
	/**
	 * -3 while the game runs; set to the turn owner when a counter reaches the goal.
	 */
	int winner;
	public Counter[][] counters;
	public Counter[] barricades;
	int turnOwner, playerCount, counterCount;
	boolean byTeams;
	Vector<Move> moves;
	public int[] diceValues;
	public Step[][] grid;
	private Hashtable<String, Step> steps;
	private Hashtable<String, Step[]> neighbours;
	/**
	 * Barricade lifted by the last landing; while it is set, moves holds only its placements.
	 */
	Counter movingBarricade;
	/**
	 * Die value already drawn for the next roll; 0 means none is drawn yet, so getDice draws twice
	 * on first use.
	 */
	private int nextRoll;

	public void init(Properties prop) {
		counterCount = 5;
		playerCount = Kit.zb(prop, "players", 4);
		byTeams = playerCount == 4 && prop.getProperty("teams", "no").equals("yes");
		barricades = new Counter[11];
		counters = new Counter[4][counterCount];
		for (int i = 0; i < 4; i++) for (int j = 0; j < counterCount; j++)
			counters[i][j] = new Counter(i, j);
		for (int i = 0; i < 11; i++) barricades[i] = new Counter(4, i);
		diceValues = new int[4];
		hideDices();
		int numStep = 0;
		grid = new Step[15][17];
		steps = new Hashtable<String, Step>();
		// Row 0 holds each colour's entry slot home{c}0, with c = j / 4, so columns 2, 6, 10 and
		// 14 give colours 0 to 3; row 14 holds the goal, and other steps get consecutive numbers.
		// Slots home{c}1 to home{c}4 are only in steps and never in grid, so they get no
		// neighbours and no path starts from them.
		for (int i = 0; i < 15; i++) for (int j = 0; j < 17; j++) if (stepYes(i, j)) {
			grid[i][j] = new Step(i == 0 ? "home" + j / 4 + "0" : i == 14 ? "goal" : numStep + "");
			steps.put(grid[i][j].key, grid[i][j]);
			if (i == 0) for (int h = 1; h < counterCount; h++) {
				Step p = new Step("home" + j / 4 + h);
				steps.put(p.key, p);
			}
			if (i > 0) numStep++;
		}
		neighbours = new Hashtable<String, Step[]>();
		// Each pair of orthogonally adjacent cells is linked both ways; pairs with an empty cell
		// are skipped in addNeighbours.
		for (int i = 0; i < 15; i++) for (int j = 0; j < 17; j++) {
			if (j < 16) addNeighbours(new Step[] { grid[i][j], grid[i][j + 1] });
			if (i < 14) addNeighbours(new Step[] { grid[i][j], grid[i + 1][j] });
		}
	}

	private void addNeighbours(Step[] pair) {
		if (pair[0] != null && pair[1] != null) for (int i = 0; i < 2; i++)
			neighbours.put(pair[i].key, nextStep(neighbours.get(pair[i].key), pair[1 - i]));
	}

	/**
	 * Copies previous into an array one longer and appends next, so a null previous gives a
	 * one-element array and the caller's array is left unchanged.
	 */
	private Step[] nextStep(Step[] previous, Step next) {
		Step[] ret = new Step[previous == null ? 1 : previous.length + 1];
		for (int i = 0; i < ret.length - 1; i++)
			ret[i] = previous[i];
		ret[ret.length - 1] = next;
		return ret;
	}

	// Board layout: tells which grid cells hold a step
	private boolean stepYes(int i, int j) {
		// Rows 1, 3, 11 and 13 are full width, rows 0 and 4 use columns 2, 6, 10 and 14, and the
		// rows between narrow toward the single goal cell at row 14, column 8.
		return i != 0 && i != 4 ? i != 1 && i != 3 && i != 11 && i != 13 ? i == 2 ? j % 4 == 0 : i == 5 ? j > 1 && j < 15 : i == 6 ? j % 8 == 4
				: i == 7 ? j > 3 && j < 13 : i == 8 ? j == 6 || j == 10 : i == 9 ? j > 5 && j < 11 : i == 10 || i == 14 ? j == 8 : i == 12 ? j % 16 == 0
						: false : true : j % 4 == 2;
	}

	public boolean initBarricade(int i, int j) {
		// Selects 5 cells in row 3, columns 6 and 10 of row 7, and column 8 of rows 9, 10, 11 and
		// 13, which is exactly the 11 barricades placed by setInitialState.
		if (i == 3 && j % 4 == 0 || i == 7 && (j == 6 || j == 10) || j == 8 && i < 14 && i > 8 && i != 12) return true;
		return false;
	}

	public int getTeamCount() {
		return getPlayerCount() == 4 && !byTeams ? 4 : 2;
	}

	public boolean playsBlind() {
		return true;
	}

	public boolean usesCoord() {
		return false;
	}

	private Move iMove(int i) {
		return moves.elementAt(i);
	}

	public double surelyWinner(int team) {
		double[] near = new double[] { 0.0, 0.0 };
		for (Counter[] row: counters)
			for (Counter c: row)
				near[getTeam(c.color)] += closeToEnd(c.step);
		// Each team's sum is smoothed by 10, so with no counters past row 5 the result is 10 / 20
		// = 0.5; sums of 6 and 2 give 16 / 28, about 0.57.
		return (near[team] + 10.0) / (near[team] + near[1 - team] + 20.0);
	}

	private double closeToEnd(Step x) {
		for (int f = 6; f < grid.length; f++)
			for (int c = 0; c < grid[0].length; c++)
				if (grid[f][c] == x) return f - 5 + (f == 13 ? Math.min(c, 16 - c) : 0);
		return 0.0;
	}

	public String getBlind(boolean isTimeOut) {
		if (moves.size() == 0) return null;
		if (isTimeOut || moves.size() == 1) return iMove(freeRndInt(moves.size())).key;
		double bestValue = 0, moveValue;
		Move bestMove = null, thisMove;
		for (int i = 0; i < moves.size(); i++) {
			thisMove = iMove(i);
			moveValue = howGoodMove(thisMove);
			if (bestMove == null || moveValue > bestValue) {
				bestValue = moveValue;
				bestMove = thisMove;
			}
		}
		return bestMove.key;
	}

	double howGoodMove(Move move) {
		Step src = move.path[0], dst = move.path[move.path.length - 1];
		Counter cpt = dst.isEmpty() ? null : dst.getCounter(0);
		int nearSrc = near(src), nearDst = near(dst);
		// A random fraction breaks ties, and barricade placements get nothing else. Counter moves
		// add half the gain in near. When the move lands on a piece, they also add sqrt(nearDst)
		// times 0.1 for a barricade, -1 for a same-team counter or 0.3 for an opponent. Moving
		// from near 10 to near 14 onto an opponent gives 2 + 3.74 × 0.3, about 3.12, plus the
		// fraction.
		return freeRandom.nextDouble() + (move.counter.color == 4 ? 0 : 0.5 * (nearDst - nearSrc)
				+ (cpt == null ? 0 : Math.sqrt(nearDst)
				* (cpt.color == 4 ? 0.1 : cpt.color % getTeamCount() == src.getCounter(0).color % getTeamCount() ? -1
						: 0.3)));
	}

	public void setInitialState() {
		winner = -3;
		for (int i = 0; i < 4; i++) for (int j = 0; j < counterCount; j++)
			moveCounter(counters[i][j], getStep("home" + i + "" + j));
		int numBarr = 0;
		for (int i = 3; i < 14; i++) for (int j = 0; j < 17; j++) if (initBarricade(i, j)) {
			moveCounter(barricades[numBarr], grid[i][j]);
			numBarr++;
		}
		movingBarricade = null;
	}

	int getDice(int player, boolean beginning) {
		int me;
		if (nextRoll == 0) nextRoll = 1 + controlledRndInt(6);
		int v = nextRoll;
		nextRoll = 1 + controlledRndInt(6);
		diceValues[player] = v;
		// With two players, dice 2 and 3 mirror dice 0 and 1.
		if (playerCount == 2) diceValues[player + 2] = v;
		if (!beginning) {
			me = controller.localPlayer();
			// crolls counts the turns from turnOwner to the local player. When someone else rolls,
			// the local die shows 0, or shows the negated upcoming roll when the local player is
			// next (crolls of 1 or less). For example, four players with turnOwner 1 and local
			// player 2 give crolls 1 and a preview.
			int crolls = (me + playerCount - turnOwner) % playerCount;
			if (player != me && me > -1) {
				diceValues[me] = crolls > 1 ? 0 : -nextRoll;
				if (playerCount == 2) diceValues[me + 2] = diceValues[me];
			}
		}
		controller.picture("dices");
		return v;
	}

	public void begin() {
		int maxValue = 0, maxPlayer = 0, v;
		boolean isDraw = true;
		boolean[] tied = null;
		// Rolls until a single highest value stands; after a draw only players whose die equals
		// the maximum roll again. If a draw was flagged at a value that a later roll beat, tied
		// holds only the higher roller, who then wins the next round alone.
		while (isDraw) {
			isDraw = false;
			maxValue = -1;
			maxPlayer = -1;
			for (int i = 0; i < playerCount; i++)
				if (tied == null || tied[i]) {
					v = getDice(i, true);
					if (v == maxValue) isDraw = true;
					if (v > maxValue) {
						maxValue = v;
						maxPlayer = i;
					}
				}
			if (isDraw) {
				tied = new boolean[playerCount];
				for (int k = 0; k < playerCount; k++)
					tied[k] = diceValues[k] == maxValue;
			}
			controller.pause(3);
			hideDices();
		}
		turnOwner = maxPlayer;
		newTurn();
	}

	void hideDices() {
		for (int i = 0; i < 4; i++)
			diceValues[i] = Math.min(0, diceValues[i]);
		if (controller != null) {
			controller.picture("dices");
			controller.pause(0);
		}
	}

	void moveCounter(Counter counter, Step step) {
		moveCounter(counter, new Step[] { step });
	}

	void moveCounter(Counter counter, Step[] path) {
		Step dst;
		// Only paths of more than one step are animated; a single step just relocates the counter.
		if (path.length > 1) controller.picture(new MoveCounters(new Counter[] { counter }, new Step[][] { path }));
		if (counter.step != null) counter.step.removeCounter(counter);
		dst = path[path.length - 1];
		counter.step = dst;
		dst.addCounter(counter);
		controller.setLast(counter.key);
		controller.picture(new ShowObject(counter.key));
	}

	Step freeHome(int color) {
		int group = freeRndInt(2);
		for (int i = 0; i < counterCount; i++) {
			Step p;
			// Slot 0 is tried first, then slots 1 and 2, then 3 and 4, each pair in an order set
			// by the random group: group 0 tries 0, 2, 1, 4, 3 and group 1 tries 0, 1, 2, 3, 4.
			// Returns null when all five slots are taken.
			if ((p = getStep("home" + color + (i == 0 ? 0 : (i < 3 ? 1 : 3) + (i % 2 + group) % 2))).isEmpty()) return p;
		}
		return null;
	}

	private Step goal() {
		return grid[14][8];
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public int turnOwner() {
		return turnOwner;
	}

	Counter getCounter(String key) {
		int owner, index;
		try {
			// Keys are two letters: an owner of 'a' to 'd' selects a colour's counters and any
			// later letter the barricades, and the second letter gives the index. Short or
			// out-of-range keys give null.
			owner = key.charAt(0) - 'a';
			index = key.charAt(1) - 'a';
			return (owner < 4 ? counters[owner] : barricades)[index];
		} catch (Exception e) {
			return null;
		}
	}

	public int validate(String command) {
		Vector<Move> vmov;
		if ((vmov = searchValidMove(command)) == null) return -1;
		// -1 when nothing matches, 0 when several candidates remain, and 1 when exactly one move
		// is identified.
		return vmov.size() == 0 ? 0 : 1;
	}

	Step getStep(String s) {
		return steps.get(s);
	}

	Vector<Move> searchValidMove(String command) {
		String[] tokens = Kit.split(command, "-");
		Vector<Move> ret = new Vector<Move>();
		Step[] steps = new Step[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			steps[i] = getStep(tokens[i]);
			if (steps[i] == null) return null;
		}
		Move mi;
		boolean fitdst = false, fitsrc = false;
		// An exact two-key match wins at once. Source matches outrank destination matches: the
		// first source match drops the destination matches collected so far. Destination matches
		// are only collected before any source match, and a second one returns null. More than one
		// survivor empties the list to signal ambiguity.
		for (int i = 0; i < moves.size(); i++) {
			int how = (mi = iMove(i)).fit(steps);
			if (how == 2) {
				ret.removeAllElements();
				ret.addElement(mi);
				return ret;
			}
			if (how == 0) {
				if (fitdst) {
					ret.removeAllElements();
					fitdst = false;
				}
				fitsrc = true;
				ret.addElement(mi);
			}
			if (how == 1) if (!fitsrc) {
				if (fitdst) return null;
				fitdst = true;
				ret.addElement(mi);
			}
		}
		if (ret.size() == 0) return null;
		if (ret.size() > 1) ret.removeAllElements();
		return ret;
	}

	public void checkFromLocal(String command) {
		Vector<Move> v = searchValidMove(command);
		// Only an unambiguous match is fired, using the move's full source-destination key.
		if (v.size() == 1) controller.fireFromGame(v.elementAt(0).key, false, false);
	}

	public void perform(String command) {
		Move move = null, m;
		int i;
		Counter ctr, cpt;
		Step dst = null;
		for (i = 0; i < moves.size(); i++)
			if ((m = iMove(i)).key.equals(command)) move = m;
		if (move == null) return;
		dst = null;
		cpt = null;
		ctr = move.counter == null ? movingBarricade : move.counter;
		dst = move.path[move.path.length - 1];
		// Checked before moving, since afterwards ctr sits on the destination.
		boolean isHome = ctr.step.key.startsWith("home");
		movingBarricade = null;
		// The occupant is read before moveCounter adds ctr to dst, so getCounter(0) is the piece
		// being hit.
		cpt = dst.counterAmount() == 0 ? null : dst.getCounter(0);
		moveCounter(ctr, move.path);
		// A hit barricade leaves the board and becomes movingBarricade, and continueTurn keeps the
		// same player to place it.
		if (cpt != null && cpt.color == 4) {
			dst.removeCounter(cpt);
			movingBarricade = cpt;
			controller.continueTurn = true;
			cpt = null;
		}
		if (cpt != null) {
			Step cptDst = freeHome(cpt.color);
			moveCounter(cpt, new Step[] { cpt.step, cptDst });
		}
		// After the slot-0 counter leaves, the remaining home counters shift down. The highest
		// occupied of slots 4 and 3, then of 2 and 1, tried in random order, sets from. Counters
		// then move two slots down, starting at the low end: from 4 moves home2 to home0 and then
		// home4 to home2, while from 3 moves home1 to home0 and then home3 to home1.
		if (isHome) {
			int from = -1, group = freeRndInt(2);
			for (i = 0; i < 2; i++)
				for (int j = 0; j < 2; j++)
					if (from == -1 && !getStep("home" + ctr.color + (4 - i * 2 - (group + j) % 2)).isEmpty()) {
						from = 4 - i * 2 - (group + j) % 2;
					}
			if (from > -1) for (i = 1 + (from + 1) % 2; i <= from; i += 2) {
				Step p = getStep("home" + ctr.color + i);
				moveCounter(p.getCounter(0), new Step[] { p, getStep("home" + ctr.color + Math.max(0, i - 2)) });
			}
		}
		// Reaching the goal ends the game without passing the turn.
		if (dst == goal()) {
			winner = turnOwner;
			return;
		}
		if (movingBarricade != null) {
			hideDices();
			moves = new Vector<Move>();
			Step st;
			// Placement targets are the empty cells of rows 2 to 13, so never the home row, row 1
			// or the goal; the landing step is excluded because ctr now occupies it.
			for (i = 2; i < 14; i++)
				for (int j = 0; j < 17; j++)
					if ((st = grid[i][j]) != null && st.counterAmount() == 0)
						moves.addElement(new Move(movingBarricade, new Step[] {
								movingBarricade.step, st }));
			return;
		}
		turnOwner = rightPlayer(turnOwner);
		newTurn();
	}

	int near(Step step) {
		for (int i = 0; i < grid.length; i++)
			for (int j = 0; j < grid[0].length; j++)
				if (grid[i][j] == step) return i * 2
						+ (i < 11 ? 0 : i == 11 ? Math.abs(8 - j) : i == 12 ? 8 : i == 13 ? 16 - Math.abs(8 - j) : 25);
		return 0;
	}

	void newTurn() {
		int advance, p;
		while (true) {
			hideDices();
			advance = getDice(turnOwner, false);
			moves = new Vector<Move>();
			for (int i = 0; i < 4; i++)
				if (i % playerCount == turnOwner % playerCount) for (int j = 0; j < counterCount; j++) {
					Vector<Step[]> vPaths = new Vector<Step[]>();
					getPaths(vPaths, new Step[] { counters[i][j].step }, i, advance);
					for (p = 0; p < vPaths.size(); p++)
						moves.addElement(new Move(counters[i][j], vPaths.elementAt(p)));
				}
			// With no legal path, the turn passes after a pause and the next player rolls.
			if (moves.size() > 0) return;
			controller.pause(2);
			turnOwner = rightPlayer(turnOwner);
		}
	}

	private void getPaths(Vector<Step[]> v, Step[] path, int color, int advance) {
		// Searches depth first: each call extends the path by one neighbour and recurses with
		// advance - 1, recording the path at advance 1, so a roll of 3 gives four-step paths. A
		// path may not step straight back or enter a home slot. Intermediate steps must be free of
		// barricades, and the final step may hold anything except a counter of this colour.
		Step[] neig = neighbours.get(path[path.length - 1].key);
		if (neig != null) {
			for (int i = 0; i < neig.length; i++)
				if ((path.length < 2 || path[path.length - 2] != neig[i])
						&& !neig[i].key.startsWith("home") && (advance == 1 || neig[i].counterAmount() == 0
								|| neig[i].getCounter(0).color < 4) && (advance > 1 || neig[i].counterAmount() == 0
								|| neig[i].getCounter(0).color != color)) {
					Step[] newPath = nextStep(path, neig[i]);
					if (advance == 1) v.addElement(newPath);
					else getPaths(v, newPath, color, advance - 1);
				}
		}
	}

	public int[] getResults() {
		int[] ret;
		if (!byTeams) return onlyWinner(winner);
		ret = new int[playerCount];
		for (int i = 0; i < ret.length; i++)
			ret[i] = winner % 2 == i % 2 ? 1 : 0;
		return ret;
	}

	public boolean isOver() {
		if (winner != -3) return true;
		return false;
	}

	class Move {
		Counter counter;
		Step[] path;
		String key;

		Move(Counter c, Step[] p) {
			counter = c;
			path = p;
			// Different paths with the same endpoints share a key, and perform applies the last
			// such move.
			key = counter.step.key + "-" + path[path.length - 1].key;
		}

		// 2: exact match, 0: matches the source, 1: matches the destination, -1: no match
		int fit(Step[] steps) {
			if (steps.length == 2)
				return steps[0] == path[0] && steps[1] == path[path.length - 1] ? 2 : -1;
			// While a barricade is being placed, a single key is read as its destination.
			if (movingBarricade != null) return steps[0] == path[1] ? 2 : -1;
			if (steps[0] == path[0]) return 0;
			if (steps[0] == path[path.length - 1]) return 1;
			return -1;
		}
	}
}
