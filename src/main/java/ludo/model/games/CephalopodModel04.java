/*
 * Rules for a two-player dice board game. A player picks an empty cell; dice on cells connected to
 * it in the same row or column and showing 1 to 5 pips may be captured, and a new die is placed
 * there. Its pips equal the sum captured, or 1 if nothing is captured. A cell value holds both
 * pips and owner as 2*(pips-1)+player, which diceValue decodes. performCells either resolves a
 * placement at once or keeps the turn open so the player toggles cells and confirms with ok.
 * resolve applies the capture, recounts each player's dice and ends the game when the board is
 * full.
 */
package ludo.model.games;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;

public class CephalopodModel04 extends BoardGameModel {

	/**
	 * Marks the dice picked for capture around cellSelected; resolve clears every mark.
	 */
	public boolean[][] toCapture;
	public int[] cellSelected;

	private int[] diceCount;

	public void init(Properties prop) {
		int sz= Kit.zb(prop, "size", 5);
		rows= Kit.zb(prop, "rows", sz);
		cols= Kit.zb(prop, "cols", sz);
		diceCount= new int[2];

		naming= new RowColCellNaming(this, "a", 1, true, true);
	}

	public void setInitialState() {
		super.setInitialState();
		cellSelected= null;
		toCapture= new boolean[rows][cols];
	}

	public boolean usesCoord() { return false; }
	public boolean isAnimated() { return false; }
	public boolean ownPointOfView() { return false; }
	public boolean offerDrawAllowed() { return false; }

	public boolean isConnected(int r0, int c0, int r1, int c1) {
		// Restricts connection to cells sharing a row or column.
		if (existsCell(r0, c0) && existsCell(r1, c1) && super.isConnected(r0, c0, r1, c1) && (r0 == r1 || c0 == c1)) return true;
		else return false;
	}

	public boolean isCommandVisible(String command) {
		if (controller.isLocalTurn() && command.equals("ok") && cellSelected != null) return true;
		else return false;
	}

	public String availableCommands() {
		return "ok";
	}

	public boolean isValidNoCells(String action) {
		// Confirming needs at least two marked dice whose pips add up to 6 or less.
		if (cellSelected != null && action.equals("ok") && sumCaptured() < 7 && countCapturable() > 1) return true;
		else return false;
	}

	public boolean isValidCells(int[ ][ ] cells) {
		if (cells.length != 1) return false;
		// Before a cell is chosen, only an empty cell is accepted; afterwards, clicks must hit
		// capturable neighbouring dice.
		if (cellSelected == null) return state.isEmptyCell(cells[0]);
		if (isConnected(cellSelected[0], cellSelected[1], cells[0][0], cells[0][1]) &&
			diceValue(cells[0][0], cells[0][1]) > 0 && diceValue(cells[0][0], cells[0][1]) < 6) return true;
		else return false;
	}

	private int sumCaptured() {
		int ret= 0;
		for (int row= 0; row < rows; row++) for (int col= 0; col < cols; col++)
			if (toCapture[row][col]) ret+= diceValue(row, col);
		return ret;
	}

	private int countCapturable() {
		int ret= 0;
		for (int row= 0; row < rows; row++) for (int col= 0; col < cols; col++)
			if (toCapture[row][col]) ret++;
		return ret;
	}

	private int diceValue(int row, int col) {
		// A value of 9 decodes to 1+9/2=5 pips; empty cells count 0.
		return state.isEmptyCell(row, col)? 0: 1+state.getCellValue(row, col)/2;
	}

	public int diceValue(int[] cell) {
		return diceValue(cell[0], cell[1]);
	}

	public void performNoCells(String command) {
		resolve();
		controller.picture("ok");
	}

	public void performCells(int[][] cells) {
		if (cellSelected == null && state.isEmptyCell(cells[0])) {
			cellSelected= cells[0];

			for (int i= 0; i < rows; i++)
				for (int j= 0; j < cols; j++)
					if (isConnected(i, j, cells[0][0], cells[0][1]) && diceValue(i, j) > 0 && diceValue(i, j) < 6)
						toCapture[i][j]= true;

			// Exactly two capturable dice with a sum of 6 or less leave no choice, so they are
			// captured at once.
			if (countCapturable() == 2 && sumCaptured() < 7) {
				resolve();
				return;
			}

			// no capture if fewer than 2 dice or the 2 smallest add up to more than 6;
			// if the smallest and the 3rd smallest add up to more than 6, capture the smallest ones directly
	
			LinkedList<Integer> values = new LinkedList<>();
			for (int row= 0; row < rows; row++) for (int col= 0; col < cols; col++)
				if (toCapture[row][col]) values.add(diceValue(row, col));
			Collections.sort(values);
	
			// values holds the capturable pip counts in ascending order; dontCapture guards the
			// later get(1) and get(2) reads.
			boolean dontCapture = countCapturable() < 2 || values.get(0) + values.get(1) > 6;
			// If the two smallest fit but the smallest and third smallest do not, only the two
			// smallest can be taken. For 2, 4, 5, the dice above 4 are unmarked and 2+4=6 is
			// captured.
			if (!dontCapture && countCapturable() > 2 && values.get(0) + values.get(2) > 6) {
				for (int i= 0; i < rows; i++)
					for (int j= 0; j < cols; j++)
						if (toCapture[i][j] && diceValue(i, j) > values.get(1)) toCapture[i][j]= false;
				resolve();
				return;
			}

			// Marks are cleared so the player builds the capture set by hand.
			for (int i= 0; i < rows; i++)
				for (int j= 0; j < cols; j++)
					toCapture[i][j]= false;
	
			if (dontCapture) {
				resolve();
				return;
			}

			cellSelected= cells[0];
			controller.continueTurn= true;
			controller.picture("opt");
		}
		else if (cellSelected != null) {
			// Each click toggles one die in or out of the capture set.
			toCapture[cells[0][0]][cells[0][1]]= !toCapture[cells[0][0]][cells[0][1]];
			controller.continueTurn= true;
		}
	}

	private void resolve() {
		// Without a capture the new die shows 1.
		int sum= Math.max(1, sumCaptured());

		for (int i= 0; i < rows; i++)
			for (int j= 0; j < cols; j++)
				if (toCapture[i][j]) {
					removeCell(state, new int[] {i, j});
					toCapture[i][j]= false;
				}

		// Capturing 2 and 3 for player 1 stores 5*2-2+1=9, which decodes back to 5 pips.
		setCell(state, cellSelected, sum*2-2+state.turnOwner);
		cellSelected= null;

		// check game over

		for (int j= 0; j < 2 ;j++) {
			diceCount[j]= 0;
			for (int i= 0; i < 6; i++)
				diceCount[j]+= state.countValue(2*i+j);
		}

		// The game ends only when every cell holds a die; the player with more dice wins.
		if (diceCount[0]+diceCount[1] == rows*cols) winner= Kit.maxValuePositions(diceCount)[0];
		else state.changeTurn();
	}

	public boolean showScoreTime() { return true; }
	public String getScoreHeadings() { return "overall"; }

	public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
		if (heading.equals("turn")) {
			sv.value= player == 0? "white": "black";
			sv.translate= true;
		}
		if (heading.equals("overall")) {
			// Dice count after the most recent resolve.
			sv.value= ""+diceCount[player];
			sv.pointed= winner != -3;
		}
	}

	public String[] getFinalScores() {
		return new String[] {""+diceCount[0], ""+diceCount[1]};
	}
}
