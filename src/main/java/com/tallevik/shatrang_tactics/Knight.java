/*
 * Computes a knight's jump squares on the 64-square array, which advances eight indices per row.
 * Offsets ±6, ±10, ±15 and ±17 cover the eight jumps. Pieces on the side files, and on the files
 * next to them, skip the jumps that would wrap to the opposite edge, and indices outside 0..63 are
 * then removed. generateMoves keeps jumps onto empty or enemy squares as legal moves and records
 * jumps onto own pieces in diagonalSquares; generateAttacks gathers the jump squares into
 * attackedSquares.
 */
package com.tallevik.shatrang_tactics;

import java.util.ArrayList;
import java.util.List;

public class Knight extends Piece implements Cloneable {
    public Knight(int position, char color){
        this.color = color;
        this.position = position;
        this.legalMoves = new ArrayList<>();
        this.diagonalSquares = new ArrayList<>();
        this.attackedSquares = new ArrayList<>();
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    @Override
    public void generateMoves(Piece[] board){
        super.generateMoves(board);
        // Rebuilt on every call to hold only the own pieces this knight defends, which an enemy
        // king then avoids through getMovesForColor.
        diagonalSquares.clear();
        int[] rightFile = {7, 15, 23, 31, 39, 47, 55, 63};
        // RrightFile and LleftFile are the files one in from each edge, where only the two-file
        // sideways jumps toward that edge wrap.
        int[] RrightFile = {6, 14, 22, 30, 38, 46, 54, 62};
        int[] leftFile = {0, 8, 16, 24, 32, 40, 48, 56};
        int[] LleftFile = {1, 9, 17, 25, 33, 41, 49, 57};

        boolean rightBool = containsSquare(rightFile, this.position);
        boolean RrightBool = containsSquare(RrightFile, this.position);
        boolean leftBool = containsSquare(leftFile, this.position);
        boolean LleftBool = containsSquare(LleftFile, this.position);

        // Knight jumps, leaving out those that would wrap around the edge files

        int[] top, bottom;
        if(rightBool || RrightBool){
            // On the right file every jump going right is dropped (+17, +10, -15, -6); one file
            // in, only +10 and -6 move two files right and are dropped. At 62, for example, the
            // kept offsets give 79, 77 and 68, later removed as past 63, plus 45, 52 and 47.
            if(rightBool){
                top = new int[]{this.position + 6, this.position + 15};
                bottom = new int[]{this.position - 17, this.position - 10};
            }else{
                top = new int[]{this.position + 17, this.position + 15, this.position + 6};
                bottom = new int[]{this.position - 17, this.position - 10, this.position - 15};
            }
        }else if(leftBool || LleftBool){
            // The left side mirrors this: the left file drops +15, +6, -17 and -10, and the file
            // beside it drops +6 and -10.
            if(leftBool){
                top = new int[]{this.position + 10, this.position + 17};
                bottom = new int[]{this.position - 6, this.position - 15};
            }else{
                top = new int[]{this.position + 17, this.position + 15, this.position + 10};
                bottom = new int[]{this.position - 17, this.position - 6, this.position - 15};
            }
        } else {
            top = new int[]{this.position + 17, this.position + 15, this.position + 10, this.position + 6};
            bottom = new int[]{this.position - 17, this.position - 15, this.position - 10, this.position - 6};
        }
        List<Integer> all = new ArrayList<>();
        // Forward offsets can only overflow past 63 and backward ones only go below 0, so each
        // group checks one bound.
        for (int j : top) {
            if (j <= 63) {
                all.add(j);
            }
        }
        for (int k : bottom) {
            if (k >= 0) {
                all.add(k);
            }
        }
        for(int n : all){
            if(!(board[n] instanceof EmptySquare)){
                if(board[n].color == color)
                    diagonalSquares.add(n);
            }

        }
        // Legal moves are the in-range jumps minus the squares holding own pieces.
        List<Integer> filteredMoves = ChessBoard.removeOwnPieces(board, all, color);
        for(int movePos : filteredMoves){
            legalMoves.add(movePos);
        }


    }

    @Override
    public void generateAttacks(Piece[] board){
        // Repeats the file and range filtering of generateMoves without touching diagonalSquares.
        super.generateAttacks(board);
        int[] rightFile = {7, 15, 23, 31, 39, 47, 55, 63};
        int[] RrightFile = {6, 14, 22, 30, 38, 46, 54, 62};
        int[] leftFile = {0, 8, 16, 24, 32, 40, 48, 56};
        int[] LleftFile = {1, 9, 17, 25, 33, 41, 49, 57};

        boolean rightBool = containsSquare(rightFile, this.position);
        boolean RrightBool = containsSquare(RrightFile, this.position);
        boolean leftBool = containsSquare(leftFile, this.position);
        boolean LleftBool = containsSquare(LleftFile, this.position);

        int[] top, bottom;
        if(rightBool || RrightBool){
            if(rightBool){
                top = new int[]{this.position + 6, this.position + 15};
                bottom = new int[]{this.position - 17, this.position - 10};
            }else{
                top = new int[]{this.position + 17, this.position + 15, this.position + 6};
                bottom = new int[]{this.position - 17, this.position - 10, this.position - 15};
            }
        }else if(leftBool || LleftBool){
            if(leftBool){
                top = new int[]{this.position + 10, this.position + 17};
                bottom = new int[]{this.position - 6, this.position - 15};
            }else{
                top = new int[]{this.position + 17, this.position + 15, this.position + 10};
                bottom = new int[]{this.position - 17, this.position - 6, this.position - 15};
            }
        } else {
            top = new int[]{this.position + 17, this.position + 15, this.position + 10, this.position + 6};
            bottom = new int[]{this.position - 17, this.position - 15, this.position - 10, this.position - 6};
        }
        List<Integer> all = new ArrayList<>();
        int k = 0;
        while(k < top.length){
            if(top[k] <= 63){
                all.add(top[k]);
            }
            k++;
        }
        k = 0;
        while(k < bottom.length){
            if(bottom[k] >= 0){
                all.add(bottom[k]);
            }
            k++;
        }
        ChessBoard.removeOwnPieces(board, all, color);
        for(int movePos : all){
            this.attackedSquares.add(movePos);
        }
    }
}
