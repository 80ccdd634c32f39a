/*
 * Runs a chaturanga-style game on an 8x8 board. Each cell holds -1 when empty, or an even piece
 * kind plus its owner (0 or 1), so value % 2 gives the owner. setInitialState places both armies
 * and calls searchMoves, which builds the legal move list for state.turnOwner. performCells
 * applies a chosen move and handles promotion and the end of the game; doChangeTurn then switches
 * side and rebuilds the list. mayMove holds the piece rules for both move generation and the check
 * test, which asks whether the opponent could move onto the king's cell.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

public class ChaturangaModel01 extends BoardGameModel {
    public static final int
        PAWN=0,
        ROOK=2,
        KNIGHT=4,
        ELEPHANT=6,
        VISIR=8,
        KING=10;
        
    /**
     * Refreshed by searchMoves for the side to move; mayMove reads it to forbid the king's knight
     * jump while in check, and doChangeTurn uses it to tell mate from stalemate.
     */
    public boolean kingChecked;

    /**
     * Index of the player who was checkmated or stalemated, or -1 while neither has happened;
     * getScoreValue compares each player against these.
     */
    private int
        checkMate,
        staleMate;
    
    /**
     * One flag per player, set once that player's king has made its single knight-shaped jump,
     * after which mayMove refuses further jumps.
     */
    boolean[] kingLikeKnightUsed;

    @Override public void init(Properties prop) { 
        cols = 8; rows = 8;
        movesCells = new Vector<int[][]>();
        naming = new RowColCellNaming(this,"a",1,false, true);
        repeatControl = new StateRepeatControl(2,0);
    }

    @Override public void setInitialState() { 
        super.setInitialState();
        kingChecked = false;
        checkMate = -1;
        staleMate = -1;
        kingLikeKnightUsed = new boolean[2];
        
        // Player 0 fills rows 0 and 1 and player 1 fills rows 6 and 7. The king stands on column
        // 3+i and the visir on 4-i, which the promotion rule in performCells relies on.
        for (int i=0;i<2;i++) {
            // pawns 
            for (int j=0;j<8;j++) state.setCellValue(i==0? 1 : 6, j, (0+i));            
						// rooks
            for (int j=0;j<2;j++) state.setCellValue(i==0? 0 : 7, j==0? 0 : 7, (2+i));
						// knights                                                                            
            for (int j=0;j<2;j++) state.setCellValue(i==0? 0 : 7, j==0? 1 : 6, (4+i));
						// elephants
            for (int j=0;j<2;j++) state.setCellValue(i==0? 0 : 7, j==0? 2 : 5, (6+i));
            // king
            for (int j=0;j<1;j++) state.setCellValue(i==0? 0 : 7, 3+i, (10+i));
            // visir
            for (int j=0;j<1;j++) state.setCellValue(i==0? 0 : 7, 4-i, (8+i));
        }
        
        searchMoves();
    }

    public boolean isValidCells(int[][] cells) { 
        return isValidVectorCells(cells); 
    }

    public boolean mayBeValidCells(int[][] cells) { 
        return mayBeValidVectorCells(cells);
    }
    
    
    private void searchMoves() {
        movesCells.removeAllElements();

        // Computed before generating moves because mayMove reads kingChecked to deny the king's
        // knight jump.
        kingChecked = isKingChecked(state);
        // Tries all 64x64 source and destination pairs; the filter below then drops moves that
        // leave the mover's own king attacked.
        for (int srcRow=0;srcRow<8;srcRow++) for (int dstRow=0;dstRow<8;dstRow++) for (int srcCol=0;srcCol<8;srcCol++) for (int dstCol=0;dstCol<8;dstCol++) {
            if (mayMove(state,state.turnOwner,srcRow,srcCol,dstRow,dstCol,false)) movesCells.addElement(new int[][]{{srcRow,srcCol},{dstRow,dstCol}});
        }
        
        Vector<int[][]> selectedMoves = new Vector<int[][]>();
        for (int i=0;i<movesCells.size();i++) {
            BoardGameState changedState = state.copy(createBoardState());
            int[][] move = getMoveCells(i);
            // Only the value is moved on the copy, so promotion and kingLikeKnightUsed play no
            // part in this legality test.
            changedState.moveCellValue(move[0][0],move[0][1], move[1][0],move[1][1]);
            if (!isKingChecked(changedState)) selectedMoves.addElement(move);
        }
        movesCells = selectedMoves;
        
    }
    
    private boolean isKingChecked(BoardGameState bgs) {     
        // Returns false if the turn owner has no king on the board.
        for (int i=0;i<8;i++) for (int j=0;j<8;j++) if (bgs.getCellValue(i,j)==KING+bgs.turnOwner) return isCellChecked(bgs,i,j);
        return false;
    }
    
    private boolean isCellChecked(BoardGameState bgs,int row,int col) {
        
        // Passes checkingCheck=true, so an opponent king's knight jump counts as an attack even
        // while kingChecked is set.
        for (int i=0;i<8;i++) for (int j=0;j<8;j++) if (mayMove(bgs,(1-bgs.turnOwner),i,j,row,col,true)) return true;
        return false;
    }

    private boolean mayMove(BoardGameState bgs, int player, int srcRow, int srcCol, int dstRow,int dstCol, boolean checkingCheck) {    
        int srcValue = bgs.getCellValue(srcRow,srcCol),dstValue = bgs.getCellValue(dstRow,dstCol);
     
        // For an empty cell, Java's remainder gives owner(-1) = -1, which never equals a player,
        // so empty cells stay valid destinations.
        if (srcValue<0 || owner(srcValue)!= player || owner(dstValue)==player) return false;
        
        int kindPiece = kind(srcValue);
        
     
       
        if (kindPiece == KNIGHT) {
            if (Math.abs((srcRow-dstRow) * (srcCol-dstCol)) == 2) return true;
            else return false;
        }
        
        if (kindPiece == KING) {
            // When isConnected rejects the move, it is allowed only as a knight jump (row and
            // column deltas multiplying to 2, e.g. 1x2). That jump must still be unused by this
            // player, and while in check it counts only when testing for attacks.
            if (!isConnected(srcRow,srcCol,dstRow,dstCol) && (kingLikeKnightUsed[player] ||  !checkingCheck && kingChecked || Math.abs((srcRow-dstRow) * (srcCol-dstCol)) != 2)) return false;
            return true;
        }
        
        if (kindPiece == ROOK && srcRow!=dstRow && srcCol!=dstCol) 
            return false;
        
        if (kindPiece == ELEPHANT) {
            // An exact two-square diagonal jump; the middle cell is never examined, so it can be
            // jumped over.
            if (Math.abs(srcRow - dstRow) == 2 && Math.abs(srcCol - dstCol) == 2) return true;
            else return false;
        }
        
        if (kindPiece == PAWN) { 
            // One row forward (+1 for player 0, -1 for player 1): straight when the destination is
            // empty, one column sideways when it holds an enemy piece.
            if (dstRow-srcRow==(player==0? 1 : -1) && Math.abs(dstCol-srcCol)==(bgs.isEmptyCell(dstRow ,dstCol)? 0 : 1)) return true;
            else return false;
        }
 
        if (kindPiece == VISIR) {
            if (Math.abs(srcRow-dstRow)==1 && Math.abs(srcCol-dstCol)==1) return true;
            else return false;
        }
            
        
        // Only rooks get here, since every other kind returned above. A null steps array rejects
        // the move, and every intermediate cell must be empty.
        int[] src = new int[]{srcRow,srcCol}, dst = new int[]{dstRow,dstCol};
        int[][] steps = stepCells(src,dst);
        if (steps==null) return false;
        for (int i=0;i<steps.length;i++) if (!bgs.isEmptyCell(steps[i])) return false;
        return true;
    }
    
    
    private int owner(int value) { return value % 2; }
    private int kind(int value) { return value < 0? -1 : (value - value % 2); }

    public void performCells(int[][] cells) { 
        int kindPiece = kind(state.getCellValue(cells[0]));
        lastCellSeparator = state.isEmptyCell(cells[1])? "-" : "x";
        // A capture or a pawn move resets repetition tracking.
        boolean mustResetRepeatControl = !state.isEmptyCell(cells[1]) || kindPiece == PAWN; 
        if (kindPiece == KING && Math.abs((cells[0][0]-cells[1][0]) * (cells[0][1]-cells[1][1])) == 2)
            kingLikeKnightUsed[state.turnOwner] = true;
        moveCell(state,cells[0],cells[1]);
        
        if (kindPiece == PAWN && cells[1][0]== (state.turnOwner==0? 7 : 0)) {
						// promote pawn
            int x = Math.min(7 - cells[1][1],cells[1][1]);
            // The pawn becomes the piece that started on its file, by distance to the nearer edge.
            // For example, column 6 gives x = min(1, 6) = 1, so a knight.
            int promoteKind = (x==0? ROOK : (x==1? KNIGHT : x==2? ELEPHANT : cells[1][1]==3+state.turnOwner? KING : VISIR));
            // Promotion needs fewer pieces of that kind than at the start (1 visir, 2 of the
            // others). A pawn on its own king's file, or with no free slot, stays a pawn.
            if (promoteKind != KING && state.countValue(promoteKind+state.turnOwner)<(promoteKind==VISIR? 1: 2) ) {
                setCell(state,cells[1],promoteKind+state.turnOwner);
            }
        }
                        
        checkRepeat(mustResetRepeatControl);
        if (state.countValue(-1) == 62) winner = -1;  // only two kings on board
        movesCells.removeAllElements();
        // -3 means the game goes on; once a result is set, the turn is not passed.
        if (winner==-3) doChangeTurn();
    }

    public int maxStill() { return 100; }

    private void doChangeTurn() {
        state.changeTurn();
        searchMoves();
        if (movesCells.size()==0) {
            // With no legal moves, a checked side loses; an unchecked side is stalemated and is
            // itself recorded as winner.
            if (kingChecked) { winner = 1-state.turnOwner; checkMate = state.turnOwner; }
            else winner = staleMate = state.turnOwner;
        }
        
    }

    public void getScoreValue(ScoreValue sv,String heading,int player,boolean wp) {
        String value = null;
        if (heading.equals("turn")) {
            value = player==checkMate? "checkmate" : player == staleMate? "stalemate" : player==state.turnOwner && kingChecked? "check" : null;
        }
        if (value !=null) {
            sv.translate = true;
            sv.pointed = true;
            sv.value = value;
        }
    }
}
