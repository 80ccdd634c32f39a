/*
 * Two-player connection game on a hexagonal board held in a square grid of side 2*size-1, where
 * only cells with |row-col|<size exist. Each placement builds the ConnectedGroup of the new stone
 * and wins if that group touches three sides, two corners, or forms a ring. A full board without a
 * win goes to the opponent. After the first stone the second player may pass, and from then on
 * isPassed makes each player place the other's color.
 */
package ludo.model.games;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.ConnectedGroup;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.ShowTalk;

public class HavannahModel02 extends BoardGameModel {
	
	/** lado del tablero hexagonal, medido en numero de celdas de un lado */
	public int size;
	/** true cuando se ha pasado tras la primera jugada; desde entonces
	 * cada jugador coloca el color del otro. */
	private boolean isPassed; 
	
	/*opciones*/
	
	@Override
	public void init(Properties prop) {
		size = Kit.zb(prop, "size", 6);
		// For example, size 6 gives an 11 by 11 grid.
		rows = cols = 2*size-1;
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
	public boolean existsCell(int row, int col) {
		// With size 6, cell (0,5) exists because |0-5| is 5, but (0,6) does not.
		if (super.existsCell(row, col)&&Math.abs(row-col)<size) return true;
		else return false;
	}

    @Override
	public void performCells(int[][] cells) {
		int ownColor = isPassed ? 1-state.turnOwner : state.turnOwner;
		setCell(state, cells[0], ownColor);
		ConnectedGroup conGroup = new ConnectedGroup(state, cells[0]);
		List<List<int[]>> sidesConnected = new LinkedList<List<int[]>>();
		// One list per side index used by isSide, filled with the group cells lying on that side.
		for (int i=0; i<6; i++) sidesConnected.add(new LinkedList<int[]>());
		List<int[]> cornersConnected = new LinkedList<int[]>();
		for (int i=0; i<rows; i++) for (int j=0; j<cols; j++) if (conGroup.connected[i][j]) {
			for (int side=0; side<6; side++) if (isSide(i, j, side))
				sidesConnected.get(side).add(new int[] {i, j});
			if (isCorner(i, j)) cornersConnected.add(new int[] {i, j});
		}
		// Empty lists are removed from the end backwards so the remaining indices stay valid; the
		// list's size is then the number of distinct sides touched.
		for (int i=5; i>=0; i--) if (sidesConnected.get(i).isEmpty()) sidesConnected.remove(i);
		List<int[]> ring = null;
		// A ring needs at least six stones, so smaller groups skip the search.
		if (conGroup.count>5) ring = getRing(conGroup);
		List<List<int[]>> toReduce = null;
		// Three or more sides win first; otherwise two or more corners win, and each corner is
		// wrapped as its own one-cell target.
		if (sidesConnected.size()>2) toReduce = sidesConnected;
		if (toReduce==null&&cornersConnected.size()>1) {
			toReduce = new LinkedList<List<int[]>>();
			for (int[] c : cornersConnected) toReduce.add(Collections.singletonList(c));
		}
		if ((toReduce!=null)||(ring!=null)) {
			// For a ring alone, the group is cut down to just the ring cells before marking;
			// otherwise it is reduced toward the side or corner targets.
			if (toReduce==null) {
				for (int i=0; i<rows; i++) for (int j=0; j<cols; j++) 
					if (existsCell(i, j)) conGroup.connected[i][j] = false;
				for (int[] cr: ring) conGroup.connected[cr[0]][cr[1]] = true;
			} else conGroup.reduce(toReduce);
			conGroup.mark();
			winner = state.turnOwner;
		}
		// A full board with no connection gives the win to the opponent of the player who moved.
		if ((winner<0)&&state.isFullBoard()) winner = 1-state.turnOwner;
		/*-3: la partida sigue en juego*/
		if (winner==-3) state.changeTurn();
	}
	
    @Override
	public boolean isConnected(int row0, int col0, int row1, int col1) {
		// Excludes neighbour pairs whose row and column differ by one in opposite directions, e.g.
		// (2,3) and (3,2).
		if (super.isConnected(row0, col0, row1, col1)&&(row0-row1)*(col0-col1)!=-1) return true;
		else return false;
	}

	public boolean isAnySide(int row, int col) {
		for (int i=0; i<6; i++) if (isSide(row, col, i)) return true;
		return false;
	}

	/** retorna la lista de celdas que rodea el grupo conexo. null si es un grupo abierto */
	private List<int[]> getRing(ConnectedGroup grp) {
		// Works on a copy in which every cell outside the group takes the opposite color. The
		// cells separated by the group then form the other groups.
		BoardGameState bgs = new BoardGameState(this);
		state.copy(bgs);
		int[] oneCell = null;
		for (int i=0; i<rows; i++) for (int j=0; j<cols; j++) {
			if (existsCell(i, j)&&!grp.connected[i][j])
				bgs.setCellValue(i, j, 1-grp.value);
			if (existsCell(i, j)&&grp.connected[i][j]&&oneCell==null)
				oneCell = new int[] {i, j};
		}
		grp = new ConnectedGroup(bgs, oneCell);
		// A region with no cell on a side or a corner is enclosed, and the group cells touching it
		// form the ring.
		for (ConnectedGroup g : getOtherGroups(bgs, grp)) {
			boolean maybe = true;
			for (int i=0; i<rows; i++) for (int j=0; j<cols; j++)
				maybe = maybe&&(!existsCell(i, j)||!g.connected[i][j]||
									(!isAnySide(i, j)&&!isCorner(i, j)));
			if (maybe) {
				List<int[]> ret = new LinkedList<int[]>();
				for (int i=0; i<rows; i++) for (int j=0; j<cols; j++)
					if (grp.connected[i][j]&&g.touches(i, j)) ret.add(new int[] {i, j});
				return ret;
			}
		}
		// Otherwise it looks for a group cell with exactly six connected group cells and returns
		// those six as the ring.
		for (int i=0; i<rows; i++) for (int j=0; j<cols; j++)
			if (existsCell(i, j)&&grp.connected[i][j]) {
				List<int[]> friends = new LinkedList<int[]>();
				for (int ii=0; ii<rows; ii++) for (int jj=0; jj<cols; jj++)
					if (existsCell(ii, jj)&&grp.connected[ii][jj]&&
						isConnected(i, j, ii, jj)) friends.add(new int[] {ii, jj});
				if (friends.size()==6) return friends;					
		}
		return null;
	}
	
	/**
	 * Each cell outside grp that belongs to no group found so far starts a new ConnectedGroup, so
	 * regions are listed once each.
	 */
	private List<ConnectedGroup> getOtherGroups(BoardGameState bgs, ConnectedGroup grp) {
		List<ConnectedGroup> ret = new LinkedList<ConnectedGroup>();
		for (int i=0; i<rows; i++) for (int j=0; j<cols; j++)
			if (existsCell(i, j)&&!grp.connected[i][j]) {
				boolean libre = true;
				for (ConnectedGroup g : ret) if (g.connected[i][j]) libre = false;
				if (libre) ret.add(new ConnectedGroup(bgs, new int[] {i, j}));
		} 
		return ret;
	}

	/** @param side 0:top 1:topRight 2:right 3:bottom 4:bottomLeft 5:left*/
	private boolean isSide(int row, int col, int side) {
		// Corners belong to no side; e.g. with size 6, side 1 holds cells where col-row is 5.
		if (!isCorner(row, col)&&
			((side==0) ? row==0 : (side==1) ? col-row==size-1 :
				(side==2) ? col==cols-1 : (side==3) ? row==rows-1 :
					(side==4) ? row-col==size-1 : (side==5) && col==0)) return true;
		else return false;
	}

	private boolean isCorner(int row, int col) {
		// Six corners; with size 6 they are (0,0), (0,5), (5,0), (5,10), (10,5) and (10,10).
		if ((row==0&&(col==0||col==size-1))||
			(row==size-1&&(col==0||col==2*(size-1)))||
			(row==2*(size-1)&&(col==size-1||col==2*(size-1)))) return true;
		else return false;
	}

    @Override
	public boolean isValidNoCells(String action) {
		// The pass is allowed only once, and only while countValue(-1) is one below the grid cell
		// count.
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
	public void getScoreValue(ScoreValue sv, String heading, 
											int player, boolean watchingPlayer) {
		if (heading.equals("turn")) {
			// Player 0 is shown as white until the pass and as black after it; player 1 is shown
			// the other way round.
			sv.value = (player==(isPassed ? 1 : 0)) ? "black" : "white";
			sv.translate = true;
		}
	}
}
