/*
 * Holds a 64-square array of Piece objects plus game state (side to move, check flag, en passant
 * square, clocks) and works out which moves are legal. Squares run 0..63 row by row, eight per
 * row. The static edge arrays set by either constructor are read by piece classes to stop moves
 * wrapping across an edge. filterLegalMoves must run after the board is filled: every non-king
 * piece generates moves, then each king generates its own from those lists, and finally each move
 * of the king's side is tried on copied boards, keeping only moves after which the king is not
 * attacked.
 */
package com.tallevik.shatrang_tactics;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChessBoard {
    /**
     * Edge squares as indices. They are assigned by each constructor even though the arrays are
     * static, so they hold values only once a ChessBoard has been built; King and Knight read the
     * file arrays.
     */
    public static int[] topRank;
    public static int[] bottomRank;
    public static int[] leftFile;
    public static int[] rightFile;
    /**
     * Prototype that movePiece clones to fill a vacated square.
     */
    public static EmptySquare emptySquare;
    public char turn;
    boolean check;
    int halfMoveClock, moveCount;
    /**
     * -1 means no en passant square, or no last move recorded.
     */
    int enPassantSquare = -1;
    int lastMoveTarget = -1;
    public List<Integer> legalMoves = new ArrayList<>();

    /**
     * Rating update with factor 20, where the expected score is 1 / (10^((eloB - eloA) / 400) +
     * 1). With eloA 1500 and eloB 1600 the expectation is about 0.36, so a win gives 1512.8,
     * truncated to 1512, and a loss gives 1492.8, truncated to 1492. Because score is an int, only
     * whole results can be passed.
     */
    public static int calculateElo(int eloA, int score, int eloB){
        return (int)(eloA + 20 * (score - (1f / (float)(Math.pow(10f, (eloB - eloA) / 400.0) + 1.0))
        ));
    }


    /**
     * Returns a new list of the squares that are empty or hold a piece not of the given color; an
     * empty input gives an empty list.
     */
    public static List<Integer> removeOwnPieces(Piece[] board, List<Integer> squares, char color){
        List<Integer> filteredMoves = new ArrayList<>();
        // Filter out our own pieces
        for (int targets: squares) {
            if (board[targets] instanceof EmptySquare || board[targets].color != color)
                filteredMoves.add(targets);
        }

        return filteredMoves;
    }

    /**
     * Builds a new array of the same length with each non-empty piece cloned, so moving pieces on
     * the copy leaves the originals' positions alone; EmptySquare entries are shared, not cloned.
     * If a clone throws, the stack trace is printed and the slots from that index onward stay
     * null.
     */
    public static Piece[] copyBoard(Piece[] board){
        Piece[] boardCopy = new Piece[board.length];
        try{
            for(int i = 0; i < board.length; i++){
                if(!(board[i] instanceof EmptySquare)){
                    boardCopy[i] = (Piece)board[i].clone();
                }else{
                    boardCopy[i] = board[i];
                }
            }
        }catch(CloneNotSupportedException ce){
            ce.printStackTrace();
        }

        return boardCopy;
    }
    /**
     * Identity mapping 0..63, exposed through getOrder.
     */
    public int[] order = new int[64];
    public Piece[] board = new Piece[64];
    int selectedSquare;
    public Piece getPiece(int pos){
        return board[pos];
    }
    List<int[]> history;
    /**
     * Despite the parameter name, this collects squares reached by the opposite color:
     * diagonalSquares plus legalMoves for non-pawns, and only diagonalSquares for pawns. Those
     * lists must already be generated, which is why filterLegalMoves runs kings last; King uses
     * the result as its set of unsafe squares.
     */
    public List<Integer> getMovesForColor(char targetColor){
        List<Integer> filteredMoves = new ArrayList<>();
        char enemyColor;
        if(targetColor == 'w'){
            enemyColor = 'b';
        }else{
            enemyColor = 'w';
        }
        for (Piece piece : board) {
            if (piece.color == enemyColor) {
                if (!(piece instanceof Pawn)) {
                    filteredMoves.addAll(piece.getDiagonalSquares());
                    filteredMoves.addAll(piece.getLegalMoves());
                } else if (piece instanceof Pawn) {
                    filteredMoves.addAll(piece.getDiagonalSquares());
                }
            }
        }

        return filteredMoves;
    }

    /**
     * Uses the same color flip as getMovesForColor but reads each enemy piece's attackedSquares,
     * so computeAttacks must already have run on the given array.
     */
    public List<Integer> getAttackedSquares(Piece[] board, char targetColor){
        List<Integer> attackMoves = new ArrayList<>();
        char enemyColor;
        if(targetColor == 'w'){
            enemyColor = 'b';
        }else{
            enemyColor = 'w';
        }
        for (Piece piece : board) {
            if (piece.color == enemyColor && !(piece instanceof EmptySquare)) {
                attackMoves.addAll(piece.getAttackedSquares());
            }
        }

        return attackMoves;
    }
    public void fillEmptySquares(int pos, int len){
        for(int i = 0; i < len; i++){
            board[pos + i] = new EmptySquare(pos + i);
        }
    }
    public void setPiece(int k, Piece p){
        this.board[k] = p;
    }
    public void setTurn(String turn){
        this.turn = turn.charAt(0);
    }
    public void setCheck(boolean check){
        this.check = check;
    }
    /**
     * mode stays 0 here, while the Activity constructor sets 1; FenCodec.parseFen reads the
     * placement string reversed whenever mode is not 1.
     */
    public ChessBoard(){
        this.topRank = new int[]{0,1,2,3,4,5,6,7};
        this.bottomRank = new int[]{56,57,58,59,60,61,62,63};
        this.leftFile = new int[]{0, 8, 16, 24, 32, 40, 48, 56};
        this.rightFile = new int[]{7, 15, 23, 31, 39, 47, 55, 63};
        for(int i = 0; i < 64; i++){
            order[i] = i;
        }
        this.emptySquare = new EmptySquare(0);
        // -1 means no square is selected.
        selectedSquare = -1;
        this.history = new ArrayList<>();

    }
    public void computeAttacks(Piece[] board){
        for(int i = 0; i < 64; i++){
            if(!(board[i] instanceof EmptySquare)){
                board[i].generateAttacks(board);
            }
        }
    }
    /**
     * Arrays.sort reorders the caller's array in place before the binary search; the edge arrays
     * passed here are already ascending, so their order is unchanged.
     */
    public boolean containsSquare(int[] arr, int el){
        Arrays.sort(arr);
        return((Arrays.binarySearch(arr, el)) >= 0);
    }
    Activity activity;
    public int[] getOrder(){
        return order;
    }
    /**
     * Mutates and returns the same array: the start piece moves to end with its position updated,
     * and start receives a fresh EmptySquare clone positioned at start. Any piece at end is
     * overwritten, which is how a capture is represented.
     */
    public Piece[] movePiece(Piece[] board, int start, int end){
        board[end] = board[start]; // Send source to target
        board[end].setColor(board[start].getColor());
        board[end].setPosition(end);
        try {
            board[start] = (EmptySquare) emptySquare.clone(); // Add an empty square to marker
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            cloneNotSupportedException.printStackTrace();
        }
        board[start].setPosition(start);
        return board;
    }
    public int getMode() {
        return mode;
    }

    public void setTurn(char turn){
        this.turn = turn;
    }
    int mode;
    public void setMode(int mode) {
        this.mode = mode;
    }

    public char getTurn() {
        return turn;
    }

    public ChessBoard(Activity a){
        this.topRank = new int[]{0,1,2,3,4,5,6,7};
        this.bottomRank = new int[]{56,57,58,59,60,61,62,63};
        this.leftFile = new int[]{0, 8, 16, 24, 32, 40, 48, 56};
        this.rightFile = new int[]{7, 15, 23, 31, 39, 47, 55, 63};
        for(int i = 0; i < 64; i++){
            order[i] = i;
        }
        this.mode = 1;
        this.emptySquare = new EmptySquare(0);
        selectedSquare = -1;
        activity = a;
        this.history = new ArrayList<>();
    }

    public void setEnPassantSquare(int enPassantSquare) {
        this.enPassantSquare = enPassantSquare;
    }
    public void filterLegalMoves(){
        // Kings are generated last, as their moves depend on the other pieces' moves

        List<Integer> kings = new ArrayList<Integer>();
        // Records king squares for the second pass while all other pieces fill their move lists.
        for(int i = 0; i<64; i++){
            if(!(board[i] instanceof EmptySquare)){
                if(board[i] instanceof King){
                    kings.add(i);
                }else{
                    board[i].generateMoves(board);
                }
            }
        }
        for(int kingSquare : kings){
            board[kingSquare].generateMoves(board);
            // saved_board is the untouched reference and test_board the scratch copy that each
            // trial move mutates. Because copyBoard clones pieces, setPosition calls on the
            // scratch copy do not alter saved_board or the live board.
            Piece[] saved_board = ChessBoard.copyBoard(board);
            Piece[] test_board = ChessBoard.copyBoard(board);
            int index = 0;
            // Keep only the moves that don't leave this king attacked
            for(Piece p: saved_board){
                List<Integer> legalMoves = new ArrayList<>();
                // index advances for every square, so board[index] is the live piece at the same
                // index as p in the copy.
                if(!(p instanceof EmptySquare) &&p.getColor() == board[kingSquare].getColor()){
                    for(int target : p.getLegalMoves()){
                        // Each trial plays one move on the scratch board and recomputes every
                        // piece's attack set there.
                        Piece[] moved_board = movePiece(test_board, p.getPosition(), target);
                        computeAttacks(moved_board);

                        // For a king move the test is whether the destination itself is attacked,
                        // because the live king's position no longer shows where it stands after
                        // the move.
                        if(p instanceof King && !getAttackedSquares(moved_board, board[kingSquare].getColor()).contains(target)){
                            legalMoves.add(target);
                        }
                        // For any other piece, the move stays only if the live king square is
                        // absent from the enemy's attacked squares afterwards; a pinned piece
                        // stepping off the pin line is therefore dropped.
                        if(!(getAttackedSquares(moved_board, board[kingSquare].getColor()).contains(board[kingSquare].getPosition())) || p instanceof King){
                            if(!(p instanceof King)) {
                                legalMoves.add(target);
                            }
                        }
                        // Restores the scratch board before the next trial.
                        test_board = ChessBoard.copyBoard(saved_board);
                    }
                    // Replaces the live piece's move list with the filtered list.
                    board[index].setLegalMoves(legalMoves);
                }
                index++;
            }
            ((King)board[kingSquare]).isInCheck();
        }
    }

    public void setLastMoveTarget(int lastMoveTarget) {
        this.lastMoveTarget = lastMoveTarget;
    }

    public int getEnPassantSquare() {
        return enPassantSquare;
    }

    public void setHalfMoveClock(int halfMoveClock) {
        this.halfMoveClock = halfMoveClock;
    }

    public int getLastMoveTarget() {
        return lastMoveTarget;
    }

    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

    public boolean isCheck() {
        return check;
    }

    public int getMoveCount() {
        return moveCount;
    }
}
