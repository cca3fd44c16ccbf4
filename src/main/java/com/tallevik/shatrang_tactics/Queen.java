/*
 * Computes a queen's reach on a 64-square board stored row by row. In that layout north is -8,
 * south is +8, east is +1, west is -1, and the diagonal steps are ±7 and ±9. generateMoves walks
 * the four straight lines and then the four diagonals. On each line it puts empty squares and the
 * first enemy-held square into legalMoves, and the first own-held square into diagonalSquares.
 * generateAttacks repeats the same walks but only fills attackedSquares, so own-held blockers are
 * recorded nowhere. Both call the Piece version first and then read only the squares array and
 * this piece's position and color, so the caller must pass the board the piece is on.
 */
package com.tallevik.shatrang_tactics;

import java.util.ArrayList;

/*
 *  Contains the algorithm for queen movement.
 */
public class Queen extends Piece implements Cloneable{

    /**
     * All three lists start empty and hold nothing for this position until generateMoves or
     * generateAttacks has run against a board.
     */
    public Queen(int position, char color) {
        this.color = color;
        this.position = position;
        this.legalMoves = new ArrayList<>();
        this.diagonalSquares = new ArrayList<>();
        this.attackedSquares = new ArrayList<>();
    }

    @Override
    public void generateMoves(Piece[] squares) {
        // The Piece version runs before any square is appended; this method itself never empties
        // legalMoves, so what legalMoves holds beforehand is left to that call.
        super.generateMoves(squares);
        // diagonalSquares is emptied on every call because every walk below only appends to it.
        diagonalSquares.clear();
        // Each cursor marks the last empty square reached in its direction, and the matching
        // ...Square variable is the next square to test.
        int downCursor = this.position;
        int upCursor = this.position;
        int leftCursor = this.position;
        int rightCursor = this.position;

        int northSquare = upCursor - 8;
        // squares[upCursor - 8] is the same square as northSquare. Example: a queen on 35 with an
        // empty file above adds 27, 19, 11 and 3, then northSquare becomes -5 and the walk ends
        // with nothing left to judge.
        while(northSquare >= 0 && squares[upCursor - 8] instanceof EmptySquare) {
            legalMoves.add(northSquare);
            upCursor -= 8;
            northSquare = upCursor - 8;
        }
        // Judges the square that ended the walk. An enemy piece there is a capture and an own
        // piece is a blocker. When the walk ran off the board (northSquare < 0), neither branch
        // fires.
        if(northSquare >= 0 && !(squares[northSquare] instanceof EmptySquare)
                && squares[northSquare].color != this.color) {
            legalMoves.add(northSquare);
        } else if(northSquare >= 0 && !(squares[northSquare] instanceof EmptySquare)
                && squares[northSquare].color == this.color) {
            diagonalSquares.add(northSquare);
        }

        int southSquare = this.position + 8;
        // The same walk downward; 63 is the last valid index, so a queen on the bottom row tests
        // nothing here.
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
        // The % 8 test stops the walk before it wraps onto the next row. Example: from 13, squares
        // 14 and 15 are added if empty, then 16 % 8 == 0 ends the loop and the checks below also
        // refuse 16.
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

        // The % 8 test keeps the loop off column 0, and the leftFile test skips the walk for a
        // queen already there: its position - 1 is the far end of the row above. An empty column-0
        // square is added by the check inside the loop, or after it when the walk took no step.
        int westSquare = this.position - 1;
        while(westSquare >= 0 && westSquare % 8 != 0 && squares[westSquare] instanceof EmptySquare
                && !containsSquare(ChessBoard.leftFile, this.position)) {
            // Pre-decrementing makes leftCursor equal to the westSquare just tested, so that
            // square is added and the cursor moves onto it.
            legalMoves.add(--leftCursor);
            // Both branches add the same column-0 square, and the first can only match square 0.
            // Example: from 27, 26 and 25 are added. Then 24 is added here if it is empty,
            // westSquare becomes 24, and the % 8 test ends the loop.
            if((leftCursor - 1) == 0 && (leftCursor - 1) % 8 == 0
                    && squares[leftCursor - 1] instanceof EmptySquare) {
                legalMoves.add(leftCursor - 1);
            } else if ((leftCursor - 1) % 8 == 0 && squares[leftCursor - 1] instanceof EmptySquare) {
                legalMoves.add(leftCursor - 1);
            }
            // Advancing westSquare through leftCursor keeps the two one square apart, which the
            // checks after the loop rely on.
            westSquare = leftCursor - 1;
        }
        // An empty square that ended a walk of no steps is also added as a move.
        if(westSquare >= 0 && squares[westSquare] instanceof EmptySquare && !containsSquare(ChessBoard.leftFile, this.position)
                && leftCursor == this.position) {
            legalMoves.add(westSquare);
        }

        // This check has no % 8 test, so an occupied column-0 square is still judged as a capture
        // or a blocker. Example: from 27 with an enemy on 24, the walk stops at 24 and 24 is added
        // here.
        if(westSquare >= 0 && !(squares[westSquare] instanceof EmptySquare) &&
                squares[westSquare].color != this.color && !containsSquare(ChessBoard.leftFile, this.position)) {
            legalMoves.add(westSquare);
        } else if(westSquare >= 0 && !(squares[westSquare] instanceof EmptySquare) &&
                squares[westSquare].color == this.color && !containsSquare(ChessBoard.leftFile, this.position)) {
            diagonalSquares.add(westSquare);
        }

        // The diagonal blocks below use their own cursors. Each block is skipped when the queen
        // already stands on one of the two edges that its direction would cross.
        int northEastCursor = this.position;
        int northWestCursor = this.position;
        int southWestCursor = this.position;
        int southEastCursor = this.position;

        // Squares held by own pieces are collected in diagonalSquares
        int northEast;
        if(!containsSquare(ChessBoard.topRank, this.position) && !containsSquare(ChessBoard.rightFile, this.position)) {
            northEast = northEastCursor;
            // The loop only steps onto squares that lie on neither edge. An own piece ends it as a
            // blocker; an empty square is added and the walk goes on; any other piece is added as
            // a capture and ends it.
            while (!containsSquare(ChessBoard.topRank, northEast - 7) &&
                    !containsSquare(ChessBoard.rightFile, northEast - 7)) {
                if(squares[northEast - 7].color == this.color) {
                    diagonalSquares.add(northEast - 7);
                    break;
                } else if(squares[northEast - 7] instanceof EmptySquare) {
                    legalMoves.add(northEast - 7);
                    northEast -= 7;
                } else {
                    legalMoves.add(northEast - 7);
                    break;
                }
            }

            // Runs only when the loop ended because the next square is on an edge; after a break,
            // northEast - 7 is on neither edge and both tests fail. Empty squares carry color 'e',
            // so an empty edge square passes the != test and is added like a capture. Example:
            // from 50 with 43, 36, 29 and 22 empty, if rightFile holds 15 the walk stops there and
            // 15 is added unless an own piece holds it.
            if((containsSquare(ChessBoard.topRank, northEast - 7) || containsSquare(ChessBoard.rightFile, northEast - 7))
                    && squares[northEast - 7].color != this.color) {
                legalMoves.add(northEast - 7);
            } else if((containsSquare(ChessBoard.topRank, northEast - 7) || containsSquare(ChessBoard.rightFile, northEast - 7))
                && squares[northEast - 7].color == this.color) {
                diagonalSquares.add(northEast - 7);
            }
        }
        int northWest;
        // Mirrors the north-east block with a step of -9, bounded by topRank and leftFile.
        if(!containsSquare(ChessBoard.topRank, this.position) && !containsSquare(ChessBoard.leftFile, this.position)) {
            northWest = northWestCursor;
            while (!containsSquare(ChessBoard.topRank, northWest - 9) &&
                    !containsSquare(ChessBoard.leftFile, northWest - 9)) {
                if(squares[northWest - 9].color == this.color) {
                    diagonalSquares.add(northWest - 9);
                    break;
                } else if(squares[northWest - 9] instanceof EmptySquare) {
                    legalMoves.add(northWest - 9);
                    northWest -= 9;
                } else {
                    legalMoves.add(northWest - 9);
                    break;
                }
            }

            // As for north-east, this only fires when the next square lies on topRank or leftFile,
            // whether it is empty or enemy-held.
            if((containsSquare(ChessBoard.topRank, northWest - 9) || containsSquare(ChessBoard.leftFile, northWest - 9))
                    && squares[northWest - 9].color != this.color) {
                legalMoves.add(northWest - 9);
            } else if((containsSquare(ChessBoard.topRank, northWest - 9) || containsSquare(ChessBoard.leftFile, northWest - 9))
                    && squares[northWest - 9].color == this.color) {
                diagonalSquares.add(northWest - 9);
            }
        }
        int southWest;
        // Mirrors the same pattern with a step of +7, bounded by bottomRank and leftFile.
        if(!containsSquare(ChessBoard.bottomRank, this.position) && !containsSquare(ChessBoard.leftFile, this.position)) {
            southWest = southWestCursor;
            while (!containsSquare(ChessBoard.bottomRank, southWest + 7) &&
                    !containsSquare(ChessBoard.leftFile, southWest + 7)) {
                if(squares[southWest + 7].color == this.color) {
                    diagonalSquares.add(southWest + 7);
                    break;
                } else if(squares[southWest + 7] instanceof EmptySquare) {
                    legalMoves.add(southWest + 7);
                    southWest += 7;
                } else {
                    legalMoves.add(southWest + 7);
                    break;
                }
            }

            // Only reached when the walk ended on a bottomRank or leftFile square; an own piece
            // there becomes a blocker instead.
            if((containsSquare(ChessBoard.bottomRank, southWest + 7) || containsSquare(ChessBoard.leftFile,
                    southWest + 7 )) && squares[southWest + 7].color != this.color) {
                legalMoves.add(southWest + 7);
            } else if((containsSquare(ChessBoard.bottomRank, southWest + 7) || containsSquare(ChessBoard.leftFile,
                    southWest + 7 )) && squares[southWest + 7].color == this.color) {
                diagonalSquares.add(southWest + 7);
            }
        }

        int southEast;
        // Mirrors the same pattern with a step of +9, bounded by bottomRank and rightFile.
        if(!containsSquare(ChessBoard.bottomRank, this.position) && !containsSquare(ChessBoard.rightFile, this.position)) {
            southEast = southEastCursor;
            while (!containsSquare(ChessBoard.bottomRank, southEast + 9) &&
                    !containsSquare(ChessBoard.rightFile, southEast + 9)) {
                if(squares[southEast + 9].color == this.color) {
                    diagonalSquares.add(southEast + 9);
                    break;
                } else if(squares[southEast + 9] instanceof EmptySquare) {
                    legalMoves.add(southEast + 9);
                    southEast += 9;
                } else {
                    legalMoves.add(southEast + 9);
                    break;
                }
            }

            // Judges the edge square that ended the south-east walk in the same way as the other
            // three diagonals.
            if((containsSquare(ChessBoard.bottomRank, southEast + 9) || containsSquare(ChessBoard.rightFile, southEast + 9))
                    && squares[southEast + 9].color != this.color) {
                legalMoves.add(southEast + 9);
            } else if((containsSquare(ChessBoard.bottomRank, southEast + 9) || containsSquare(ChessBoard.rightFile, southEast + 9))
                    && squares[southEast + 9].color == this.color) {
                diagonalSquares.add(southEast + 9);
            }
        }
    }

    @Override
    public void generateAttacks(Piece[] squares) {
        // attackedSquares is never cleared in this method, so each call appends to whatever the
        // Piece version leaves there.
        super.generateAttacks(squares);
        int downCursor = this.position;
        int upCursor = this.position;
        int leftCursor = this.position;
        int rightCursor = this.position;

        int northSquare = upCursor - 8;
        // Same walks as generateMoves. An own piece at the end of a line is skipped rather than
        // stored, so attackedSquares holds only empty squares and enemy-held squares.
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
        // Same west walk as in generateMoves: column-0 squares are added inside the loop, or by
        // the check after it when no step was taken.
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

        if(westSquare >= 0 && !(squares[westSquare] instanceof EmptySquare) &&
                squares[westSquare].color != this.color && !containsSquare(ChessBoard.leftFile, this.position)) {
            this.attackedSquares.add(westSquare);
        }

        int northEastCursor = this.position;
        int northWestCursor = this.position;
        int southWestCursor = this.position;
        int southEastCursor = this.position;

        int northEast;
        if(!containsSquare(ChessBoard.topRank, this.position) && !containsSquare(ChessBoard.rightFile, this.position)) {
            northEast = northEastCursor;
            // Here the own-color test sits in the loop condition, so an own piece simply ends the
            // walk. The check after the loop then rejects it, because its square is either on
            // neither edge or fails the != test.
            while (!containsSquare(ChessBoard.topRank, northEast - 7) &&
                    !containsSquare(ChessBoard.rightFile, northEast - 7) &&
                    !(squares[northEast - 7].color == this.color)) {
                if(squares[northEast - 7] instanceof EmptySquare) {
                    this.attackedSquares.add(northEast - 7);
                    northEast -= 7;
                } else {
                    this.attackedSquares.add(northEast - 7);
                    break;
                }
            }

            // Adds the edge square that ended the walk when it is empty or enemy-held.
            if((containsSquare(ChessBoard.topRank, northEast - 7) || containsSquare(ChessBoard.rightFile, northEast - 7))
                    && squares[northEast - 7].color != this.color) {
                this.attackedSquares.add(northEast - 7);
            }
        }
        int northWest;
        if(!containsSquare(ChessBoard.topRank, this.position) && !containsSquare(ChessBoard.leftFile, this.position)) {
            northWest = northWestCursor;
            while (!containsSquare(ChessBoard.topRank, northWest - 9) &&
                    !containsSquare(ChessBoard.leftFile, northWest - 9) &&
                    !(squares[northWest - 9].color == this.color)) {
                if(squares[northWest - 9] instanceof EmptySquare) {
                    this.attackedSquares.add(northWest - 9);
                    northWest -= 9;
                } else {
                    this.attackedSquares.add(northWest - 9);
                    break;
                }
            }

            // The same edge check for the north-west walk; color is this piece's own field.
            if((containsSquare(ChessBoard.topRank, northWest - 9) || containsSquare(ChessBoard.leftFile, northWest - 9))
                    && squares[northWest - 9].color != color) {
                this.attackedSquares.add(northWest - 9);
            }
        }
        int southWest;
        if(!containsSquare(ChessBoard.bottomRank, this.position) && !containsSquare(ChessBoard.leftFile, this.position)) {
            southWest = southWestCursor;
            while (!containsSquare(ChessBoard.bottomRank, southWest + 7) &&
                    !containsSquare(ChessBoard.leftFile, southWest + 7) &&
                    !(squares[southWest + 7].color == this.color)) {
                if(squares[southWest + 7] instanceof EmptySquare) {
                    this.attackedSquares.add(southWest + 7);
                    southWest += 7;
                } else {
                    this.attackedSquares.add(southWest + 7);
                    break;
                }
            }

            // The same edge check for the south-west walk.
            if((containsSquare(ChessBoard.bottomRank, southWest + 7) || containsSquare(ChessBoard.leftFile,
                    southWest + 7 )) && squares[southWest + 7].color != this.color) {
                this.attackedSquares.add(southWest + 7);
            }
        }

        int southEast;
        if(!containsSquare(ChessBoard.bottomRank, this.position) && !containsSquare(ChessBoard.rightFile, this.position)) {
            southEast = southEastCursor;
            while (!containsSquare(ChessBoard.bottomRank, southEast + 9) &&
                    !containsSquare(ChessBoard.rightFile, southEast + 9) &&
                    !(squares[southEast + 9].color == this.color)) {
                if(squares[southEast + 9] instanceof EmptySquare) {
                    this.attackedSquares.add(southEast + 9);
                    southEast += 9;
                } else {
                    this.attackedSquares.add(southEast + 9);
                    break;
                }
            }

            // The same edge check for the south-east walk, which ends this piece's attack list.
            if((containsSquare(ChessBoard.bottomRank, southEast + 9) || containsSquare(ChessBoard.rightFile, southEast + 9))
                    && squares[southEast + 9].color !=this.color) {
                this.attackedSquares.add(southEast + 9);
            }
        }
    }

    /**
     * Delegates to the Piece clone and copies no list here, so whether a clone shares legalMoves
     * and the other lists depends on that call.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
