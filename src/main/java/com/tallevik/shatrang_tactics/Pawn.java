package com.tallevik.shatrang_tactics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pawn move and attack generation on 0–63 indices; which way the pawn advances depends on its
 * color together with board.getMode(), not on color alone.
 */
public class Pawn extends Piece implements Cloneable{
	
	int moveCount;
	/**
	 * Left and right edge columns, corners excluded, used to stop diagonal steps wrapping across
	 * rows; containsSquare sorts these arrays in place.
	 */
	int[] hFileSquares = new int[] {15, 23, 31, 39, 47, 55};
	int[] aFileSquares = new int[] {8, 16, 24, 32, 40, 48};
	/**
	 * Rows where both the capturing pawn and the pawn that just moved two rows must stand for en
	 * passant.
	 */
	int[] fourthRankSquares = new int[] {32, 33, 34, 35, 36, 37, 38, 39};
	int[] fifthRankSquares = new int[] {24, 25, 26, 27, 28, 29, 30, 31};
	ChessBoard board;
	boolean enPassantApplied;
	int enPassantSquare;
	int moveTarget;

	public Pawn(int position, char color, ChessBoard board) {

		this.legalMoves = new ArrayList<Integer>();
		this.position = position;
		this.color = color;
		this.diagonalSquares = new ArrayList<Integer>();
		this.attackedSquares = new ArrayList<Integer>();

		this.board = board;

		enPassantApplied = false;
		this.enPassantSquare = -1;
		moveTarget = -1;
	}

	// ONLY USED FOR EN PASSANT MOVE TYPE
	public int getMoveTarget() {
		return moveTarget;
	}

	public void setMoveTarget(int moveTarget) {
		this.moveTarget = moveTarget;
	}
	
	public void generateMoves(Piece[] board) {
		
		super.generateMoves(board);

		this.board.setHalfMoveClock(-1);
		this.board.setMoveCount(-1);
		enPassantApplied = false;
		diagonalSquares.clear();
		moveCount = 0;
		setEnPassantSquare(-1);
		setMoveTarget(-1);

		// White in mode 1 or Black in mode 0 advances toward lower indices (one row = -8); the
		// other two cases advance toward higher indices (+8).
		if(this.color == 'w' && this.board.getMode() == 1 || ((this.color == 'b' && this.board.getMode() == 0))) { // pawn moves toward lower indices
			
			// The home row is read from entries 48–55 of board.getOrder(); copyOfRange makes a
			// fresh array, so containsSquare's in-place sort leaves the board's array untouched.
			if(this.containsSquare(Arrays.copyOfRange(this.board.getOrder(), 48, 56), this.position)) { // starting rank, double step allowed

				if(this.position - 8 >= 0 && board[this.position - 8] instanceof EmptySquare) {
					this.legalMoves.add(this.position - 8);
					// The double step is only tried after the single step is found empty, so a
					// blocked first square stops both.
					if(this.position - 16 >= 0 && board[this.position - 16] instanceof EmptySquare) {
						this.legalMoves.add(this.position - 16);
					}
				}

			} else {
				if(this.position - 8 >= 0 && board[this.position - 8] instanceof EmptySquare) {
					this.legalMoves.add(this.position - 8);
				}

			}
			
			// Skipped on the left edge because -9 would wrap: from 32, 32 - 9 = 23 is the far end
			// of another row.
			if(!containsSquare(aFileSquares, this.position)) { // not on a file
				
				if(this.position - 9 >= 0 && !(board[this.position-9] instanceof EmptySquare) && board[this.position-9].getColor() != this.getColor()) {
					this.legalMoves.add(this.position - 9);
				} else if(this.position - 9 >= 0) {
					// Empty squares and own pieces go here instead of legalMoves, as squares this
					// pawn guards but cannot move to.
					this.diagonalSquares.add(this.position - 9); // this square is covered by the pawn, so add it to diagonal squares
				}
				
			}
			// Skipped on the right edge because -7 would wrap: 39 - 7 = 32 is the start of the
			// same row.
			if(!containsSquare(hFileSquares, this.position)) { // not on h file
				
				if(this.position - 7 >= 0 && !(board[this.position-7] instanceof EmptySquare) && board[this.position-7].getColor() != this.getColor()) {
					this.legalMoves.add(this.position - 7);
				} else if(this.position - 7 >= 0) {
					this.diagonalSquares.add(this.position - 7); // this square is covered by the pawn, so add it to diagonal squares
				}
				
			}
			
		} else { // pawn moves toward higher indices

			if(this.containsSquare(Arrays.copyOfRange(this.board.getOrder(), 8, 16), this.position)) { // starting rank, double step allowed

				if(board[this.position + 8] instanceof EmptySquare) {
					this.legalMoves.add(this.position + 8);
					if(board[this.position + 16] instanceof EmptySquare) {
						this.legalMoves.add(this.position + 16);
					}
				}

			} else {
				if(this.position + 8 <= 63 && board[this.position + 8] instanceof EmptySquare) {
					this.legalMoves.add(this.position + 8);
				}

			}

			if(!containsSquare(hFileSquares, this.position)) { // not on h file

				if(this.position + 9 <= 63 && !(board[this.position+9] instanceof EmptySquare) && board[this.position+9].getColor() != this.getColor()) {
					this.legalMoves.add(this.position + 9);
				} else if(this.position + 9 <= 63) {
					this.diagonalSquares.add(this.position + 9); // this square is covered by the pawn, so add it to diagonal squares
				}

			}
			if(!containsSquare(aFileSquares, this.position)) { // not on a file

				if(this.position + 7 <= 63 && !(board[this.position+7] instanceof EmptySquare) && board[this.position+7].getColor() != this.getColor()) {
					this.legalMoves.add(this.position + 7);
				} else if(this.position + 7 <= 63) {
					this.diagonalSquares.add(this.position + 7); // this square is covered by the pawn, so add it to diagonal squares
				}

			}

		}

		// En passant needs this pawn on indices 24–39, board.isCheck() true, the last moved piece
		// on those rows right beside this pawn on its own row, and the board's en passant square
		// exactly 16 (two rows) from where that piece landed.
		if((containsSquare(this.fifthRankSquares, this.position) || containsSquare(this.fourthRankSquares, this.position)) && this.board.isCheck() && (containsSquare(this.fifthRankSquares, this.board.getLastMoveTarget()) || containsSquare(this.fourthRankSquares, this.board.getLastMoveTarget()))
				&& Math.abs(this.board.getEnPassantSquare() - this.board.getLastMoveTarget()) == 16 && (this.board.getLastMoveTarget() == this.position - 1 || this.board.getLastMoveTarget() == this.position + 1)
				&& this.board.getLastMoveTarget() / 8 == this.position / 8) { // rules that need to be true for en passant

			// if true, check if positioned adjacent to the pawn that moved twice, and apply en passant rules if it is

			Log.d("enPassantObserve", "true");

			// The enemy pawn moved toward higher indices, so this pawn captures toward lower ones
			// and lands one row behind it: this pawn on 28, enemy on 27, landing 27 - 8 = 19 =
			// position - 9.
			if (this.board.getLastMoveTarget() > this.board.getEnPassantSquare()) { // the pawn that moved twice went toward higher indices

				if(this.board.getLastMoveTarget() == this.position - 1) { // that pawn is on the lower adjacent square

					this.legalMoves.add(this.position - 9);
					this.setEnPassantSquare(this.position - 9);
					// moveTarget holds the square of the pawn being removed, which in en passant
					// differs from the landing square.
					this.setMoveTarget(this.position - 1);
					this.enPassantApplied = true;

				} else if(this.board.getLastMoveTarget() == this.position + 1) { // that pawn is on the higher adjacent square

					this.legalMoves.add(this.position - 7);
					this.setEnPassantSquare(this.position - 7);
					this.setMoveTarget(this.position + 1);
					this.enPassantApplied = true;

				}

			} else if (this.board.getLastMoveTarget() < this.board.getEnPassantSquare()) { // the pawn that moved twice went toward lower indices

				if(this.board.getLastMoveTarget() == this.position - 1) { // that pawn is on the lower adjacent square

					// The enemy pawn moved toward lower indices, so the landing square is one row
					// past it: (position - 1) + 8 = position + 7.
					this.legalMoves.add(this.position + 7);
					this.setEnPassantSquare(this.position + 7);
					this.setMoveTarget(this.position - 1);
					this.enPassantApplied = true;

				} else if(this.board.getLastMoveTarget() == this.position + 1) { // that pawn is on the higher adjacent square

					this.legalMoves.add(this.position + 9);
					this.setEnPassantSquare(this.position + 9);
					this.setMoveTarget(this.position + 1);
					this.enPassantApplied = true;

				}

			}

		}
	}
	
	public void setEnPassantSquare(int square) {
		this.enPassantSquare = square;
	}
	
	/**
	 * Records only squares this pawn could capture on; forward pushes and empty diagonals never
	 * count as attacks.
	 */
	@Override
	public void generateAttacks(Piece[] board) {
		
		super.generateAttacks(board);
		
		int[] hFileSquares = new int[] {15, 23, 31, 39, 47, 55};
		int[] aFileSquares = new int[] {8, 16, 24, 32, 40, 48};
		
		moveCount = 0;
		setEnPassantSquare(-1);
		setMoveTarget(-1);

		if(this.color == 'w' && this.board.getMode() == 1 || ((this.color == 'b' && this.board.getMode() == 0))) { // pawn moves toward lower indices

			if(!containsSquare(aFileSquares, this.position)) { // not on a file

				if(this.position - 9 >= 0 && !(board[this.position-9] instanceof EmptySquare) && board[this.position-9].getColor() != this.getColor()) {
					this.attackedSquares.add(this.position - 9);
				}

			}
			if(!containsSquare(hFileSquares, this.position)) { // not on h file

				if(this.position - 7 >= 0 && !(board[this.position-7] instanceof EmptySquare) && board[this.position-7].getColor() != this.getColor()) {
					this.attackedSquares.add(this.position - 7);
				}

			}

		} else { // pawn moves toward higher indices

			if(!containsSquare(hFileSquares, this.position)) { // not on h file

				if(this.position + 9 <= 63 && !(board[this.position+9] instanceof EmptySquare) && board[this.position+9].getColor() != this.getColor()) {
					this.attackedSquares.add(this.position + 9);
				}

			}
			if(!containsSquare(aFileSquares, this.position)) { // not on a file

				if(this.position + 7 <= 63 && !(board[this.position+7] instanceof EmptySquare) && board[this.position+7].getColor() != this.getColor()) {
					this.attackedSquares.add(this.position + 7);
				}

			}

		}

		if((containsSquare(this.fifthRankSquares, this.position) || containsSquare(this.fourthRankSquares, this.position)) && this.board.isCheck() && (containsSquare(this.fifthRankSquares, this.board.getLastMoveTarget()) || containsSquare(this.fourthRankSquares, this.board.getLastMoveTarget()))
				&& Math.abs(this.board.getEnPassantSquare() - this.board.getLastMoveTarget()) == 16 && (this.board.getLastMoveTarget() == this.position - 1 || this.board.getLastMoveTarget() == this.position + 1)
				&& this.board.getLastMoveTarget() / 8 == this.position / 8) { // rules that need to be true for en passant

			// if true, check if positioned adjacent to the pawn that moved twice, and apply en passant rules if it is

			if (this.board.getLastMoveTarget() > this.board.getEnPassantSquare()) { // the pawn that moved twice went toward higher indices

				if(this.board.getLastMoveTarget() == this.position - 1) { // that pawn is on the lower adjacent square

					this.attackedSquares.add(this.position - 9);

				} else if(this.board.getLastMoveTarget() == this.position + 1) { // that pawn is on the higher adjacent square

					this.attackedSquares.add(this.position - 7);

				} else {
					return;
				}

			} else if (this.board.getLastMoveTarget() < this.board.getEnPassantSquare()) { // the pawn that moved twice went toward lower indices

				if(this.board.getLastMoveTarget() == this.position - 1) { // that pawn is on the lower adjacent square

					this.attackedSquares.add(this.position + 7);

				} else if(this.board.getLastMoveTarget() == this.position + 1) { // that pawn is on the higher adjacent square

					this.attackedSquares.add(this.position + 9);

				} else {
					return;
				}

			}

		}
	}
	
	@Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
	
}
