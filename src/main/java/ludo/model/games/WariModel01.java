/*
 * Plays a two-row, six-hole sowing game in which each player sows from their own row. Holes in the
 * opponent's row that end with 2 or 3 seeds are captured, and more than 24 of the 48 seeds wins.
 * WariState carries the capture counts alongside the board, and the repeat control snapshots
 * states so that a cycle without captures ends the game. performCells sows, captures and switches
 * the turn, then tests the ending conditions and sweeps any remaining seeds to their owners. A
 * player who is ahead can also end the game early with the cut command, which is passed between
 * both sides before it is fired.
 */
package ludo.model.games;

import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.CaptureHole;
import ludo.model.base.CellNaming;
import ludo.model.base.MoveCell;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

public class WariModel01 extends BoardGameModel implements CellNaming
{	public class WariState extends BoardGameState
	{	public int[] seedGot;
		
		WariState()
		{	super(WariModel01.this);
			for (int i=0; i<rows; i++)
				for (int j=0; j<cols; j++)
					setCellValue(i,j,4);
			seedGot = new int[2];
		}
		
		/**
		 * seedGot is copied element by element; without it, snapshots kept by the repeat control
		 * would lose the capture counts.
		 */
		public BoardGameState copy(BoardGameState dst) 
		{	super.copy(dst);
			WariState wdst = (WariState)dst;
			for (int i=0; i<2; i++) wdst.seedGot[i] = seedGot[i];
			return wdst;
		}
	}
	public WariState waristate;
	/**
	 * Index row*6+col maps holes to letters: row 0 reads F to A and row 1 reads f to a, so "f" is
	 * row 1, col 0.
	 */
	private static String holeNames = "FEDCBAfedcba";
	/**
	 * Set when the local player asks to cut during the opponent's turn; the cut is then fired at
	 * the end of the next move.
	 */
	private boolean wantCut = false;
	
	public boolean acceptASync()
	{	return true;
	}
	
	public int[] getCell(String name)
	{	int x = -1;
		if (name.length()==1 && (x=holeNames.indexOf(name))>=0) return new int[]{x/6,x%6};
		return null;
	}
	
	public String getCellName(int row, int col)
	{	return ""+holeNames.charAt(row*6+col);
	}
	
	public String getCellName(int[] cell)
	{	return getCellName(cell[0],cell[1]);
	}
	
	public String heading(boolean isCol, int index)
	{	return isCol? ""+holeNames.charAt(index): "";
	}
	
	public void init(Properties prop)
	{	rows = 2;
		cols = 6;
		naming = this;
		repeatControl = new StateRepeatControl(1,0);
	}
	
	public void setInitialState()
	{	notation = "";
		winner = -3;
		state = waristate = new WariState();
		repeatControl.reset(state.copy(new WariState()));
	}

	boolean emptyRow(int row)
	{	for(int i=0; i<6; i++) if (state.getCellValue(row,i)>0) return false;
		return true;
	}
	
	public void checkFromLocal(String command)
	{	if (command.equals("cut") && !controller.isLocalTurn())
		{	wantCut = true;
			controller.sendTo(controller.localPlayer(),1-controller.localPlayer(),false,"cut");
		}
		else
			controller.fireFromGame(command,false,true);
	}
	
	public boolean isCommandVisible(String command)
	{	if (!controller.isWatching() && validate(command)==1)return true;
		return false;
	}

	public void checkFromRemote(int player, String command)
	{	if (controller.isLocalTurn()) controller.fireFromGame(command,false,false);		
	}
	
	public boolean isValidCells(int[][] cells)
	{	if (controller.isLocalTurn() && cells.length==1 && existsCell(cells[0]) &&
			cells[0][0]==state.turnOwner &&
			state.getCellValue(cells[0])>0 &&
			(!emptyRow(1-state.turnOwner) || state.getCellValue(cells[0])>5-cells[0][1]))
			return true;
		return false;
	}
	
	public void performCells(int[][] cells)
	{	int src[] = {cells[0][0],cells[0][1]};
		int dst[] = {cells[0][0],cells[0][1]};
		// The source hole is skipped, so with 12 or more seeds a full lap drops nothing back into
		// it; dst ends on the last hole sown.
		while (state.getCellValue(src)>0)
		{	dst[0] = dst[1]==5? 1-dst[0]: dst[0];
			dst[1] = (dst[1]+1)%6;
			if (!isSameCell(dst,src))
			{	state.addCellValue(dst,1);
				state.addCellValue(src,-1);
				controller.picture(new MoveCell(getCellName(src),getCellName(dst)));
			}
		}
		boolean captureDone = false;
		int seeds;
		// Capture walks backward from the last hole while it holds 2 or 3 seeds, stopping after
		// col 0. It is skipped when allCapture says it would empty the whole opponent row.
		if (dst[0]==1-state.turnOwner && !allCapture(dst[1]))
			while (dst[1]>=0 && ((seeds=state.getCellValue(dst))==2 || seeds==3))
			{	captureHole(dst,state.turnOwner);
				dst[1] --;
				captureDone = true;
			}
		state.changeTurn();
		// check if the player to move can sow into the opponent's row
		boolean possiblePass = false;
		// After changeTurn, hole i of the new mover reaches the other row when it holds more than
		// 5-i seeds.
		for (int i=0;i<6;i++) possiblePass = possiblePass || state.getCellValue(state.turnOwner,i)>5-i;
		// A capture breaks any cycle, so earlier snapshots are discarded.
		if (captureDone) repeatControl.reset(null);
		// check if we have reached again a state with no capture since
		boolean mustFinish = 
			!possiblePass &&
			repeatControl.putState(waristate.copy(new WariState()));
		// check if the player who just moved has no seeds left and cannot be fed
		if (emptyRow(1-state.turnOwner) && !possiblePass) mustFinish = true;
		// check if we have a dead heat
		if (waristate.seedGot[0]+waristate.seedGot[1]==46)
		{	boolean mayBeOneAndOne = true;
			for (int i=0; i<6; i++) if (mayBeOneAndOne) 
				mayBeOneAndOne = waristate.getCellValue(0,i)==waristate.getCellValue(1,i);
			mustFinish = mustFinish || mayBeOneAndOne;
		}
		// finish the game: each player takes the seeds left on own side
		if (mustFinish) for (int i=0;i<2;i++) for (int j=0; j<6; j++) captureHole(new int[]{i,j},i);
		// check if somebody reach minimum to win
		if (winner==-3 && waristate.seedGot[0]+waristate.seedGot[1]==48)
			winner = waristate.seedGot[0]>24? 0: waristate.seedGot[1]>24? 1: -1;
		// make mutual captured if agreed
		if (winner==-3 && wantCut)
		{	controller.fireFromGame("cut",false,false);
		}
	}
	
	public boolean isValidNoCells(String command)
	{	if (command.equals("cut") && winner==-3 && (waristate.seedGot[0]>24 || waristate.seedGot[1]>24))return true;
		return false;
	}
	
	public void performNoCells(String command)
	{	winner = waristate.seedGot[0]>24? 0: 1;
	}
	
	void captureHole(int[] hole, int who)
	{	while (state.getCellValue(hole)>0)
		{	state.addCellValue(hole,-1);
			waristate.seedGot[who] ++;
			controller.picture(new CaptureHole(getCellName(hole),who));
		}
	}
	
	/**
	 * Returns true when every hole after ref in the opponent's row is empty and every hole up to
	 * ref holds 0, 2 or 3 seeds, so a capture ending at ref would take the whole row.
	 */
	boolean allCapture(int ref)
	{	int seeds;
		for (int i=5; i>=0; i--)
		{	seeds = state.getCellValue(1-state.turnOwner,i);
			if ((i>ref? seeds>0: seeds>3 || seeds == 1)) return false;
		}
		return true;
	}
	
	public double surelyWinner(int player)
	{	return enoughDifference(player,25,waristate.seedGot);
	}
	
	public String getScoreHeadings()
	{	return "captured";
	}

	public boolean showHeading(String heading, boolean wp)
	{	if (heading.equals("turn") && isOver()) return false;
		return true;
	}
	
	public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp)
	{	if (heading.equals("captured"))
		{	sv.value = ScoreValue.zeroEmpty(waristate.seedGot[player]);
			// Marks the player who already holds a majority.
			sv.pointed = waristate.seedGot[player]>24;
		}
	}
	
	public String[] getFinalScores()
	{	return new String[]{""+waristate.seedGot[0], ""+waristate.seedGot[1]};
	}
}
