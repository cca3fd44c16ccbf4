/*
 * Computes a rook's reach on a 64-square board stored row by row, with north and south 8 apart and
 * east and west 1 apart. generateMoves walks the four straight lines, putting empty squares and
 * the first enemy-held square into legalMoves and the first own-held square into diagonalSquares.
 * generateAttacks does the same walks into attackedSquares and records no own pieces. Both call
 * the Piece version first and use only the squares array and this piece's position and color.
 */
package com.tallevik.shatrang_tactics;

import java.util.ArrayList;

/*
 *  Contains the algorithm for rook movement.
 */
public class Rook extends Piece implements Cloneable{

    /**
     * Set true by the constructor; no method here changes it, and getUnmoved reports it.
     */
    boolean unmoved;

    /**
     * The lists start empty and are filled only by the generate methods.
     */
    public Rook(int position, char color) {
        this.color = color;
        this.position = position;
        this.legalMoves = new ArrayList<>();
        this.diagonalSquares = new ArrayList<>();
        this.unmoved = true;
        attackedSquares = new ArrayList<Integer>();
    }

    public void generateMoves(Piece[] squares) {
        // Only diagonalSquares is cleared in this method, because the walks append to it. Clearing
        // legalMoves is left to the Piece call.
        super.generateMoves(squares);
        diagonalSquares.clear();
        int downCursor = this.position;
        int upCursor = this.position;
        int leftCursor = this.position;
        int rightCursor = this.position;

        int northSquare = upCursor - 8;
        // Example: a rook on 60 with 52 and 44 empty and an enemy on 36 adds 52 and 44 here, then
        // 36 as a capture after the loop.
        while(northSquare >= 0 && squares[upCursor - 8] instanceof EmptySquare) {
            legalMoves.add(northSquare);
            upCursor -= 8;
            northSquare = upCursor - 8;
        }
        if(northSquare >= 0 && !(squares[northSquare] instanceof EmptySquare)
                && squares[northSquare].color != this.color) {
            legalMoves.add(northSquare);
        } else if(northSquare >= 0 && !(squares[northSquare] instanceof EmptySquare)
            && squares[northSquare].color == this.color) {
            diagonalSquares.add(northSquare);
        }

        int southSquare = this.position + 8;
        // 63 is the last valid index, so a rook on the bottom row skips this walk.
        while(southSquare <= 63 && squares[southSquare] instanceof EmptySquare) {
            legalMoves.add(southSquare);
            downCursor += 8;
            southSquare = downCursor + 8;
        }
        if(southSquare <= 63 && !(squares[southSquare] instanceof EmptySquare) && squares[southSquare].color != this.color) {
            legalMoves.add(southSquare);
        } else if(southSquare <= 63 && !(squares[southSquare] instanceof EmptySquare) &&
                squares[southSquare].color == this.color) {
            diagonalSquares.add(southSquare);
        }

        int eastSquare = this.position + 1;
        // The % 8 test stops the walk before it wraps onto the next row. Example: from 61, squares
        // 62 and 63 are added if empty, then 64 fails the <= 63 test.
        while(eastSquare <= 63 && (eastSquare % 8 != 0) &&
                squares[eastSquare] instanceof EmptySquare) {
            legalMoves.add(eastSquare);
            rightCursor += 1;
            eastSquare = rightCursor + 1;
        }
        if(eastSquare <= 63 && (eastSquare % 8 != 0) && !(squares[eastSquare] instanceof EmptySquare)
                && squares[eastSquare].color != this.color) {
            legalMoves.add(eastSquare);
        } else if(eastSquare <= 63 && (eastSquare % 8 != 0) && !(squares[eastSquare] instanceof EmptySquare)
                && squares[eastSquare].color == this.color) {
            diagonalSquares.add(eastSquare);
        }

        int westSquare = this.position - 1;
        // Column-0 squares are excluded by the loop test; an empty one is added by the check inside
        // the loop, or after it when the walk took no step. A rook already on leftFile skips this
        // walk, as its position - 1 is the far end of the row above.
        while(westSquare >= 0 && westSquare % 8 != 0 && squares[westSquare] instanceof EmptySquare
                && !containsSquare(ChessBoard.leftFile, this.position)) {
            // leftCursor becomes the westSquare just tested. Example: from 58, 57 is added, then
            // 56 (56 % 8 == 0) is added below if empty, and westSquare 56 ends the loop.
            legalMoves.add(--leftCursor);
            if((leftCursor - 1) == 0 && (leftCursor - 1) % 8 == 0
                    && squares[leftCursor - 1] instanceof EmptySquare) {
                legalMoves.add(leftCursor - 1);
            } else if ((leftCursor - 1) % 8 == 0 && squares[leftCursor - 1] instanceof EmptySquare) {
                legalMoves.add(leftCursor - 1);
            }
            westSquare = leftCursor - 1;
        }
        // Example: a rook on 9 tests westSquare 8. The loop stops at once because 8 % 8 == 0, and
        // 8 is added here if it is empty, since leftCursor is still 9.
        if(westSquare >= 0 && squares[westSquare] instanceof EmptySquare && !containsSquare(ChessBoard.leftFile, this.position)
                && leftCursor == this.position) {
            legalMoves.add(westSquare);
        }

        // This check has no % 8 test, so an occupied column-0 square is still judged as a capture
        // or a blocker.
        if(westSquare >= 0 && !(squares[westSquare] instanceof EmptySquare) &&
                squares[westSquare].color != this.color && !containsSquare(ChessBoard.leftFile, this.position)) {
            legalMoves.add(westSquare);
        } else if(westSquare >= 0 && !(squares[westSquare] instanceof EmptySquare) &&
                squares[westSquare].color == this.color && !containsSquare(ChessBoard.leftFile, this.position)) {
            diagonalSquares.add(westSquare);
        }
    }

    public boolean getUnmoved() {
        return unmoved;
    }

    public void generateAttacks(Piece[] squares) {
        // attackedSquares is only appended to here, so each call adds to whatever the Piece
        // version leaves there.
        super.generateAttacks(squares);
        int downCursor = this.position;
        int upCursor = this.position;
        int leftCursor = this.position;
        int rightCursor = this.position;

        int northSquare = upCursor - 8;
        // These are the same walks as generateMoves, except that blockers are never stored.
        while(northSquare >= 0 && squares[upCursor - 8] instanceof EmptySquare) {
            this.attackedSquares.add(northSquare);
            upCursor -= 8;
            northSquare = upCursor - 8;
        }
        if(northSquare >= 0 && !(squares[northSquare] instanceof EmptySquare)
                && squares[northSquare].color != this.color) {
            this.attackedSquares.add(northSquare);
        }

        int southSquare = this.position + 8;
        while(southSquare <= 63 && squares[southSquare] instanceof EmptySquare) {
            attackedSquares.add(southSquare);
            downCursor += 8;
            southSquare = downCursor + 8;
        }
        if(southSquare <= 63 && !(squares[southSquare] instanceof EmptySquare) && squares[southSquare].color != this.color) {
            this.attackedSquares.add(southSquare);
        }

        int eastSquare = this.position + 1;
        while(eastSquare <= 63 && (eastSquare % 8 != 0) &&
                squares[eastSquare] instanceof EmptySquare) {
            this.attackedSquares.add(eastSquare);
            rightCursor += 1;
            eastSquare = rightCursor + 1;
        }
        if(eastSquare <= 63 && (eastSquare % 8 != 0) && !(squares[eastSquare] instanceof EmptySquare)
                && squares[eastSquare].color != this.color) {
            this.attackedSquares.add(eastSquare);
        }

        int westSquare = this.position - 1;
        // Same west walk as generateMoves, including the column-0 additions inside the loop and
        // the zero-step check after it.
        while(westSquare >= 0 && westSquare % 8 != 0 && squares[westSquare] instanceof EmptySquare
                && !containsSquare(ChessBoard.leftFile, this.position)) {
            this.attackedSquares.add(--leftCursor);
            if ((leftCursor - 1) == 0 && (leftCursor - 1) % 8 == 0
                    && squares[leftCursor - 1] instanceof EmptySquare) {
                this.attackedSquares.add(leftCursor - 1);
            } else if ((leftCursor - 1) % 8 == 0 && squares[leftCursor - 1] instanceof EmptySquare
                    && !containsSquare(ChessBoard.leftFile, this.position)) {
                this.attackedSquares.add(leftCursor - 1);
            }
            westSquare = leftCursor - 1;
        }
        if(westSquare >= 0 && squares[westSquare] instanceof EmptySquare && !containsSquare(ChessBoard.leftFile, this.position)
                && leftCursor == this.position) {
            this.attackedSquares.add(westSquare);
        }

        // Only an enemy on westSquare is added; an own piece ends the line without being recorded.
        if(westSquare >= 0 && !(squares[westSquare] instanceof EmptySquare) &&
                squares[westSquare].color != this.color && !containsSquare(ChessBoard.leftFile, this.position)) {
            this.attackedSquares.add(westSquare);
        }
    }

    /**
     * Delegates to the Piece clone and copies no list here.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
