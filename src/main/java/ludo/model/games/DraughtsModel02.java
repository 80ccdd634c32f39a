/*
 * Models a draughts match for one of many rule variants chosen in init, covering board size, start
 * position, which way pieces move and capture rules. For the side to move, searchMoves builds the
 * legal chains into moves: captures are searched recursively and narrowed by the variant's
 * priority rules, and simple moves are searched only when no capture exists. performCells plays a
 * chosen chain, removes the pieces it jumped, crowns pawns, updates the draw countdowns and then
 * searches the next side's moves. Several games form a match: colours swap between games through
 * gameCount, and endBitGame adds each result to overall. The class also names cells with square
 * numbers.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.BoardGameModel;
import ludo.model.base.CellNaming;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

public class DraughtsModel02 extends BoardGameModel
implements CellNaming {
/**
 * Variant flags set from the variant property in init; several helper predicates below combine
 * them into rules.
 */
public boolean SPANISH, ITALIAN, SHASHKI, PODDAVKI, FRISIAN,
	INTERNATIONAL, BRAZILIAN, CANADIAN, TURKISH, POOL, 
	CHECKERS, THAI, SRILANKA;
/**
 * Rule codes passed to filterCaptures, which applies them in the order fixed in searchMoves.
 */
private static int QUANTITY_RULE = 1, WITH_QUEEN_RULE = 2,
	QUALITY_RULE = 3, FIRST_QUEEN_RULE = 4;
private boolean useOpen;
private int lastOpen;
/**
 * Opening pairs: even index 2k holds the first side's move and 2k+1 the reply, so begin only picks
 * even indexes.
 */
private String[] opens =
	Kit.split("9-13 21-17 9-13 21-18 9-13 22-19 9-13 23-19 9-13 23-20 9-13 24-20 " +
			"10-13 21-17 10-13 21-18 10-13 22-19 10-13 23-19 10-13 23-20 10-13 24-20 " +
			"10-14 21-17 10-14 21-18 10-14 22-18 10-14 22-19 10-14 23-19 10-14 23-20 10-14 24-20 " +
			"11-14 21-17 11-14 21-18 11-14 22-18 11-14 22-19 11-14 23-19 11-14 23-20 11-14 24-20 " +
			"11-15 21-17 11-15 21-18 11-15 22-18 11-15 23-19 11-15 23-20 " +
			"12-15 21-17 12-15 21-18 12-15 22-18 12-15 23-19 12-15 23-20 " +
			"12-16 21-17 12-16 21-18 12-16 22-18 12-16 22-19 12-16 23-19 12-16 23-20 12-16 24-20");

int size;
// legal moves for the player in turn
private Vector<Move> moves;

int gamesToPlay;
private int countBitMoves;
public int gameCount;
double[] overall;
private String previousNotation;
/**
 * countDown is -1 while no countdown runs; all three arrays are indexed by turnOwner.
 */
int[] countDown, // moves countdown per player
	lastPiece[], // remember last moved piece to prevent it moving again
	repeatedPiece; // count repeated moves of this piece
private boolean mustCapture;

@Override
public void init(Properties prop) {
	// Number of games in the match, read from the score property with 1 as fallback.
	gamesToPlay= Kit.zb(prop, "score", 1);
	useOpen=prop.getProperty("open","no").equals("yes");
	String variant=prop.getProperty("variant",null);
	SPANISH= variant.equals("spanish");
	ITALIAN= variant.equals("italian");
	SHASHKI= variant.equals("shashki");
	PODDAVKI= variant.equals("poddavki");
	FRISIAN= variant.equals("frisian");
	INTERNATIONAL = variant.equals("international");
	BRAZILIAN = variant.equals("brazilian");
	CANADIAN = variant.equals("canadian");
	TURKISH = variant.equals("turkish");
	POOL = variant.equals("pool");
	CHECKERS = variant.equals("checkers");
	THAI = variant.equals("thai");
	SRILANKA = variant.equals("srilanka");
	// 10 cells for international and frisian, 12 for canadian and srilanka, 8 otherwise.
	int boardSize=
		INTERNATIONAL || FRISIAN? 10:
		CANADIAN || SRILANKA? 12: 8;
	size=boardSize;
	cols=rows=boardSize;
	// Turkish names cells by row and column; other variants use this class's square numbers
	// through getCell and getCellName.
	naming= TURKISH? new RowColCellNaming(this, 
		"a", 1, false, true): this;
	moves= new Vector<Move>(); 
	repeatControl= new StateRepeatControl(2,0);
	moveSeqSeparator="\n";
} // init
/**
 * When true, square 1 is on row 0; otherwise numbering runs down from size*size/2 on row 0 (see
 * getCellName).
 */
private boolean nameFromOne() {
	return !isInternational() && !FRISIAN && !ITALIAN;
} // nameFromOne
private boolean isLeftDoubleCorner() {
	return SPANISH || ITALIAN;
} // isLeftDoubleCorner()
private boolean isCrownWhileMoving() {
	return isRussian();
}
private boolean isRussian() {
	return SHASHKI || PODDAVKI;
}
private boolean isInternational() {
	return INTERNATIONAL || CANADIAN || BRAZILIAN || SRILANKA;
}
private boolean isGiveAway() {
	return PODDAVKI;
}
private boolean isFlyingQueen() {
	return !CHECKERS && !ITALIAN;
}
private boolean isFlyingAfterJump() {
	return isFlyingQueen() && !THAI;
}
private boolean mayPawnCaptureBackwards() {
	return isInternational() || isRussian() 
		|| POOL || FRISIAN;
}
private boolean mayDiagonal() {
	return !TURKISH;
}
private boolean mayOrthogonal(boolean isCapture) {
	// Turkish moves and captures orthogonally; Frisian allows orthogonal steps only when
	// capturing.
	return TURKISH || isCapture && FRISIAN;
}
private boolean mayPawnCaptureQueen() {
	return !ITALIAN;
}
private boolean mustKeepCaptured() {
	return !TURKISH;
}
private boolean useQualityRule() {
	return SPANISH || ITALIAN || FRISIAN;
}
private boolean useQuantityRule() {
	return !CHECKERS && !POOL && !isRussian() && !THAI;
}
private boolean useFirstQueenRule() {
	return ITALIAN;
}
private boolean useWithQueenRuleBeforeQuality() {
	return ITALIAN;
}
private boolean useWithQueenRuleAfterQuality() {
	return FRISIAN;
}
/**
 * A Frisian orthogonal capture scans two cells per step, so the jumped piece is two cells away and
 * the landing cell two beyond it.
 */
private int stepCells(boolean isOrthogonal) {
	return FRISIAN && isOrthogonal? 2: 1;
}	
/**
 * Rows of pieces per side: 3 on 8x8, 4 on 10x10, 5 on 12x12, 2 for Thai.
 */
private int filledRows() {
	return THAI? 2: size/2-1;
}
public int maxStill() {
	return CHECKERS? 100:
		SPANISH? 40:
		ITALIAN? 80: 25;
}
public boolean bitByBit() { return gamesToPlay>1; } 
public boolean usesPauseScore() { return gamesToPlay>1; }
@Override
public void setInitialState() {
	// Resets the whole match before the first game is set up.
	gameCount=0;
	rows=cols=size;
	overall= new double[2];
	beginGame();
} // setInitialState
private void beginGame() {
	// Keeps the finished game's notation so that giveNotation can prefix it to the next notation.
	if (gameCount>0) previousNotation=notation;
	super.setInitialState();
	if (!TURKISH)
	for (int i=0;i<filledRows();++i)
	for (int j=0;j<size;++j) {
		// Picks the dark squares; value 0 fills the first rows and value 1 the point-mirrored
		// cells at the far side.
		if ((i+j)%2 == (isLeftDoubleCorner()? 0: 1)) {
			state.setCellValue(i,j,0);
			state.setCellValue(size-i-1,size-j-1,1);
		} // if
	} // for two loops
	// Turkish fills rows 1-2 and 5-6 completely.
	if (TURKISH)
	for (int i=1; i<3;++i) {
		for (int j=0;j<8;++j) {			 
			state.setCellValue(i,j,0);		 
			state.setCellValue(7-i,j,1);		
		} // for j
	} // for i
	countBitMoves=0;
	controller.bitCommand=null;
	int countdown=-1;
	countDown= new int[]{countdown, countdown}; 
	lastPiece= new int[][] {{-1,-1},{-1,-1}};
	repeatedPiece= new int[2];
	// The starting player alternates; since isOwner swaps colours with gameCount, colour 0 always
	// moves first.
	state.turnOwner=gameCount % 2;
	// For the first game begin is not called here; later games start at once.
	if (gameCount>0) begin();
} // beginGame
public void begin() {
	if (useOpen) {
		// In an even game a random pair is chosen and stored; the following odd game replays it,
		// so both players meet the same opening with colours swapped.
		int openIndex = 2*controlledRndInt(opens.length/2);
		if (gameCount%2==0) lastOpen=openIndex;
		else openIndex=lastOpen;
		for (int i=0;i<2;++i) {
			notation+= opens[openIndex+i]+"\n";
			String[] cells= Kit.split(opens[openIndex+i], "-");
			for (int j=0;j<2;++j) {
				// The source cell is set to -1 (emptied) and the destination to i, so the first
				// move places colour 0 and the reply colour 1.
				state.setCellValue(naming.getCell(cells[j]),
					j==0? -1: i);
			} // for j
		} // for i
	} // if useOpen
	searchMoves();
	controller.cleanMark();
	controller.picture("position");
} // begin
public int getSize() { return size; }
public boolean mayRequireForced() { return true; }
public void checkFromRemote(int player, String command) {
	if (command!=null)  controller.bitCommand=command;
} // checkFromRemote
/**
 * A remote command is returned only after more than two moves of the current game and is consumed
 * either way; otherwise, when the user is required and exactly one legal move exists, that move is
 * forced.
 */
public String getForced(boolean isUserRequired) {
	if (controller.bitCommand!=null) {
		String ret= countBitMoves>2? controller.bitCommand: null;
		controller.bitCommand=null;
		if (ret!=null) return ret;
	}
	return isUserRequired && moves.size() ==1?
		commandCells(getMove(0).chain): null;
} // getForced
public boolean isValidCells(int[][] cells) {
	return getValidMove(cells)!=null;
} // isValidCells
/**
 * Exact chain match first; failing that, the clicked cells may skip intermediate jumps. Among
 * partial matches, a move ending on the last clicked cell wins, with the earliest such move kept
 * unless a later one is similar; with no such move, matches that are not all similar make the
 * result null.
 */
public Move getValidMove(int[][] cells) {
	Move ret=null;
	for (int i=0;i<moves.size();++i) {
    	if ((ret= getMove(i)).evalCells(cells)== 1) return ret;
    } // for i
	// may contain an opening, that leads to several moves
	ret=null;
	boolean retnull=false;
	Move retf=null;
	for (int i=0;i<moves.size();++i) {
		Move mi;
    	if ((mi= getMove(i)).specialEvalCells(cells)) { // valid opening
    		// a move ending on the last given cell is preferred
    		if (isSameCell(cells[cells.length-1], 
    			mi.chain[mi.chain.length-1])
    			&& (retf==null || similarMoves(retf,mi))) retf= mi;
    		if (ret==null || similarMoves(ret,mi)) ret= mi;
    		else retnull=true;
    	} // valid opening
    } // for
    return retf!=null? retf: retnull? null: ret;
} // getValidMove
/**
 * True when the cells are a strict prefix of some legal chain, so more clicks may complete it.
 */
public boolean mayBeValidCells(int[][] cells) {
	for (int i=0;i<moves.size();++i) {
    	if (getMove(i).evalCells(cells)==0) return true;
    } // for
	return false;
} // mayBeValidCells
Move getMove(int index) {
	return moves.elementAt(index); }
/**
 * For every move starting with the clicked cells, adds the cell that follows each occurrence of
 * the last clicked cell; a chain passing a cell twice can add several names.
 */
public void getNexts(String path, 
	Vector<String> v) {
	v.removeAllElements();
	int[][] cells=getCells(path);
	for (int i=0;i<moves.size();++i) {
		Move m;
    	if ((m= getMove(i)).evalCells(cells)==0) { 	
    		for (int j=0;j<m.chain.length-1;++j) {
		    	if (isSameCell(m.chain[j], cells[cells.length-1])) {
		    		v.addElement(naming.getCellName((m.chain[j+1])));
		    	} // if
			} // for j
    	} // if
    } // for i
} // getNexts()
public void checkFromLocal(String command) {
	// The command must resolve to a legal move, since mov is used without a null check.
	Move mov=getValidMove(getCells(command));
	controller.fireFromGame(
		commandCells(mov.chain),false,false);
} // checkFromLocal
/**
 * Two captures are similar when they start and end on the same cells and jump the same pieces in
 * any order; simple moves never are, since their captured is null.
 */
boolean similarMoves(Move m1, Move m2) {
	if (
	// same start and end points
	areSameCells(
		new int[][] {
			m1.chain[0], m1.chain[m1.chain.length-1]
		}, new int[][] {
			m2.chain[0], m2.chain[m2.chain.length-1]
		})
	// same captures in any order
	&& m1.captured!=null && m2.captured!=null
	&& m1.captured.length==m2.captured.length) {
		for (int i=0;i<m1.captured.length;++i)
			if (!containedCell(m2.captured,m1.captured[i])) 
				return false;
		return true;	
	}
	return false;
} // similarMoves
// **** Move *****
class Move {
	 /**
	  * Start cell, each landing cell in order, final cell.
	  */
	 int[][] chain; // multijump
	 int[][] captured; // jumped pieces, null for simple moves
	 int priority; // counter for capture logic
	 Move( int[][] ch, int[][] cpt) { chain=ch; captured=cpt; }
	 /**
	  * Returns -1 on mismatch or when tried is longer, 0 for a proper prefix and 1 for an exact
	  * match; for chain a,b,c, tried a,b gives 0.
	  */
	 int evalCells(int[][] tried) {
		 if (tried.length>chain.length) return -1;
		 for (int i=0;i<tried.length;++i) if 
		 	(!isSameCell(chain[i], tried[i])) return -1;
		 return tried.length==chain.length? 1: 0;
	 } // evalCells
	 /**
	  * tried must start on chain[0] and its remaining cells must appear in chain in order: for
	  * chain a,b,c,d, tried a,c,d is accepted and a,d,c is not.
	  */
	 boolean specialEvalCells(int[][] tried) {
		 // evaluate beginning cells of a move, skipped cells are OK
		 if (tried.length>chain.length) return false;
		 if (tried.length==0) return false; // no opening yet
		 if (!isSameCell(chain[0],tried[0])) return false;
		 int i=1,j=1;
		 while (i<tried.length && j<chain.length) {
			 if (isSameCell(chain[j], tried[i])) ++i;
			 ++j;
		 }
		 return i==tried.length;
	 } // specialEvalCells
	 /**
	  * Quantity uses chain length (captures plus one); quality counts captured queens; with-queen
	  * is 1 when the moving piece is a queen. First-queen walks backwards so the earliest captured
	  * queen sets the value: captured pawn, queen, pawn gives 3-1=2.
	  */
	 void evalPriority(int rule) {
		 priority=0;
		 if (rule==QUANTITY_RULE) {
			priority= chain.length;
		 } // QUANTITY_RULE
		 if (rule==QUALITY_RULE && captured!=null)
		 for (int i=0;i<captured.length;++i) {
			 if (isQueen(state.getCellValue(captured[i])))
				 ++priority;
		 } // QUALITY_RULE for
		 if (rule==WITH_QUEEN_RULE)
			priority=isQueen(state.getCellValue(chain[0]))? 1: 0;
		 if (rule==FIRST_QUEEN_RULE && captured!=null)
			 for (int i=captured.length-1;i>=0;--i) {
				 if (isQueen(state.getCellValue(captured[i])))
					 priority=captured.length-i;
		 } // FIRST_QUEEN_RULE
	 } // evalPriority
} // Move
// **** entry search function ****
private void searchMoves() {
	// Captures are searched from every own piece first; any capture makes capturing compulsory and
	// simple moves are never added.
	moves.removeAllElements();
	for (int i=0; i<size;++i)
	for (int j=0; j<size;++j) {
		if (isOwner(state.getCellValue(i,j), state.turnOwner))
			searchCaptureMoves(
				new int[][] {{i,j}},null,null);
		} // for two loops
	mustCapture= !moves.isEmpty(); 
	if (mustCapture) {
		if (useQuantityRule()) filterCaptures(QUANTITY_RULE);
		if (useWithQueenRuleBeforeQuality()) 
			filterCaptures(WITH_QUEEN_RULE);
		if (useQualityRule()) filterCaptures(QUALITY_RULE);
		if (useWithQueenRuleAfterQuality()) 
			filterCaptures(WITH_QUEEN_RULE);
		if (useFirstQueenRule()) filterCaptures(FIRST_QUEEN_RULE);
		return;
	}
	for (int i=0; i<size;++i)
	for (int j=0; j<size;++j) {
		// Simple moves are searched only when no capture exists, skipping pieces blocked by
		// checkRepeatPiece.
		if (isOwner(state.getCellValue(i,j), state.turnOwner)
			&& checkRepeatPiece(i,j))
				searchSimpleMoves(new int[]{i,j});
		} // for two loops
} // searchMoves
// check for same moves
boolean checkRepeatPiece(int row, int col) {
	// Blocks a Frisian queen moved three or more times running, but only while the side to move
	// still has pawns (a pawn's value equals its colour).
	if (FRISIAN && isSameCell(lastPiece[state.turnOwner], 
		new int[] {row,col}) 
		&& isQueen(state.getCellValue(row,col)) 
		&& repeatedPiece[state.turnOwner]>=3
		// only while there are pawns left to move
		&& state.countValue(colorTurn())>0) {
		return false;	
	}
	return true;
} // checkRepeatPiece()
/**
 * Colour (0 or 1) of the side to move; its pawns hold this value and its queens this value plus 2.
 */
private int colorTurn() {
	return (state.turnOwner+gameCount) % 2;
}
boolean isOwner(int value, int player) {
	// Negative cells are not owned; a player's colour swaps with each game.
	return value>=0 && value%2 == (player+gameCount)%2;
}
// searching sub functions
private void searchSimpleMoves(int[] src) { 
	// A pawn or non-flying queen adds one step per direction; a flying queen adds every empty cell
	// up to the first blocked or missing cell, each as a separate move.
	int value= state.getCellValue(src);
	for (int i= -1; i<2;++i)
	for (int j= -1; j<2;++j) {
		if (!isValidDirection(value, i, j, false)) continue;
		int[] dst;
		int inc=1;
		// may go for many cells
		while ((inc==1 || isQueen(value) && isFlyingQueen())
			&& existsCell(dst= new int[]{src[0]+inc*i, src[1]+inc*j})
			&& state.isEmptyCell(dst)) {
			moves.addElement(
					new Move( new int[][] {src,dst},null));
			++inc;
		}
	} // for two dimensions
} // searchSimpleMoves
/**
 * Recursive capture search from the last cell of path; returns true when at least one capture
 * continues from it, so the caller records path as a finished move only when the recursion returns
 * false. During the search the moving piece is still on path[0], which is why that cell counts as
 * free.
 */
private boolean searchCaptureMoves(
	int[][] path, int[][] captures, int[] previousDir) {
	// path so far, as chain
	// captured pieces, null if none yet
	// previous direction to avoid going back
	int[] src=path[path.length-1];	
	int[] lastDst=null;	
	boolean ret=false;
	int value= state.getCellValue(path[0]); // original
	// crowned in the middle of the multijump
	if (isCrownWhileMoving() && isPawn(value))
	for (int i=1;i<path.length;++i) {
		if (isLastRow(value, path[i][0])) value+=2;
	} // if pawn reached the last row
	for (int i= -1; i<2;++i)
	for (int j= -1; j<2;++j) {
		int[] dst;
		int[] jumped=null; // intermediate piece position
		if (!isValidDirection(value, i, j, true)) continue;
		// Forbids turning straight back along the previous jump.
		if (previousDir!=null && 
			previousDir[0]==0-i && previousDir[1]==0-j) continue;
		int step= stepCells(i==0 || j==0);
		// The first cell is always tried; a non-flying piece may go one step further only to land
		// just past the piece it jumped, while a flying queen keeps scanning. Own pieces and
		// already captured pieces end the scan, so a piece is never jumped twice where captured
		// pieces stay on the board.
		for (int inc=step; 
			(inc==step || jumped!=null && inc==step*2
				|| isQueen(value) && isFlyingQueen())
			&& existsCell(dst= new int[]{src[0]+inc*i, src[1]+inc*j})
			// not an own piece, except the moving one
			&& (!isOwner(state.getCellValue(dst),state.turnOwner)
			|| isSameCell(dst,path[0]))
			// captured pieces stay on board until the end
			&& (!mustKeepCaptured()
				|| !containedCell(captures,dst))
			&& (
			// not jumped yet
			jumped==null 
			// or landing on an empty cell
			|| state.isEmptyCell(dst)
			// or on the starting cell
			|| isSameCell(dst,path[0])
			// or on a captured cell already removed
			|| !mustKeepCaptured()
				&& containedCell(captures,dst)
			)
			&& (
				isFlyingAfterJump()
				|| jumped==null 
				// only the cell right after the jumped piece
				|| jumped==lastDst
			)
			&& (mayPawnCaptureQueen() || isQueen(value) 
				|| !isQueen(state.getCellValue(dst)))
			; inc+=step
			) 
		{
			// Remembered so that, when landing is limited to the cell right after the jumped
			// piece, jumped==lastDst holds only for that one cell.
			lastDst=dst;
			if (jumped!=null 
			&& (
				state.isEmptyCell(dst)
				// can stop on its starting cell
				|| isSameCell(dst,path[0])
				// or on a captured cell already removed
				|| !mustKeepCaptured()
					&& containedCell(captures,dst)
			)
			) { // landing after a capture
				// Each landing cell is explored separately, so a flying queen may yield several
				// chains over the same piece.
				ret=true;
				int[][] extPath=longer(path, dst);
				int[][] extCpt=longer(captures, jumped); 
				// continue the multijump, record it if it ends here
				if (!searchCaptureMoves(extPath, extCpt, 
					new int[] {i,j}))
				moves.addElement(new Move(
						extPath, extCpt));
			}
			else if (jumped==null && (!state.isEmptyCell(dst)
				&& !isSameCell(dst,path[0])
				&& (mustKeepCaptured()
					|| !containedCell(captures,dst))
					)) jumped=dst; // capture opportunity
		} // for inc
	} // for two dimensions
	return ret;
} // searchCaptureMoves
/**
 * Keeps only moves of the highest priority; when all priorities are equal the list is kept as it
 * is. With chains of length 3 and 2 under the quantity rule, only the length-3 moves remain.
 */
private void filterCaptures(int rule) {
	int maxPriority=0, minPriority=Integer.MAX_VALUE;
	for (int i=0;i<moves.size();++i) {
		Move move;
		(move= getMove(i)).evalPriority(rule);
		maxPriority=Math.max(maxPriority, move.priority);
		minPriority=Math.min(minPriority, move.priority);
	} // for i
	if (maxPriority==minPriority) return;
	Vector<Move> selectedMoves=new Vector<Move>();
	for (int i=0;i<moves.size();++i) {
		Move move;
		if (maxPriority==(move= getMove(i)).priority)
			selectedMoves.addElement(move);
	} // for i
	moves= selectedMoves;
} // filterCaptures
/**
 * Orthogonal directions need exactly one nonzero component and diagonal ones two, so (0,0) never
 * passes. Value 0 pawns move toward higher rows and value 1 toward lower ones, while a zero row
 * step stays open for Turkish sideways moves; queens, and pawns capturing in variants that allow
 * it, may go any way.
 */
private boolean isValidDirection(int value, 
	int incRow, int incCol, 
	boolean isCapture) {
	return (mayOrthogonal(isCapture) 
		&& (incRow==0) != (incCol==0)
		|| mayDiagonal()
		&& incRow!=0 && incCol!=0)
		&& (isQueen(value) 
		|| isCapture && mayPawnCaptureBackwards()
		|| (value==0? incRow>=0: incRow<=0));
} // isValidDirection
/**
 * The number after "resign" is taken as the resigning player and the other player wins the game.
 */
@Override
public void performNoCells(String command) {
	if (command.startsWith("resign")) 
		endBitGame(1 - Kit.zb(command, 6));
	if (command.equals("draw")) 
		endBitGame(-1);
} // performNoCells
/**
 * Each segment moves the piece and walks cell by cell to the next landing, treating every occupied
 * cell passed as captured. Russian crowning is checked after each segment; elsewhere crowning
 * happens once at the end.
 */
@Override
public void performCells(int[][] places) {
	controller.cleanMark();
	++countBitMoves;
	Vector<int[]> got= new Vector<int[]>();
	// find jumped cells to remove
	boolean cptdone= false;
	boolean movedPawn= isPawn(state.getCellValue(places[0]));
	for (int i=0;i<places.length-1;++i) {
		moveCell(state, places[i],places[i+1]);
		int[] incr=new int[2];
		int[] path;
		for (int j=0;j<2;++j) {
			// Sign of the change on each axis, so the walk works on diagonal and orthogonal
			// segments.
			incr[j]= places[i][j]>places[i+1][j]? -1:
				places[i][j]<places[i+1][j]? 1: 0;
		}
		for (path= new int[]
		     {places[i][0]+incr[0],places[i][1]+incr[1]};
			!isSameCell(path, places[i+1]); 
			) {
			if (!state.isEmptyCell(path)) {
				cptdone=true;
				if (mustKeepCaptured()) 
					got.addElement(copyCell(path));
				else // remove when capture
					removeCell(state, path); 
			}
			for (int j=0;j<2;++j) path[j]+= incr[j];
		} // for whole path
		if (isCrownWhileMoving()) evalCrowned(places[i+1]);
	} // for i
	// Counts consecutive non-capturing queen moves by the same piece, identified by lastPiece
	// holding the previous destination; a capture or pawn move resets the count.
	if (got.isEmpty() && !movedPawn) {
		if (isSameCell(places[0],lastPiece[state.turnOwner])) ++
			repeatedPiece[state.turnOwner];
		else 
			repeatedPiece[state.turnOwner]=1;
	} else repeatedPiece[state.turnOwner]=0;
	lastPiece[state.turnOwner]=places[places.length-1];
	boolean isCrowned= evalCrowned(places[places.length-1]); 
	for (int i=0;i<got.size();++i)
	removeCell(state,got.elementAt(i));
	lastCellSeparator= cptdone?"x": "-";
	// Pawn moves and captures reset the repetition history.
	checkRepeat(movedPawn || !got.isEmpty());
	int winnerBit= winner;
	if (winnerBit==-3) { // no result yet
		state.changeTurn();
		searchMoves();
		// After the turn change, a side without legal moves loses, or wins in the giveaway
		// variant.
		winnerBit= moves.size()>0? -3: 
			isGiveAway()? state.turnOwner: 1-state.turnOwner;
		if (controller.isLocalTurn()
		&& moves.size()==1 && !controller.isClipMode())
			controller.setMark(
				naming.getCellName(getMove(0).chain[0]));
	}
	// The countdown of the player who just moved runs down; Spanish crowning stops it, and
	// reaching 0 makes the game a draw.
	if (winnerBit==-3 && countDown[1-state.turnOwner]>0) {
		--countDown[1-state.turnOwner]; 
		if (SPANISH && isCrowned) countDown[1-state.turnOwner]=-1;
		if (countDown[1-state.turnOwner]==0) winnerBit=-1;
	} // move countdown
	// Starts a countdown for the side to move when the opponent has one queen (value 3-colorTurn)
	// and no pawns. International example: two queens and one pawn against the lone queen give 11
	// moves, one queen gives 6.
	if (winnerBit==-3 
		&& countDown[state.turnOwner]==-1
		&& state.countValue(3-colorTurn())==1
		&& state.countValue(1-colorTurn())==0) {
		 // check main diagonals
		 boolean mainDiag= false;
		 for (int i=0;i<size;++i)
		 for (int j=0;j<2;++j) {
			 if (state.getCellValue(i,j==0? i: size-1-i)
					 ==2+colorTurn()) mainDiag=true;
		 } // for two loops
		countDown[state.turnOwner]= 
			getCountDown(state.countValue(2+colorTurn()),
				state.countValue(colorTurn()),		
			mainDiag);
	}
	// A game result is applied only while no match winner is set.
	if (winnerBit!=-3 && winner==-3) {
		endBitGame(winnerBit);
	}
} // performCells
/**
 * A repetition draw from the base class counts as a drawn game in the match rather than ending it.
 */
@Override
public void checkRepeat(boolean mustReset) {
	super.checkRepeat(mustReset);
	if (winner==-1) {
		winner= -3; // remove draw
		endBitGame(-1); // repeat is a draw of this game
	}
} // checkRepeat()
public void topRepeat() {
	endBitGame(-1); // repeat is a draw of this game
}
/**
 * A win adds 1 and a draw 0.5 to each side. The match is won once a score passes half of
 * gamesToPlay, e.g. 2.5 of 4; after the last game without that, the match is drawn, otherwise the
 * next game starts at once.
 */
private void endBitGame(int winnerBit) {
	for (int i=0;i<2;++i) {
		overall[i]+= winnerBit==i? 1: winnerBit == -1? 0.5: 0;
	}
	for (int i=0;i<2;++i) 
	if (overall[i]> gamesToPlay/2.) winner=i;
	++gameCount;
	if (winner==-3 && gameCount==gamesToPlay) winner=-1;
		// ultimately no winner
	if (gamesToPlay>1) controller.doPauseScore();
	if (winner==-3)	beginGame();
} // endBitGame()
/**
 * Only the first notation after a new game carries the previous game's notation and a tozero
 * marker, because previousNotation is cleared here.
 */
private String giveNotation(String nowNote) {
	String pn= previousNotation;
	previousNotation=null;
	return (pn!=null? pn: "")+nowNote+
		(pn!=null? "\ntozero\n": "");
} // giveNotation()
@Override
public String getCommandNotation(String command) {
	return giveNotation(command.startsWith("resign")?
		"resign": command);
} // getNotation()
@Override
public String getCellsNotation(int[][] cells) {
	return giveNotation(super.getCellsNotation(cells));
} // getNotation()
/**
 * Shows halves with a comma: 2.5 becomes "2,5".
 */
@Override
public String[] getFinalScores() {
	if (gamesToPlay<2) return null;
	String[] ret= new String[2];
	for (int i=0;i<2;++i) {
		int flor= (int)Math.floor(overall[i]);
		ret[i]= flor + (overall[i]> flor+0.1? ",5": "");
	}
	return ret;
}
@Override
public String getScoreHeadings() {
	return "pawns queens countdown"+
		(gamesToPlay==1? "": " overall"); }
public boolean showHeading(String heading, boolean wp) {
	if (heading.equals("overall")) return gamesToPlay>1;
	if (wp) return false;
	if (heading.equals("countdown")
		&& countDown[0]<=-1 && countDown[1]<=-1) 
			return false;
	return true;
}
@Override
public void getScoreValue(ScoreValue sv, 
	String heading, int player, boolean wp) {
	if (heading.equals("turn") && player==state.turnOwner 
		&& mustCapture) {
		sv.value= "mustcapture";
		sv.translate=true;
	}
	if (heading.equals("countdown")) {
		sv.value= countDown[player]<0? null: countDown[player]+"";
		sv.pointed=true;
	}
	if (heading.equals("overall")) {
		// Doubling before rounding keeps halves: 2.5 gives p=5 and "2.5".
		int p= (int) Math.round(2*overall[player]);
		sv.value= p/2 + (p%2==0? "": ".5");
		sv.pointed=winner!=-3;
	}
	// Counts pieces of the player's colour in this game: pawn value equals the colour, queen value
	// is colour plus 2.
	if (heading.equals("pawns") || heading.equals("queens")) 
		sv.value=state.countValue((heading.equals("pawns")?0:2) 
			+ (player + gameCount)%2)+ "";
} // getScoreValue
/**
 * Returns -1 when no countdown applies.
 */
private int getCountDown(int queens, int pawns, boolean mainDiagonal) {
	if (SPANISH && queens==3 && mainDiagonal) return 12;
	if (isInternational() && queens>=1 && queens+pawns<4) 
		return queens+pawns==3? 11: 6;
	if (FRISIAN && queens==2 && pawns==0) return 7;
	return -1;
} // getCountDown
private boolean evalCrowned(int[] crw) {
	// Uses the mover's colour, so it must run before the turn changes; colour 0 crowns on row
	// size-1.
	boolean ret= isLastRow(colorTurn(), crw[0])
		&& isPawn(state.getCellValue(crw));
	if (ret) 
		setCell(state,crw,2+state.getCellValue(crw));
	return ret;
}
private boolean isLastRow(int player, int row) {
	return player==0? row==size-1: row==0; 
}
private boolean isQueen(int value) { return value>1; }
private boolean isPawn(int value) { return value==0 || value==1; }
/**
 * With size 8 and numbering from one, "5" gives index 4, row 1 and column 0; numbers outside
 * 1..size*size/2 give null.
 */
public int[] getCell(String s) {
	int number= Kit.zb(s);
	if (number<1 || number>size*size/2) return null;
	number= nameFromOne()? number-1: size*size/2-number;
	int row= number*2/size;
	return new int[] { row,
		2*(number%(size/2))+(isLeftDoubleCorner()?
			row % 2: 1-row % 2)
		};
} // getCell
public String heading(boolean isCol, int index) { return ""; }
/**
 * Material counts a pawn as 1 and a queen as 3; a lead of 2 gives 0.7 before between01.
 */
public double surelyWinner(int player) {
	// count pieces
	int[] value= new int[2];
	for (int i=0;i<rows;++i)
	for (int j=0;j<cols;++j)
	for (int p=0;p<2;++p) {
		if (!isOwner(state.getCellValue(i,j), p)) continue;
		boolean isq= isQueen(state.getCellValue(i,j));
		value[p]+= isq? 3: 1;
	} // for two loops, for p
	double rgame= between01(0.5 + 
		(value[player]-value[1-player])*0.1);
	if (gamesToPlay<2) return rgame;
	// combine the current game with the overall score
	double pgame= 2./(gamesToPlay+1);
	double pwon= overall[player]*2./gamesToPlay;
	if (gameCount<gamesToPlay/2) 
		pwon+= 0.5 - (double) gameCount/ gamesToPlay;
	else pwon*= gamesToPlay/(2.0*gameCount);
	return rgame*pgame + (1-pgame)*pwon;
} // surelyWinner
@Override
public String getCellName(int[] cell) { return getCellName(cell[0], cell[1]); }
/**
 * Light squares get an empty name; since half of each row is playable, (row*size+col)/2 counts the
 * dark squares in order. On 10x10 international, cell (0,1) is square 50.
 */
@Override
public String getCellName(int row, int col) {
	if (isLeftDoubleCorner()? row%2 != col%2: row%2 == col%2) return "";
	int seq= (row*size+col)/2;
	return (nameFromOne()? seq+1: size*size/2-seq)+"";
}
}
