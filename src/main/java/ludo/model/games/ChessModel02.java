/*
 * Runs chess on an 8x8 board with the same cell encoding: -1 for empty, otherwise an even kind
 * plus owner 0 or 1. ChessState adds en passant and castling data. chessMove applies a move to any
 * ChessState: performCells uses it on the live state, and searchMoves uses it on copies to reject
 * moves that leave the king in check. When a pawn reaches a back row, performCells keeps the turn
 * and waits for a promotion command through isValidNoCells and performNoCells, which then calls
 * doChangeTurn. doChangeTurn rebuilds the move list and decides mate or stalemate, and
 * isDeadPosition detects insufficient material.
 */
package ludo.model.games;

import java.util.Properties;
import java.util.Vector;

import ludo.model.base.BoardGameModel;
import ludo.model.base.BoardGameState;
import ludo.model.base.Kit;
import ludo.model.base.RowColCellNaming;
import ludo.model.base.ScoreValue;
import ludo.model.base.StateRepeatControl;

public class ChessModel02 extends BoardGameModel {
    public static final int
        PAWN=0,
        ROOK=2,
        KNIGHT=4,
        BISHOP=6,
        QUEEN=8,
        KING=10;
        
    public boolean kingChecked;
    
    private int
        checkMate,
        staleMate;
        
    /**
     * Material per kind/2: pawn, rook, knight, bishop, queen, king; the king counts 0.
     */
    static public int[] pieceValues = new int[]{1,5,3,3,9,0}; 
    
    @Override public void init(Properties prop) { 
        cols = 8; rows = 8;
        movesCells = new Vector<int[][]>();
        naming = new RowColCellNaming(this,"a",1,false, true);
        repeatControl = new StateRepeatControl(2,0);
    }

    @Override public void setInitialState() { 
        super.setInitialState();
        staleMate = checkMate = -1;
        kingChecked = false;
        for (int i=0;i<2;i++) {
            // pawns 
            for (int j=0;j<8;j++) state.setCellValue(i==0? 1 : 6, j, (0+i));            
						// rooks
            for (int j=0;j<2;j++) state.setCellValue(i==0? 0 : 7, j==0? 0 : 7, (2+i));
						// knights                                                                            
            for (int j=0;j<2;j++) state.setCellValue(i==0? 0 : 7, j==0? 1 : 6, (4+i));
						// bishops
            for (int j=0;j<2;j++) state.setCellValue(i==0? 0 : 7, j==0? 2 : 5, (6+i));
						// queen and king
            for (int j=0;j<1;j++) state.setCellValue(i==0? 0 : 7, 3, (10+i));
            // Both sides put the king on column 3 and the queen on column 4; the castling code in
            // searchMoves and chessMove assumes the king starts on column 3.
            for (int j=0;j<1;j++) state.setCellValue(i==0? 0 : 7, 4, (8+i));
        }
        searchMoves();
    }
    
    /**
     * passedCell is the square a pawn skipped with its double step, and passedPiece is where that
     * pawn now stands; both are null when no en passant is possible.
     * castlingPossible[player][side] covers side 0 (rook on column 0) and side 1 (rook on column
     * 7).
     */
    public class ChessState extends BoardGameState {
        private int[] passedCell;
        private int[] passedPiece;
        
        private boolean[][] castlingPossible; 

        
        public ChessState(BoardGameModel game) {
            super(game);
            castlingPossible = new boolean[][]{{true,true},{true,true}}; 
        }

        public BoardGameState copy(BoardGameState dst) {
            super.copy(dst);
            ChessState cs = (ChessState) dst;
            // The cell arrays are shared by reference, and chessMove replaces them rather than
            // writing into them. castlingPossible is copied element by element because chessMove
            // writes into it.
            cs.passedCell = passedCell;
            cs.passedPiece = passedPiece;
            cs.castlingPossible = new boolean[2][2];
            for (int i=0;i<4;i++) cs.castlingPossible[i / 2][i % 2] = castlingPossible[i / 2][i % 2] ;
            return dst;
        }
    }
    
    /**
     * The casts to ChessState in searchMoves, mayMove and chessMove rely on boards being built
     * here.
     */
    public BoardGameState createBoardState() { return new ChessState(this); }

    public boolean isValidCells(int[][] cells) { 
        return isValidVectorCells(cells); 
    }

    public boolean mayBeValidCells(int[][] cells) {
        return mayBeValidVectorCells(cells);
    }
    
    private void searchMoves() {
        movesCells.removeAllElements();
        kingChecked = isKingChecked(state);
        for (int srcRow=0;srcRow<8;srcRow++) for (int dstRow=0;dstRow<8;dstRow++) for (int srcCol=0;srcCol<8;srcCol++) for (int dstCol=0;dstCol<8;dstCol++) {
            if (mayMove(state,state.turnOwner,srcRow,srcCol,dstRow,dstCol,false)) movesCells.addElement(new int[][]{{srcRow,srcCol},{dstRow,dstCol}});
        }
        
        Vector<int[][]> selectedMoves = new Vector<int[][]>();
        
        for (int i=0;i<movesCells.size();i++) {
            ChessState changedState = (ChessState)state.copy(new ChessState(this));
            int[][] move = getMoveCells(i);
            // Running chessMove on the copy also moves a castling rook and removes a pawn taken en
            // passant, so the check test sees the full result.
            chessMove(changedState,move);
            if (!isKingChecked(changedState)) selectedMoves.addElement(move);
        }
        
        movesCells = selectedMoves;

        if (kingChecked) return;
        
        ChessState cs = (ChessState) state;
        boolean[] castling = new boolean[]{cs.castlingPossible[cs.turnOwner][0],cs.castlingPossible[cs.turnOwner][1]};
        int row = state.turnOwner == 0? 0 : 7;
        // Columns 1-2 belong to side 0 and columns 4-6 to side 1. Every cell must be empty, and
        // all but column 6, which the king does not cross, must be unattacked. The king's
        // destination (1 or 5) is among the tested cells.
        for (int i = 1; i < 7; i++) if (i != 3) {
            int zone;
            if (castling[zone = i < 3? 0 : 1]) castling[zone] = castling[zone] && state.isEmptyCell(row, i) && (i == 6 || !isCellChecked(state,row, i));
        }
        // A two-column king move, which chessMove recognises as castling.
        for (int i=0;i<2;i++) if (castling[i]) movesCells.addElement(new int[][]{{row,3},{row,i==0? 1 : 5}});
        
    }
    
    private boolean isKingChecked(BoardGameState bgs) {     
        for (int i=0;i<8;i++) for (int j=0;j<8;j++) if (bgs.getCellValue(i,j)==KING+bgs.turnOwner) return isCellChecked(bgs,i,j);
        return false;
    }
    
    private boolean isCellChecked(BoardGameState bgs,int row,int col) {
        
        for (int i=0;i<8;i++) for (int j=0;j<8;j++) if (mayMove(bgs,(1-bgs.turnOwner),i,j,row,col,true)) return true;
        return false;
    }

    private boolean mayMove(BoardGameState bgs, int player, int srcRow, int srcCol, int dstRow,int dstCol, boolean forCheck) {    
        int srcValue = bgs.getCellValue(srcRow,srcCol),dstValue = bgs.getCellValue(dstRow,dstCol);
     
        if (srcValue<0 || owner(srcValue)!= player || owner(dstValue)==player) return false;
        
        int kindPiece = kind(srcValue);
     
       
        if (kindPiece == KNIGHT) {
            if (Math.abs((srcRow-dstRow) * (srcCol-dstCol)) == 2) return true;
            else return false;
        }
        
        // Castling is not produced here; searchMoves appends it separately.
        if (kindPiece == KING) 
            return isConnected(srcRow,srcCol,dstRow,dstCol);     
        
        if (kindPiece == ROOK && srcRow!=dstRow && srcCol!=dstCol) 
            return false;
        
        if (kindPiece == BISHOP && Math.abs(srcRow-dstRow)!=Math.abs(srcCol-dstCol)) 
            return false;
  
        if (kindPiece == PAWN && (player == 0? srcRow >= dstRow : srcRow <= dstRow)) 
            return false;
            
        // Rook, bishop, queen and pawn reach the path test. A null steps array rejects the move,
        // and every intermediate cell must be empty.
        int[] src = new int[]{srcRow,srcCol}, dst = new int[]{dstRow,dstCol};
        int[][] steps = stepCells(src,dst);
        if (steps==null) return false;
        
      
        for (int i=0;i<steps.length;i++) if (!bgs.isEmptyCell(steps[i])) return false;

        if (kindPiece == PAWN && steps.length > 1) return false;
        
        // A double step needs an empty destination and the pawn on its start row (1 for player 0,
        // 6 for player 1).
        if (kindPiece == PAWN && steps.length > 0 && (dstValue >= 0 || srcRow != (player == 0? 1 : 6))) return false;  
        
        // A straight move needs an empty destination that is not the en passant cell, and it never
        // counts as an attack. A diagonal move needs an enemy piece or the en passant cell, and
        // with forCheck it always counts.
        if (kindPiece == PAWN && (srcCol==dstCol) != (!forCheck && bgs.isEmptyCell(dst) && (((ChessState) bgs).passedCell == null || !isSameCell(dst,((ChessState)bgs).passedCell))) )  
            return false;
        return true;
    }
    
    
    private int owner(int value) { return value % 2; }
    private int kind(int value) { return value < 0? -1 : (value - value % 2); }

    public boolean isValidNoCells(String action) {
        int value = Kit.zb(action);
        if (promotedPawn()!=null && (value == QUEEN || value == ROOK || value == KNIGHT || value == BISHOP))
            return true;
        return false;
    }

    public void performNoCells(String action) {
        int value = Kit.zb(action);
        // The pawn belongs to state.turnOwner, because performCells kept the turn for the
        // promoting player.
        setCell(state,promotedPawn(),value+state.turnOwner);
        doChangeTurn();
    }

    private void chessMove(ChessState cs, int[][] cells) {
        int kindPiece = kind(cs.getCellValue(cells[0]));
        
        boolean
            isPassedCapture = kindPiece == PAWN && cs.passedCell != null && isSameCell(cs.passedCell,cells[1]),
            isCastling = kindPiece == KING && Math.abs(cells[0][1]-cells[1][1])==2; 
            
        // Any king move clears both of its own flags; leaving a corner clears that side's flag.
        for (int i=0;i<2;i++) if (kindPiece==KING || isSameCell(cells[0],new int[]{(cs.turnOwner==0? 0 : 7),(i==0? 0 : 7)})) cs.castlingPossible[cs.turnOwner][i]=false;
        // Landing on an enemy corner clears the enemy flag for that side.
        for (int i=0;i<2;i++) if (isSameCell(cells[1],new int[]{(cs.turnOwner==1? 0 : 7),(i==0? 0 : 7)})) cs.castlingPossible[1-cs.turnOwner][i]=false;
        
        moveCell(cs, cells[0], cells[1]);    
        
        // The rook follows the king, from column 0 to 2 when the king went to 1, or from 7 to 4
        // when it went to 5.
        if (isCastling) moveCell(cs,new int[]{cells[0][0],cells[1][1] == 1? 0 : 7},new int[]{cells[0][0],cells[1][1] == 1? 2 : 4});
        
        if (isPassedCapture) removeCell(cs,cs.passedPiece);
        // For example, (1,4) to (3,4) sets passedCell (2,4) and passedPiece (3,4). Any other move
        // clears both, so en passant lasts one reply.
        if (kindPiece == PAWN && Math.abs(cells[0][0]-cells[1][0])==2) {
            cs.passedCell = new int[]{(cells[0][0]+cells[1][0])/2,cells[0][1]};
            cs.passedPiece = copyCell(cells[1]);
        } else {
            cs.passedCell = cs.passedPiece = null;
        }
    }
    
    public void performCells(int[][] cells) { 
        boolean mustResetRepeatControl = !state.isEmptyCell(cells[1]) || kind(state.getCellValue(cells[0]))==PAWN; 
        lastCellSeparator = state.isEmptyCell(cells[1])? "-" : "x";
   
        chessMove((ChessState)state,cells);
        
        checkRepeat(mustResetRepeatControl);
        if (isDeadPosition()) winner = -1;
        movesCells.removeAllElements();
        if (winner==-3) {
            // The turn stays open through controller.continueTurn until performNoCells receives
            // the promotion piece.
            if (promotedPawn()==null) doChangeTurn();
            else controller.continueTurn = true;
        }
    }
       
    private boolean isDeadPosition() {
        // 62 empty cells mean only the two kings remain, so this counts the other pieces.
        int notKings = 62-state.countValue(-1);
        if (notKings==0) return true;
        if (notKings>2) return false;
        int[] knights = new int[2],bishops=new int[2];
        for (int i=0;i<2;i++) { 
            knights[i]=state.countValue(KNIGHT+i);
            bishops[i]=state.countValue(BISHOP+i);
            if (knights[i]+bishops[i]>1) return false;
        }
        // Any pawn, rook or queen makes the minor-piece count fall short of notKings.
        if (knights[0]+bishops[0]+knights[1]+bishops[1]<notKings) return false; 
        // With fewer than two bishops, each side has at most one knight or bishop.
        if (bishops[0]+bishops[1]<2) return true;
        int bishopsOnWhite = 0;
        for (int i=0;i<cols;i++) for (int j=0;j<rows;j++) 
            if ((i+j)%2==0 && (state.getCellValue(i,j)==BISHOP || state.getCellValue(i,j)==BISHOP+1)) bishopsOnWhite++;
        // With one bishop per side, the position is dead when both stand on the same colour;
        // bishops on (0,2) and (7,5) have even sums 2 and 12, giving 2.
        if (bishopsOnWhite%2==0) return true;
        return false;
    }
    
    
    public int maxStill() { return 100; }

    private void doChangeTurn() {
        state.changeTurn();
        searchMoves();
        if (movesCells.size()==0) {
            if (kingChecked) { winner = 1-state.turnOwner; checkMate = state.turnOwner; }
            else { winner = -1; staleMate = state.turnOwner; }
        }
    }
    
    int[] promotedPawn() {
        // Pawns only move forward, so a pawn of either owner found on row 0 or 7 has just arrived
        // there.
        for (int i=0;i<8;i++) for (int j=0;j<8;j+=7) if (kind(state.getCellValue(j, i))==PAWN) return new int[]{j, i};
        return null;
    }
   
    public double surelyWinner(int player) {
        int[] value = new int[2];
        
        for (int i=0;i<8;i++) for (int j=0;j<8;j++) {
            if (!state.isEmptyCell(i, j)) value[owner(state.getCellValue(i, j))] += pieceValues[kind(state.getCellValue(i, j))/2];
        }
        // Each point of material difference moves the result by .6 from .5; for example, one pawn
        // ahead gives 1.1 before between01.
        return between01(.5+(value[player]-value[1-player])*.6); 
    }
    
    public void getScoreValue(ScoreValue sv, String heading,int player,boolean wp) {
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
    
    public String getCellsNotation(int[][] cells) {
        // The destination is tested for a king, so this reads the board after the move. Column 1
        // gives min(1,6) = 1, hence "0-0"; column 5 gives min(5,2) = 2, hence "0-0-0".
        if (kind(state.getCellValue(cells[1]))==KING && Math.abs(cells[0][1]-cells[1][1])>1) return "0-0"+(Math.min(cells[1][1],7-cells[1][1])==1? "" : "-0");
        return super.getCellsNotation(cells)+(checkMate>-1? "++" : kingChecked? "+":"");
    }
    
    public String getCommandNotation(String command) {
        int value = Kit.zb(command);
        // Any value other than the four promotion kinds gives an empty string.
        return value == QUEEN? "dama" : value == ROOK? "torre" : value == KNIGHT? "caballo" : value == BISHOP? "alfil" : "";
    }
}
