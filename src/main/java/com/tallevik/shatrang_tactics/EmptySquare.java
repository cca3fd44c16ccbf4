package com.tallevik.shatrang_tactics;

import java.util.ArrayList;

/*
 *  Algorithm for an Empty Square. An empty square cannot move.
 *  An empty square has the color 'e'.
 */
public class EmptySquare extends Piece implements Cloneable {
    /**
     * Has colour 'e' and no moves. Movement code detects it by type rather than by colour.
     */
    public EmptySquare(int position) {
        color = 'e';
        this.position = position;
        legalMoves = new ArrayList<>();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
