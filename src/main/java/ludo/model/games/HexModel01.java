/*
 * Hex on a size by size board: each stone joins its ConnectedGroup, and the mover wins when that
 * group reaches both of its target edges. The first stone may be answered by a pass, after which
 * each player places the other's color. Adjacency keeps the grid neighbours minus the diagonal
 * pair whose row and column differences share a sign.
 */
package ludo.model.games;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.ConnectedGroup;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowTalk;

public class HexModel01 extends BoardGameModel {
	
	/** lado del tablero, medido en numero de celdas de un lado */
	public int size;
	/** true cuando se ha pasado tras la primera jugada; desde entonces
	 * cada jugador coloca el color del otro. */
	private boolean isPassed; 
	
	/*opciones*/
	
	@Override
	public void init(Properties prop) {
		int boardSize = Kit.zb(prop, "size", 11);
		rows = cols = size = boardSize;
		naming = new RowColCellNaming(this, "A", 1, true, true);
	}
	
	/*estado*/

	@Override
	public void setInitialState() {
		super.setInitialState();
		isPassed = false;
	}

    @Override
	public boolean ownPointOfView() { return false; }
	
    @Override
	public boolean isAnimated() { return false; }

    @Override
	public boolean offerDrawAllowed() { return false; }

    @Override
	public boolean isValidCells(int[][] cells) {
		if (cells.length==1&&
				existsCell(cells[0])&&state.isEmptyCell(cells[0])) return true;
		else return false;
	}

    @Override
	public void performCells(int[][] cells) {
		setCell(state, cells[0], isPassed ? 1-state.turnOwner : state.turnOwner);
		ConnectedGroup conGroup = new ConnectedGroup(state, cells[0]);
		/*aimRow: el grupo debe unir la primera y la ultima columna; si no, la primera y la ultima fila*/
		boolean aimRow = isPassed==(state.turnOwner==0);
		List<List<int[]>> conn = new ArrayList<List<int[]>>();
		for (int i=0; i<2; i++) conn.add(new LinkedList<int[]>());
		// Group cells on the first target edge go to list 0 and those on the last edge go to list
		// 1.
		for (int i=0; i<size; i++) {
			if (conGroup.connected[aimRow ? i : 0][aimRow ? 0 : i])
				conn.get(0).add(new int[] { aimRow ? i : 0, aimRow ? 0 : i });
			if (conGroup.connected[aimRow ? i : size-1][aimRow ? size-1 : i])
				conn.get(1).add(new int[] { aimRow ? i : size-1, aimRow ? size-1 : i });
		}
		// A win needs at least one group cell on each edge; the group is then reduced toward both
		// lists before marking.
		if (!conn.get(0).isEmpty()&&!conn.get(1).isEmpty()) {
			winner = state.turnOwner;
			conGroup.reduce(conn);
			conGroup.mark();
		}
		/*-3: la partida sigue en juego*/
		if (winner==-3) state.changeTurn();
	}
	
    @Override
	public boolean isConnected(int row0, int col0, int row1, int col1) {
		// Excludes neighbour pairs such as (2,2) and (3,3), whose differences share a sign.
		if (super.isConnected(row0, col0, row1, col1)&&(row0-row1)*(col0-col1)!=1) return true;
		else return false;
	}

    @Override
	public boolean isValidNoCells(String action) {
		// The pass is allowed once, right after the opening stone, when exactly one cell is not
		// empty.
		if (action.equals("pass")&&!isPassed&&
				state.countValue(-1)==rows*cols-1) return true;
		else return false;
	}

    @Override
	public void performNoCells(String action) {
		isPassed = true;
		controller.picture(new ShowTalk(state.turnOwner, action, true, true));
		state.changeTurn(); 
	}

    @Override
	public String availableCommands() { return "pass"; }

    @Override
    public boolean showScoreTime() { return true; }
	
    @Override
	public void getScoreValue(ScoreValue sv, String heading, int player, boolean wp) {
		if (heading.equals("turn")) {
			// Before the pass player 0 is white; after it the labels swap.
			sv.value = (player==(isPassed ? 1 : 0)) ? "black" : "white";
			sv.translate = true;
		}
	}
}
