/*
 * Computes moves and attacked squares for a piece that slides along the four diagonals of a
 * 64-square board numbered row by row. Each ray steps by -7 (up-right), -9 (up-left), +7
 * (down-left) or +9 (down-right). A ray stops at the first occupied square or at a square in one
 * of ChessBoard's edge rank or file sets. generateMoves sorts the reached squares into legalMoves
 * and diagonalSquares, and generateAttacks fills attackedSquares. Both methods read only
 * boardSquares and this piece's position and color.
 */
package com.tallevik.shatrang_tactics;

import java.util.ArrayList;

public class SlidingPiece extends Piece implements Cloneable
{
    /**
     * All three lists are created up front, so the generators can clear and fill them without null
     * checks.
     */
    public SlidingPiece(int position, char color) {
        this.color = color;
        this.position = position;
        legalMoves = new ArrayList<>();
        diagonalSquares = new ArrayList<>();
        attackedSquares = new ArrayList<>();
    }

    /**
     * Sorts the reachable diagonal squares into legalMoves (empty or other-colored) and
     * diagonalSquares (own pieces, which end the ray). Both are cleared first.
     */
    @Override
    public void generateMoves(Piece[] boardSquares) {
        super.generateMoves(boardSquares);
        diagonalSquares.clear();

        // Go to the upper right.
        // A walk stops on the board edge; the edge square is handled after the loop.
        if (!containsSquare(ChessBoard.topRank, position) && !containsSquare(ChessBoard.rightFile, position)) {
            int square = position;
            while(true) {
                square -= 7;
                // The edge test comes before the square is read, so the loop never examines an
                // edge square; the check after the loop handles it.
                if (containsSquare(ChessBoard.topRank, square) || containsSquare(ChessBoard.rightFile, square))
                    break;

                Piece destinationPiece = boardSquares[square];
                // An own piece is recorded in diagonalSquares and ends the ray. Any other square
                // has a different color and counts as a move, and only an empty square lets the
                // ray continue.
                if (destinationPiece.color == color) {
                    diagonalSquares.add(square);
                    break;
                }
                if (destinationPiece instanceof EmptySquare)
                    legalMoves.add(square);
                else {
                    legalMoves.add(square);
                    break;
                }
            }

            // Edge membership is tested again because the loop also exits after hitting a piece on
            // an inner square, and that square must not be added twice. Example: from 36, with 29
            // and 22 empty and 15 in an edge set, the loop adds 29 and 22 and breaks at 15. This
            // check then adds 15 to legalMoves, or to diagonalSquares if an own piece stands
            // there.
            if ((containsSquare(ChessBoard.topRank, square) || (containsSquare(ChessBoard.rightFile, square))) &&
                    boardSquares[square].color != color)
                legalMoves.add(square);
            else if((containsSquare(ChessBoard.topRank, square) || containsSquare(ChessBoard.rightFile, square)) &&
                    boardSquares[square].color == color)
                diagonalSquares.add(square);
        }

        // Go to the upper left.
        if (!containsSquare(ChessBoard.topRank, position) && !containsSquare(ChessBoard.leftFile, position)) {
            int square = position;
            while(true) {
                square -= 9;
                if (containsSquare(ChessBoard.topRank, square) || containsSquare(ChessBoard.leftFile, square))
                    break;

                Piece destinationPiece = boardSquares[square];

                if (destinationPiece.color == color) {
                    diagonalSquares.add(square);
                    break;
                }

                if (destinationPiece instanceof EmptySquare)
                    legalMoves.add(square);
                else {
                    legalMoves.add(square);
                    break;
                }
            }

            if ((containsSquare(ChessBoard.topRank, square) || (containsSquare(ChessBoard.leftFile, square))) &&
                    boardSquares[square].color != color)
                legalMoves.add(square);
            else if((containsSquare(ChessBoard.topRank, square) || containsSquare(ChessBoard.leftFile, square)) &&
                    boardSquares[square].color == color)
                diagonalSquares.add(square);
        }

        // Go to the lower left
        if (!containsSquare(ChessBoard.bottomRank, position) && !containsSquare(ChessBoard.leftFile, position)) {
            int square = position;
            while(true) {
                square += 7;
                if (containsSquare(ChessBoard.bottomRank, square) || containsSquare(ChessBoard.leftFile, square))
                    break;

                Piece destinationPiece = boardSquares[square];
                if (destinationPiece.color == color) {
                    diagonalSquares.add(square);
                    break;
                }
                if (destinationPiece instanceof EmptySquare)
                    legalMoves.add(square);
                else {
                    legalMoves.add(square);
                    break;
                }
            }
            // When the first step already lands on an edge square, the loop breaks at once and
            // this check gives the ray's only result.
            if ((containsSquare(ChessBoard.bottomRank, square) || (containsSquare(ChessBoard.leftFile, square))) &&
                    boardSquares[square].color != color)
                legalMoves.add(square);
            else if((containsSquare(ChessBoard.bottomRank, square) || containsSquare(ChessBoard.leftFile, square)) &&
                    boardSquares[square].color == color)
                diagonalSquares.add(square);
        }

        // Go to the lower right
        if (!containsSquare(ChessBoard.bottomRank, position) && !containsSquare(ChessBoard.rightFile, position)) {
            int square = position;
            while(true) {
                square += 9;
                if (containsSquare(ChessBoard.bottomRank, square) || containsSquare(ChessBoard.rightFile, square))
                    break;

                Piece destinationPiece = boardSquares[square];

                if (destinationPiece.color == color) {
                    diagonalSquares.add(square);
                    break;
                }
                if (destinationPiece instanceof EmptySquare)
                    legalMoves.add(square);
                else {
                    legalMoves.add(square);
                    break;
                }
            }

            if ((containsSquare(ChessBoard.bottomRank, square) || (containsSquare(ChessBoard.rightFile, square))) &&
                    boardSquares[square].color != color)
                legalMoves.add(square);
            else if((containsSquare(ChessBoard.bottomRank, square) || containsSquare(ChessBoard.rightFile, square)) &&
                    boardSquares[square].color == color)
                diagonalSquares.add(square);
        }
    }

    /**
     * Fills attackedSquares along the same four rays. An own piece ends a ray without being
     * recorded; super.generateAttacks clears the list first.
     */
    @Override
    public void generateAttacks(Piece[] boardSquares) {
        // This is the same ray walk as generateMoves, but it never touches legalMoves or
        // diagonalSquares.
        super.generateAttacks(boardSquares);

        // Go to the upper right.
        if (!containsSquare(ChessBoard.topRank, position) && !containsSquare(ChessBoard.rightFile, position)) {
            int square = position;
            while(true) {
                square -= 7;
                if (containsSquare(ChessBoard.topRank, square) || containsSquare(ChessBoard.rightFile, square))
                    break;

                Piece destinationPiece = boardSquares[square];
                // The color test comes first: any square not of this piece's color is attacked,
                // and only an empty one lets the ray go on.
                if (destinationPiece.color != color) {
                    if (destinationPiece instanceof EmptySquare)
                        attackedSquares.add(square);
                    else {
                        attackedSquares.add(square);
                        break;
                    }
                } else
                    break;
            }
            // As in generateMoves, an edge square is added only when the walk stopped on the edge.
            // A ray that ended on an inner piece leaves square off the edge, and an own piece on
            // the edge adds nothing.
            if ((containsSquare(ChessBoard.topRank, square) || (containsSquare(ChessBoard.rightFile, square))) &&
                    boardSquares[square].color != color)
                attackedSquares.add(square);
        }

        // Go to the upper left.
        if (!containsSquare(ChessBoard.topRank, position) && !containsSquare(ChessBoard.leftFile, position)) {
            int square = position;
            while(true) {
                square -= 9;
                if (containsSquare(ChessBoard.topRank, square) || containsSquare(ChessBoard.leftFile, square))
                    break;

                Piece destinationPiece = boardSquares[square];
                if (destinationPiece.color != color) {
                    if (destinationPiece instanceof EmptySquare)
                        attackedSquares.add(square);
                    else {
                        attackedSquares.add(square);
                        break;
                    }
                } else
                    break;
            }
            if ((containsSquare(ChessBoard.topRank, square) || (containsSquare(ChessBoard.leftFile, square))) &&
                    boardSquares[square].color != color)
                attackedSquares.add(square);
        }

        // Go to the lower left
        if (!containsSquare(ChessBoard.bottomRank, position) && !containsSquare(ChessBoard.leftFile, position)) {
            int square = position;
            while(true) {
                // +7 here, and +9 further on, walk downward, so the bottom rank becomes the
                // stopping edge.
                square += 7;
                if (containsSquare(ChessBoard.bottomRank, square) || containsSquare(ChessBoard.leftFile, square))
                    break;

                Piece destinationPiece = boardSquares[square];
                if (destinationPiece.color != color) {
                    if (destinationPiece instanceof EmptySquare)
                        attackedSquares.add(square);
                    else {
                        attackedSquares.add(square);
                        break;
                    }
                } else
                    break;
            }
            if ((containsSquare(ChessBoard.bottomRank, square) || (containsSquare(ChessBoard.leftFile, square))) &&
                    boardSquares[square].color != color)
                attackedSquares.add(square);
        }

        // Go to the lower right
        if (!containsSquare(ChessBoard.bottomRank, position) && !containsSquare(ChessBoard.rightFile, position)) {
            int square = position;
            while(true) {
                square += 9;
                if (containsSquare(ChessBoard.bottomRank, square) || containsSquare(ChessBoard.rightFile, square))
                    break;

                Piece destinationPiece = boardSquares[square];
                if (destinationPiece.color != color) {
                    if (destinationPiece instanceof EmptySquare)
                        attackedSquares.add(square);
                    else {
                        attackedSquares.add(square);
                        break;
                    }
                } else
                    break;
            }
            if ((containsSquare(ChessBoard.bottomRank, square) || (containsSquare(ChessBoard.rightFile, square))) &&
                    boardSquares[square].color != color)
                attackedSquares.add(square);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Nothing here copies legalMoves, diagonalSquares or attackedSquares, so what the copy
        // holds depends entirely on Piece's clone chain.
        return super.clone();
    }
}
