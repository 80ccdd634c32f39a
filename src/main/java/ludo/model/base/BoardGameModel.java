/*
 * Base model for two-player games on a rows-by-cols grid. A move is a text command made of
 * dash-separated cell names, or a plain word such as "pass". The naming turns a command into
 * coordinates, validate checks it through the overridable isValid and mayBeValid hooks, and
 * perform applies it, appends its notation and may declare a draw from the repeat history. winner,
 * state and notation are shared by these steps, so setInitialState must run before the first
 * perform. Edits to the live state are also sent to the controller as picture events, while edits
 * to any other BoardGameState are silent.
 */
package ludo.model.base;

import java.util.StringTokenizer;
import java.util.Vector;

public abstract class BoardGameModel extends GameModel 
{
 /**
  * -3 means the game is still running, -1 a draw, and 0 or 1 the winning player, as read by isOver
  * and getResults.
  */
 public int winner;
 public BoardGameState state;
 public int rows, cols;
 public CellNaming naming;
 public StateRepeatControl repeatControl;
 public String notation;
 public String lastCellSeparator;
 public String moveSeqSeparator = " ";
 public Vector<int[][]> movesCells; // moves rule described by sequence of board position vectors with respect to any position on board
 
/**
 *    initializes:
 <ul>
 <li>notation</li>
 <li>winner</li>
 <li>state</li>
 <li>repeatControl</li>
</ul>
*/
 public void setInitialState()
 {
  winner = -3;
  state = createBoardState();
  notation = "";
  // The history is seeded with a copy, so later edits to state do not change the stored start
  // position.
  if(repeatControl != null)
    repeatControl.reset(state.copy(createBoardState()));
 }
 
 public void begin() { }
 public int getPlayerCount() { return 2; }
 public boolean usesCoord() { return true; }
 public boolean playsBlind() { return false; }
 public boolean ownPointOfView() { return true; }
 public boolean offerDrawAllowed() { return true; } // false if offering draw is never alowed, default is true
 public int[][] getCellValues() { return state.getCells(); }
 public CellNaming getNaming() { return naming; }
 /**
  * Empty notation is reported as null, not as "".
  */
 public String getNotation() { return notation == null || notation.length() == 0 ? null : notation; }
 public int turnOwner() { return state.turnOwner; }
 
 public boolean isRepeatControl()
 {
  return false;
 }
 
 public byte[] stateCompress(BoardGameState bgs) { return null; }
 
/**
 *    Returns 1 if the command is valid, 0 if its cells may still become a valid move, -1 otherwise.<br>
 *    A command without cells is checked by isValidNoCells.
*/
 public int validate(String command)
 {
  // getCells returns null when any token is not a cell name, so words such as "draw" or "pass" go
  // to isValidNoCells.
  int[][] places = getCells(command);
  if(places == null)
    return isValidNoCells(command) ? 1 : -1;
  return isValidCells(places) ? 1 : mayBeValidCells(places) ? 0 : -1;
 }
   
 public boolean mayBe(String command)
 {
  int[][] places = getCells(command);
  if(places != null && mayBeValidCells(places))
    return true;
  return false;
 }
 
 public void perform(String command)
 {
  // A command that is not valid only sets the controller's error flag and is still performed;
  // resign and draw commands never set it.
  if(validate(command) != 1 && command != null && !command.startsWith("resign") && !command.equals("draw"))
    controller.errorPerform = true;
  // The mover is recorded first so that the notation separator can be chosen: the same player to
  // move again adds moveSeqSeparator, a turn change adds a newline, and a finished game adds
  // nothing.
  int wasTurnOwner = turnOwner();
  int[][] places = getCells(command);
  if(places == null)
    performNoCells(command);
  else performCells(places);
  String note = places == null ? getCommandNotation(command) : getCellsNotation(places);
  if(note != null && note.length() > 0)
  {
   notation += note + (winner != -3 ? "" : wasTurnOwner == turnOwner() ? moveSeqSeparator : "\n");
  }
  // A maxStill of 0 turns this off. With a top of 50, a history length of 51 declares a draw.
  int top = maxStill();
  if(top > 0 && winner == -3 && repeatControl != null && repeatControl.length() > top)
    topRepeat();
 }

 public void topRepeat() { winner = -1; } // declares a draw
 public String getCommandNotation(String command) { return naming != null && command.equals("pass") ? "-" : ""; }    
 /**
  * Cell names are joined with lastCellSeparator, which subclasses set for moves of more than one
  * cell.
  */
 public String getCellsNotation(int[][] cells)
 {
  if(naming == null)return "";
  String ret = "";
  for(int i = 0; i < cells.length; i ++)
       ret += (i == 0 ? "" : lastCellSeparator) + naming.getCellName(cells[i]);
  return ret;
 }
    
 public int[] getResults()
 {
  // Indexed by player, with 1 for the winner: winner 1 gives {0,1}, a draw gives {-1,-1}, and a
  // running game gives null.
  return winner == -1 ? new int[]{-1,-1} : winner >= 0 ? new int[]{1-winner, winner} : null;
 }
  
 public boolean isOver()
 {
  if(winner != -3)
    return true;
  return false;
 }
  
 public int maxStill()
 {
  return 0;
 }
  
 public String getExtraHeadings()
 {
  return maxStill() == 0 ? "" : "drawstill";
 }
  
 static final int STILL_ADVICE = 11;
 public void getExtraValue(ExtraValue ev, boolean wp)
 {
  if(ev.heading.equals("drawstill"))
  {
   int top = maxStill();
   // The countdown shows only in the last 11 moves before the limit: with a top of 50, a length of
   // 39 shows nothing and a length of 40 shows "10".
   if(winner != -3 || repeatControl.length() <= top - STILL_ADVICE)
     return;
   ev.value = "" + (top - repeatControl.length());
   return;
  }
 }
      
 public boolean existsCell(int[] cell)
 {
  return existsCell(cell[0], cell[1]);
 }
  
 public boolean existsCell(int row, int col)
 {
  if(row < 0 || col < 0 || row >= rows || col >= cols)
    return false;
  return true;
 }
  
 public void performNoCells(String action) {  } 
 public void performCells(int[][] cells)
 {
  // One cell places the current player's value and two cells move a piece; any other count changes
  // nothing.
  if(cells.length == 1)
    setCell(state, cells[0], state.turnOwner);
  if(cells.length == 2)
    moveCell(state, cells[0], cells[1]);
 }
  
 public boolean isValidNoCells(String action)
 {
  return false;
 }
   
 public boolean isValidCells(int[][] cells)
 {
  return false;
 }
   
 public boolean mayBeValidCells(int[][] cells)
 {
  return false;
 }
  
 public int[][] getCells(String s)
 {
  // Any unknown token makes the result null; an empty command gives a zero-length array, not null.
  StringTokenizer st = new StringTokenizer(s.trim(), "-");
  int[][] ret = new int[st.countTokens()][2];
  for(int i = 0; i < ret.length; i ++)
       if((ret[i] = naming.getCell(st.nextToken())) == null)
                return null;
  return ret;
 }
  
 public String commandCells(int[][] cells)
 {
  String ret = "";
  for(int i = 0; i < cells.length; i ++)
       ret += (i == 0 ? "" : "-") + naming.getCellName(cells[i]);
  return ret;
 }
   
 public void moveCell(BoardGameState bgs, int[] src, int[] dst)
 {
  bgs.moveCellValue(src, dst);
  // Only the live state is drawn and marks its last cell; other states change silently.
  if(bgs == state)
  {
   controller.picture(new MoveCell(naming.getCellName(src), naming.getCellName(dst)));
   lastCell(dst[0], dst[1]);
  }
 }
  
 public void setCell(BoardGameState bgs, int[] dst, int value)
 {
  setCell(bgs, dst[0], dst[1], value);
 }
      
 public void setCell(BoardGameState bgs, int row, int col, int value)
 {
  // Occupancy is read before the write, so the controller gets ChangeCell for an overwrite and
  // SetCell for filling an empty cell.
  boolean isChange = !bgs.isEmptyCell(row, col);
  bgs.setCellValue(row, col, value);
  if(bgs==state)
  {
   if(isChange)
     controller.picture(new ChangeCell(naming.getCellName(row, col), value));
   else controller.picture(new SetCell(naming.getCellName(row, col), value));
   lastCell(row, col);
  }
 }
  
 public void removeCell(BoardGameState bgs, int[] sq)
 {
  bgs.removeCellValue(sq);
  if(bgs == state)
    controller.picture(new RemoveCell(naming.getCellName(sq)));
 }
   
 public void lastCell(int row, int col)
 {
  lastCell(naming.getCellName(row, col));
 }
   
 public void lastCell(String cell)
 {
  controller.setLast(cell);
  controller.picture(new ShowObject(cell));
 }
   
 public void markCell(String cell)
 {
  controller.setMark(cell);
  controller.picture(new ShowObject(cell));
 }
   
 public static boolean isSameCell(int[] x, int[] y)
 {
  if(x[0] == y[0] && x[1] == y[1])return true;
  return false;
 } 
  
 public static String cellsToString(Vector<String> v)
 {
  String s = "";
  for(int i = 0; i < v.size(); i ++)
       s += (i == 0 ? "" : "-") + v.elementAt(i);
  return s;
 }
  
 /**
  * Returns the cells strictly between src and dst along a row, a column or a diagonal, or null for
  * other lines. For {0,0} to {3,3} this gives {1,1},{2,2}; adjacent cells or the same cell give an
  * empty array.
  */
 public static int[][] stepCells(int[] src, int[] dst)
 {
  int[] dist = new int[2];
  for(int i = 0; i < 2; i ++)
       dist[i] = dst[i] - src[i];
  if(dist[0] != 0 && dist[1] != 0 && Math.abs(dist[0]) != Math.abs(dist[1]))
           return null;
  int steps = 0;
  for(int i = 0; i < 2; i ++)
  {
   steps = Math.max(steps, Math.abs(dist[i])-1);
   dist[i] = dist[i] < 0 ? -1 :
   dist[i] > 0 ? 1 : 0;
  }
  int[][] ret = new int[steps][2];
  for(int i =0; i < steps; i ++)
       for(int j = 0; j < 2; j ++)
        ret[i][j] = src[j] + (i + 1) * dist[j];
  return ret;
 }

 /**
  * Appends add to previous, and a null previous gives {add}. The inner arrays are shared, not
  * copied.
  */
 public static int[][] longer(int[][] previous, int[] add)
 {
  int[][] ret = new int[(previous == null ? 1 : previous.length + 1)][2];
  for(int i =0; i < ret.length; i ++)
      ret[i] = (i < ret.length-1 ? previous[i] : add);
  return ret;
 }

 public static boolean containedCell(int[][] cells, int[] search)
 {
  for(int i = 0; i < (cells == null ? 0 : cells.length); i ++)
      if(isSameCell(cells[i], search))
       return true;
  return false;
 }
    
 public static int[] copyCell(int[] cell)
 {
  return new int[]{cell[0], cell[1]};
 }
 
 public boolean isConnected(int row0, int col0, int row1, int col1)
 {
  // The eight surrounding cells count as connected, and the cell itself does not.
  if(Math.abs(row0 - row1) < 2 && Math.abs(col0 - col1) < 2 && (row0 != row1 || col0 != col1))
    return true;
  return false;
 } 
  
 /**
  * True as soon as any existing cell next to a member of the group holds value.
  */
 public boolean connectedTo(ConnectedGroup group, BoardGameState bgs, int value)
 {
  for(int i = 0; i < rows; i ++)
    for(int j = 0; j < cols; j ++)
      if(group.connected[i][j])
        for(int p = i-1; p < i+2; p ++)
          for(int q = j-1; q < j+2; q ++)
            if(existsCell(p,q))
             if(isConnected(i, j, p, q))
              if(bgs.getCellValue(p,q) == value)
                return true;
  return false;
 }
 
 public int[] distanceCells(int[] from, int[] to)
 {
  return new int[]{to[0] - from[0], to[1] - from[1]};
 }

 public int[] advanceCell(int[] src, int[] incr)
 {
  return new int[]{src[0] + incr[0], src[1] + incr[1]};
 }
 
 public boolean isSide(int row, int col)
 {
  // row % (rows-1) is 0 only for the first and last rows of the range, so a cell is on the side
  // when it lies on an edge row or an edge column.
  if((row % (rows - 1) != 0) && (col % (cols - 1) != 0))return false;
  return true;
 }
 
 public int[][] getMoveCells(int index)
 {
  return movesCells.elementAt(index);
 }
  
 /**
  * The cells must match an entry exactly, in the same length and order.
  */
 public boolean isValidVectorCells(int[][] cells)
 {
  for(int[][] mc : movesCells)
    if(areSameCells(mc, cells))
        return true;
  return false;
 }
  
 public boolean areSameCells(int[][] x, int[][] y)
 {
  if(x.length != y.length)return false;
  for(int i = 0; i < x.length; i ++)
    if(!isSameCell(x[i], y[i]))
        return false;
  return true;
 }
  
 /**
  * A single cell may still become valid if it starts some entry.
  */
 public boolean mayBeValidVectorCells(int[][] cells) 
 {
  if(cells.length != 1)return false;
  for(int[][] mc : movesCells)
    if(isSameCell(cells[0], mc[0]))
      return true;
  return false;
 }
  
/**
 *    assumes BoardGameState copy() creates new class instance duplication
*/
 public void checkRepeat(boolean mustReset)
 {
  // mustReset clears the history first. A true result from putState ends the game as a draw. A
  // copy is stored so the history does not alias the live state.
  if(winner == -3 && mustReset)
    repeatControl.reset(null);
  if(winner==-3 && repeatControl.putState(state.copy(createBoardState())))
    winner = -1;
 }

 public BoardGameState createBoardState()
 {
  // The state reads rows and cols when it is built, so these must be set first.
  return new BoardGameState(this);
 }
  
 public void markSequence(String seq)
 {
  // Earlier marks are cleared, then each name of a dash-joined sequence, the format findSequence
  // returns, is marked.
  controller.cleanMark();
  String[] ss = Kit.split(seq, "-");
  for(int i = 0; i < ss.length; i ++)
       markCell(ss[i]);
 }
}
