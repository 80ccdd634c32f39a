/*
 * Plays a connection game on a hexagon cut out of a square grid: stones are placed one at a time
 * until a connected group touches the sides its goal requires. Until someone passes, every stone
 * gets value 0 and edge cells are closed. The game allows a single pass, after which the stones
 * split into two values with different goals. performCells places the stone and records which of
 * the six sides the new stone's group touches. It then tests both goals and either sets the winner
 * or hands over the turn.
 */
package ludo.model.games;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import ludo.model.base.BoardGameModel;
import ludo.model.base.ConnectedGroup;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowTalk;

public class UnlurModel05 extends BoardGameModel
{	public int size;
	private int passedPlayer;
	private boolean ownerAim;
	
	public void init(Properties prop)
	{	size = Kit.zb(prop,"size", 6 );
		// With the default size 6 the grid is 11 by 11, and existsCell keeps only the hexagon
		// inside it.
		rows = cols = 2*size-1;
		naming = new RowColCellNaming(this,"A",1,true,true);
	}

	public void setInitialState()
	{	super.setInitialState();
		passedPlayer = -1;
	}

	public boolean ownPointOfView()
	{	return false;
	}
	
	public boolean isAnimated()
	{	return false;
	}

	public boolean offerDrawAllowed()
	{	return false;
	}
	
	/**
	 * Before the pass, any edge cell is refused, so only interior cells can be played; after it,
	 * any empty existing cell is valid.
	 */
	public boolean isValidCells(int[][] cells)
	{	if (cells.length==1 && existsCell(cells[0]) && state.isEmptyCell(cells[0]))
			if (passedPlayer<0) 
			{	for (int i=0; i<6; i++) if (isSide(cells[0][0],cells[0][1],i)) return false;
				return true;
			} else
				return true;
		return false;
	}
	
	/**
	 * Cells with |row-col| >= size are square corners outside the hexagon; for size 6, cell (0,5)
	 * exists and (0,6) does not.
	 */
	public boolean existsCell(int row, int col)
	{	if (super.existsCell(row,col) && Math.abs(row-col)<size) return true;
		return false;
	}
	
	public void performCells(int[][] cells)
	{	setCell(state,cells[0],passedPlayer<0? 0: (state.turnOwner+passedPlayer)%2);
		ConnectedGroup conGroup = new ConnectedGroup(state,cells[0]);
		List<List<int[]>> conSides = new ArrayList<List<int[]>>();
		// One list per side gathers the group's cells lying on that side; a corner cell lands in
		// two lists.
		for(int side=0;side<6;side++) conSides.add(new Vector());
		for (int i=0; i<rows; i++)
			 for (int j=0; j<cols; j++)
			 	 if (conGroup.connected[i][j])
			 	 	for (int side=0;side<6;side++) 
						if (isSide(i,j,side)) conSides.get(side).add(new int[]{i,j});

		// The player placing value 0 aims at three alternate sides, and the player placing value 1
		// at two opposite sides.
		int aim =passedPlayer>=0 && (state.turnOwner+passedPlayer)%2!=0? 2: 3;
		ownerAim = false;
		List<List<int[]>> conn = null;
		// Pass p=0 tests the mover's own goal and p=1 the other goal; the first goal met fixes
		// conn, so a move completing the opponent's shape hands them the win.
		for (int p=0; p<2; p++)
			if (aim==3 == (p==0))
			{	// three alternate sides connected
				for (int i=0; i<2; i++) 
					if (conn==null && 
						!conSides.get(i).isEmpty() && !conSides.get(i+2).isEmpty() && !conSides.get(i+4).isEmpty())
					{	conn = new ArrayList<List<int[]>>();
						for (int j=i; j<6; j+=2) conn.add(conSides.get(j));
						ownerAim = p==0;
					}
			}
			else
			{	// two opposite sides connected
				for (int i=0; i<3; i++) 
					if (conn==null && !conSides.get(i).isEmpty() && !conSides.get(i+3).isEmpty())
					{	conn = new ArrayList<List<int[]>>();
						for (int j=i; j<6; j+=3) conn.add(conSides.get(j));
						ownerAim = p==0;
					}
			}

		if (conn!=null && !conn.isEmpty())
		{	conGroup.reduce(conn);
			conGroup.mark();
			winner = ownerAim? state.turnOwner: 1-state.turnOwner;
		}
		if (winner==-3) state.changeTurn();
	}
	
	/**
	 * Drops the diagonal pair whose row and column differ in opposite directions, such as (1,0)
	 * and (0,1).
	 */
	public boolean isConnected(int row0, int col0, int row1, int col1)
	{	if (super.isConnected(row0,col0,row1,col1) && (row0-row1)*(col0-col1)!=-1) return true;
		return false;
	}

	/**
	 * Sides i and i+3 are opposite, and 0,2,4 or 1,3,5 are alternate; sides 1 and 4 are the
	 * slanted edges where |row-col| equals size-1.
	 */
	public boolean isSide(int row, int col, int side)
	{	return side==0? row==0: 
			side==1? col-row==size-1: 
			side==2? col==cols-1: 
			side==3? row==rows-1: 
			side==4? row-col==size-1: 
			side==5? col==0: 
			false;
	}
	
	/**
	 * Only one pass per game is accepted, by whichever player passes first.
	 */
	public boolean isValidNoCells(String action)
	{	if (action.equals("pass") && passedPlayer<0) return true;
		return false;
	}
	
	public void performNoCells(String action)
	{	passedPlayer = state.turnOwner;
		controller.picture(new ShowTalk(passedPlayer,action,true,true));
		state.changeTurn();
	}

	public String availableCommands()
	{	return "pass";
	}

	public boolean showScoreTime()
	{	return true;
	}
	
	public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp)
	{	if (heading.equals("turn"))
		{	sv.value = passedPlayer>=0 && passedPlayer!=player? "white": "black";
			sv.translate = true;
		}
	}
	
	public boolean isAllRightWin()
	{	if (isOver() && ownerAim) return true;
		return false;
	}
}
