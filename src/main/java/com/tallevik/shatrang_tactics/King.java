/*
 * Generates a king's move and attack sets on the 64-square array. Both methods build the
 * neighbouring squares, leaving out offsets that would wrap across the left or right file. They
 * then drop indices outside 0..63 and any square the other side reaches, which they take from the
 * owning ChessBoard's getMovesForColor. Those enemy lists come from the ChessBoard's live board
 * rather than the array passed in, so enemy pieces must already have generated their moves, as
 * ChessBoard.filterLegalMoves arranges. generateMoves also adds castling destinations when the
 * rights, rook, empty path and safe squares allow it.
 */
package com.tallevik.shatrang_tactics;

import java.util.ArrayList;
import java.util.List;

public class King extends Piece {

    /**
     * Castling rights taken from the FEN castling field at construction.
     */
    boolean canCastleQueenside, canCastleKingside;
    /**
     * An extra switch over castling, true at start and changed through setCastleAllowed.
     */
    boolean castleAllowed;
    /**
     * Both generate methods only ever set this to true, when the king's square is in the enemy
     * set; nothing here clears it.
     */
    boolean inCheck;
    ChessBoard board;
    public King(int position, char color, boolean canCastleQueenside, boolean canCastleKingside, ChessBoard board){
        this.color = color;
        this.position = position;
        this.legalMoves = new ArrayList<>();
        this.diagonalSquares = new ArrayList<>();
        this.canCastleQueenside = canCastleQueenside;
        this.canCastleKingside = canCastleKingside;
        this.castleAllowed = true;
        this.inCheck = false;
        this.attackedSquares = new ArrayList<>();
        this.board = board;

    }

    public void setCastleAllowed(boolean c){
        this.castleAllowed = c;
    }
    @Override
    public void generateMoves(Piece[] board) {
        super.generateMoves(board);

        // diagonalSquares receives every on-board neighbour below, own pieces included. An enemy
        // king reading it through getMovesForColor therefore excludes squares next to this king
        // and the own pieces it defends.
        diagonalSquares.clear();

        List<Integer> attackedSquares;
        int[] possibleMoves;
        // Neighbouring squares, leaving out those that would wrap around an edge file
        // pos + 1 (E), pos + 7 (SW), pos + 8 (S), pos + 9 (SE)
        // pos - 1 (W), pos - 7 (NE), pos - 8 (N), pos - 9 (NW)
        if (containsSquare(ChessBoard.rightFile, this.position)) {
            // The right-file case drops +1, -7 and +9; at 7, for example, the candidates 14, 15,
            // 6, -1 and -2 leave 14, 15 and 6 after the range check.
            possibleMoves = new int[]{
                    this.position + 7,
                    this.position + 8,
                    this.position - 1,
                    this.position - 8,
                    this.position - 9,

            };
        } else if (containsSquare(ChessBoard.leftFile, this.position)) {
            // The left-file case drops -1, +7 and -9.
            possibleMoves = new int[]{
                    this.position + 1,
                    this.position + 8,
                    this.position + 9,
                    this.position - 8,
                    this.position - 7,
            };
        } else {
            // Regular adjacent queries
            possibleMoves = new int[]{
                    this.position + 1,
                    this.position + 7,
                    this.position + 8,
                    this.position + 9,
                    this.position - 1,
                    this.position - 7,
                    this.position - 8,
                    this.position - 9
            };
        }
        // Computed once here and reused for both the plain moves and the castling checks.
        attackedSquares = this.board.getMovesForColor(this.color);
        if(attackedSquares.contains(this.position)) this.inCheck = true;

        for(int i : possibleMoves){
            if(i >= 0 && i <= 63) {
                // A neighbour is kept if it is empty or enemy-held and no enemy reaches it, so
                // capturing a piece its defenders list is excluded.
                if(board[i] instanceof EmptySquare || board[i].color != this.color) {
                    if(!attackedSquares.contains(i))
                        this.legalMoves.add(i);
                }
            }
        }
        for(int i : possibleMoves){
            if(i >= 0 && i <= 63) {
               this.diagonalSquares.add(i);
            }
        }
        // handle castle. The king crosses and lands on squares that must be safe; the square beside
        // the queenside rook only has to be empty.
        if(canCastleQueenside && !isInCheck()) // Queenside
        if(board[56] instanceof Rook && ((Rook)board[56]).getUnmoved() && board[56].getColor() == this.color){
            if(isCastleAllowed()){
                if(!(attackedSquares.contains(58)) && !(attackedSquares.contains(59))){
                    if(board[57] instanceof EmptySquare && board[58] instanceof EmptySquare && board[59] instanceof EmptySquare){
                        this.legalMoves.add(58);
                    }
                }
            }
        }
        if(canCastleKingside && !isInCheck()) // Kingside
        if(board[63] instanceof Rook && board[63].getColor() == this.color && ((Rook)board[63]).getUnmoved()){
            if(isCastleAllowed()){
                if(!(attackedSquares.contains(62)) && !(attackedSquares.contains(61))){
                    if(board[62] instanceof EmptySquare && board[61] instanceof EmptySquare){
                      this.legalMoves.add(62);
                    }
                }
            }
        }
        if(canCastleQueenside && !isInCheck()) // Queenside
        if(board[0] instanceof Rook && ((Rook)board[0]).getUnmoved() && board[0].getColor() == this.color){
            if(isCastleAllowed()){
                if(!(attackedSquares.contains(2)) && !(attackedSquares.contains(3))){
                    if(board[1] instanceof EmptySquare && board[2] instanceof EmptySquare && board[3] instanceof EmptySquare){
                        this.legalMoves.add(2);
                    }
                }
            }
        }
        if(canCastleKingside && !isInCheck()) // Kingside
            if(board[7] instanceof Rook && board[7].getColor() == this.color && ((Rook)board[7]).getUnmoved()){
                if(isCastleAllowed()){
                    if(!(attackedSquares.contains(6)) && !(attackedSquares.contains(5))){
                        if(board[6] instanceof EmptySquare && board[5] instanceof EmptySquare){
                            this.legalMoves.add(6);
                        }
                    }
                }
            }
    }

    public boolean isCastleAllowed() {
        return castleAllowed;
    }

    @Override
    public void generateAttacks(Piece[] board) {
        // Fills attackedSquares with the same neighbour and range filtering as generateMoves, but
        // without castling.
        super.generateAttacks(board);
        List<Integer> attackedSquaresEnemy;
        int[] possibleMoves;
        if (containsSquare(ChessBoard.rightFile, this.position)) {
            possibleMoves = new int[]{
                    this.position + 7,
                    this.position + 8,
                    this.position - 1,
                    this.position - 8,
                    this.position - 9,

            };
        } else if (containsSquare(ChessBoard.leftFile, this.position)) {
            possibleMoves = new int[]{
                    this.position + 1,
                    this.position + 8,
                    this.position + 9,
                    this.position - 8,
                    this.position - 7,
            };
        } else {
            // Regular adjacent queries
            possibleMoves = new int[]{
                    this.position + 1,
                    this.position + 7,
                    this.position + 8,
                    this.position + 9,
                    this.position - 1,
                    this.position - 7,
                    this.position - 8,
                    this.position - 9
            };
        }
        // As in generateMoves, enemy moves come from the live ChessBoard even when this runs on a
        // scratch array from filterLegalMoves, while the board[i] checks below read the array
        // passed in.
        attackedSquaresEnemy = this.board.getMovesForColor(this.color);
        if(attackedSquaresEnemy.contains(this.position)) this.inCheck = true;

        for(int i : possibleMoves){
            if(i >= 0 && i <= 63) {
                if(board[i] instanceof EmptySquare || board[i].color != this.color) {
                    if(!attackedSquaresEnemy.contains(i))
                        this.attackedSquares.add(i);
                }
            }
        }
    }
    public boolean isInCheck(){
        return inCheck;
    }
}
