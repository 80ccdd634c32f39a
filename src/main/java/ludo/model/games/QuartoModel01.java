/*
 * Plays out turns in two steps on a 4 by 4 board with sixteen pieces numbered 0 to 15, each
 * carrying four yes/no traits as the bits of its number. A player first picks an unused piece with
 * a numeric command, which passes the turn. The opponent then places that piece on an empty cell,
 * and every line is scanned for four pieces that share a bit value. The placer wins on such a
 * line; otherwise they keep the turn to pick the next piece.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;

/**
 * Quarto Model.
 */

public class QuartoModel01 extends BoardGameModel {
	
	// Declarations
	String winSequence;
	boolean used[];
	public int chosen;

	// Model

	public void init (Properties prop) {
		cols = rows = 4;
		naming = new RowColCellNaming (this, "a", 1, true, true);
	}

	public void setInitialState() {
		super.setInitialState();
		// used marks each piece once it has been handed out; chosen is -1 while no piece is
		// waiting to be placed.
		used = new boolean[16];
		chosen = -1;
	}

	public boolean usesCoord() {
		return false;
	}

	// Rules

	public boolean ownPointOfView() {
		return false;
	}
	
	public boolean offerDrawAllowed() {
		return false;
	}
	
	public boolean isValidCells(int[][] cells) {
		// A placement needs exactly one empty cell and a piece already picked.
		if (cells.length==1 && chosen>-1 && state.isEmptyCell(cells[0])) return true;
		return false;
	}
	
	public void performCells(int[][] cells) {
		setCell (state, cells[0], chosen);
		winSequence = findSequence();
		// The placer wins on a completed line; otherwise -1 when the board is full and -3 while
		// play goes on.
		winner =
			winSequence!=null? state.turnOwner : 
			state.isFullBoard()? -1 : -3;
		if (winSequence!=null) markSequence(winSequence);
		chosen = -1;
		// The placer keeps the turn to pick the opponent's next piece.
		controller.continueTurn = true;
	}

	public boolean isValidNoCells(String action) {
		try {
			int x = Integer.parseInt(action);
			// Non-numeric input throws and is refused by the catch.
			if (chosen<0 && x>=0 && x<16 && !used[x])  {
				return true;
			}
		}
		catch (Exception e) {
			return false;
		}
		return false;
	}
	
	public void performNoCells(String number) {
		chosen = Kit.zb(number);
		used[chosen] = true;
		controller.picture(number);
		state.changeTurn();
	}

	public String getCommandNotation (String command) {
		return null;
	}

	public String getCellsNotation (int[] cells) {
		return null;
	}
	
	private String findSequence() {
		
		// Rows and columns
		for (int i=0; i<4; i++)
			for (int j=0; j<2; j++) {
				// j=0 walks from (i,0) along y; j=1 walks from (0,i) along x.
				String seq = findSequence(j==0? i : 0, j==0? 0 : i, j, 1-j);
				if (seq!=null) return seq;
			}

		// Diagonals
		for (int i=0; i<2; i++) {
			// Main diagonal from (0,0) and anti-diagonal from (0,3).
			String seq = findSequence(0, i==0? 0 : 3, 1, i==0? 1 : -1);
			if (seq!=null) return seq;
		}
		return null;
	}
	
	// Check if four pieces on a line are the same in some characteristic
	private String findSequence (int x0, int y0, int ix, int iy) {
		String seq = "";
		int values[] = new int[4];
		for (int i=0; i<4; i++) {
			seq += (i==0? "" : "-") + naming.getCellName(x0+ix*i, y0+iy*i);
			// Stops at the first empty cell, which reads as negative.
			if ((values[i]=state.getCellValue(x0+ix*i, y0+iy*i))<0) return null;
		}
		boolean bin[] = new boolean[4];
		// For each bit, records per piece whether it is clear; a line wins when all four agree.
		// Pieces 5, 7, 13 and 15 all have bit 0 set, so that line returns its cell names joined by
		// dashes.
		for (int i=0; i<4; i++) {
			for (int j=0; j<4; j++)
				bin[j] = (values[j] & (1 << i)) == 0;
			if (bin[0]==bin[1] && bin[0]==bin[2] && bin[0]==bin[3]) return seq;
		}
		return null;
	}
	
	// Score
	
	public boolean showScoreTime() {
		return true;
	}

	public void getScoreValue (ScoreValue sv, String heading, int player, boolean wp) {
		if (heading.equals("turn") && player==state.turnOwner) {
			sv.value = chosen<0? "choose" : "place";
			sv.translate = true;
		}
	}

	public boolean showHeading (String heading, boolean wp) {
		if (heading.equals("turn") && isOver()) return false;
		return true;
	}
	
}
