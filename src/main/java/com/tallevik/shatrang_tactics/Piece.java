/*
 * Abstract base for a board piece: it holds the piece's board index, its color character and three
 * lists of squares, namely legal moves, diagonal squares and attacked squares. Pawn shows the
 * pattern, where a subclass first calls the base generateMoves or generateAttacks to empty a list
 * and then refills it from the board array.
 */
package com.tallevik.shatrang_tactics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Piece implements Cloneable {
	
	int position;
	char color;
	List<Integer> diagonalSquares;

	public void setColor(char color) {
		this.color = color;
	}

	List<Integer> attackedSquares;
	List<Integer> legalMoves;
	
	public void setLegalMoves(List<Integer> legalMoves) {
		this.legalMoves = legalMoves;
	}
	
	/**
	 * Only empties legalMoves; the other two lists are left as they are, so a subclass that
	 * refills diagonalSquares must clear it itself.
	 */
	public void generateMoves(Piece[] board) {
		
		this.legalMoves.clear();
		
	}
	
	public boolean containsSquare(int[] squares, int target) {

        // binarySearch needs sorted input, so the passed array is sorted first, in place, which
        // reorders the caller's array; for example {3, 1, 2} with target 2 becomes {1, 2, 3},
        // gives index 1 and returns true.
        Arrays.sort(squares);
        int index = Arrays.binarySearch(squares, target);

        return index >= 0;

    }
	
	public void generateAttacks(Piece[] board) {
		
		this.attackedSquares.clear();
		
	}
	
	public List<Integer> getDiagonalSquares() {
		return diagonalSquares;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * The copy gets its own move and attack lists, so generating on it leaves the original's lists
	 * as they were. EmptySquare has only legalMoves.
	 */
	@Override
    public Object clone() throws CloneNotSupportedException {
        Piece copy = (Piece) super.clone();
        copy.legalMoves = legalMoves == null ? null : new ArrayList<>(legalMoves);
        copy.diagonalSquares = diagonalSquares == null ? null : new ArrayList<>(diagonalSquares);
        copy.attackedSquares = attackedSquares == null ? null : new ArrayList<>(attackedSquares);
        return copy;
    }
	
	public int getPosition() {
		return this.position;
	}

	public char getColor() {
		return this.color;
	}
	
	public List<Integer> getAttackedSquares() {
		return attackedSquares;
	}
	
	public List<Integer> getLegalMoves() {
		return legalMoves;
	}
	
}
