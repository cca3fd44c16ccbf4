package com.tallevik.shatrang_tactics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** A board from White's side (mode 1), with legal moves generated. */
    static ChessBoard board(String fen) {
        ChessBoard board = new ChessBoard();
        board.setMode(1);
        FenCodec.parseFen(fen, board);
        return board;
    }

    static Set<Integer> moves(ChessBoard board, int square) {
        return new HashSet<>(board.getPiece(square).getLegalMoves());
    }

    static Set<Integer> set(Integer... squares) {
        return new HashSet<>(List.of(squares));
    }

    @Test
    public void fenRoundTripsFromEitherSide() {
        String placement = "r3k2r/pp3ppp/2n5/3Pp3/8/5N2/PPP2PPP/R3K2R";
        ChessBoard white = new ChessBoard();
        white.setMode(1);
        int[] images = FenCodec.parseFen(placement + " w KQkq - 0 1", white);
        assertEquals(placement, FenCodec.toFen(white.board));
        assertEquals(R.drawable.chess_rdt45, images[0]);
        assertEquals(R.drawable.chess_klt45, images[60]);
        assertEquals('w', white.getTurn());

        // Mode 0 turns the board round: the placement is read from its end.
        ChessBoard black = new ChessBoard();
        black.setMode(0);
        FenCodec.parseFen(placement + " b KQkq - 0 1", black);
        assertEquals(new StringBuilder(placement).reverse().toString(), FenCodec.toFen(black.board));
        assertTrue(black.getPiece(3) instanceof King);
        assertEquals('w', black.getPiece(3).getColor());
    }

    @Test
    public void eachPieceMovesByItsOwnRule() {
        // Knight d4, with a corner knight on a1 that has two squares.
        ChessBoard b = board("k7/8/8/8/3N4/8/8/N6K w - - 0 1");
        assertEquals(set(18, 20, 25, 29, 41, 45, 50, 52), moves(b, 35));
        assertEquals(set(41, 50), moves(b, 56));

        // Bishop d4 reaches each edge on its four diagonals.
        b = board("k7/8/8/8/3B4/8/8/7K w - - 0 1");
        assertEquals(set(28, 21, 14, 7, 26, 17, 8, 42, 49, 56, 44, 53, 62), moves(b, 35));
        // Bishop c1: stops before its own pawn on a3, captures on e3.
        b = board("k7/8/8/8/8/P3p3/8/2B4K w - - 0 1");
        assertEquals(set(49, 51, 44), moves(b, 58));

        // Rook a1: up to its own pawn, along the rank to the capture on d1.
        b = board("k7/8/8/8/8/P7/8/R2n3K w - - 0 1");
        assertEquals(set(48, 57, 58, 59), moves(b, 56));

        // Queen d4 on an open board: 27 squares.
        b = board("k7/8/8/8/3Q4/8/8/7K w - - 0 1");
        assertEquals(27, moves(b, 35).size());

        // Pawn e2: one or two steps; capture on d3; blocked by a piece in front.
        b = board("k7/8/8/8/8/3p4/4P3/7K w - - 0 1");
        assertEquals(set(44, 36, 43), moves(b, 52));
        b = board("k7/8/8/8/8/4n3/4P3/7K w - - 0 1");
        assertEquals(set(), moves(b, 52));
        // Black pawns move down the board from White's side.
        b = board("k7/3p4/8/8/8/8/8/7K b - - 0 1");
        assertEquals(set(19, 27), moves(b, 11));
    }

    @Test
    public void movesThatLeaveTheKingAttackedAreDropped() {
        // The rook on e2 is pinned by the rook on e8: it may only move along the e-file.
        ChessBoard b = board("k3r3/8/8/8/8/8/4R3/4K3 w - - 0 1");
        assertEquals(set(44, 36, 28, 20, 12, 4), moves(b, 52));
        // The king does not step onto the d-file that the rook on d8 holds.
        b = board("k2r4/8/8/8/8/8/8/4K3 w - - 0 1");
        Set<Integer> king = moves(b, 60);
        assertFalse(king.contains(59));
        assertFalse(king.contains(51));
        assertTrue(king.contains(61));
    }

    @Test
    public void castlingNeedsTheRightEmptySquaresAndNoAttack() {
        assertTrue(moves(board("k7/8/8/8/8/8/8/4K2R w K - 0 1"), 60).contains(62));
        assertFalse(moves(board("k7/8/8/8/8/8/8/4K2R w - - 0 1"), 60).contains(62));
        assertFalse(moves(board("k7/8/8/8/8/8/8/4KN1R w K - 0 1"), 60).contains(62));
        // A rook on f8 covers f1, which the king crosses.
        assertFalse(moves(board("k4r2/8/8/8/8/8/8/4K2R w K - 0 1"), 60).contains(62));
        assertTrue(moves(board("k7/8/8/8/8/8/8/R3K3 w Q - 0 1"), 60).contains(58));
        // The square beside the queenside rook only has to be empty: a rook may cover it.
        assertTrue(moves(board("1r5k/8/8/8/8/8/8/R3K3 w Q - 0 1"), 60).contains(58));
        assertTrue(moves(board("r3k3/8/8/8/8/8/8/1R4K1 b q - 0 1"), 4).contains(2));
    }

    @Test
    public void linesEndAtTheLeftEdgeAndListEachSquareOnce() {
        for (String piece : new String[]{"Q", "R"}) {
            // On a4, the index before it is h5, the far end of the row above: on none of its lines.
            assertFalse(moves(board("k7/8/8/7n/" + piece + "7/8/8/7K w - - 0 1"), 32).contains(31));
            // Nor does it attack h5: the black king there is not in check, so its knight may move.
            assertEquals(set(11, 16, 18), moves(board("1n6/8/8/7k/" + piece + "7/8/8/7K b - - 0 1"), 1));
        }
        // A walk west to an empty a-file square lists it once.
        assertEquals(27, board("k7/8/8/8/3Q4/8/8/7K w - - 0 1").getPiece(35).getLegalMoves().size());
        assertEquals(14, board("k7/8/8/8/3R4/8/8/7K w - - 0 1").getPiece(35).getLegalMoves().size());
    }

    @Test
    public void aCopiedPieceGeneratesOnItsOwnLists() throws Exception {
        ChessBoard b = board("k7/8/8/8/8/8/8/R6K w - - 0 1");
        Set<Integer> before = moves(b, 56);
        Piece copy = (Piece) b.getPiece(56).clone();
        copy.setPosition(35);
        copy.generateMoves(b.board);
        assertEquals(before, moves(b, 56));
    }

    @Test
    public void enPassantOnlyRightAfterTheDoubleStep() {
        // Black has just played d7-d5 beside the white pawn on e5.
        ChessBoard b = board("k7/8/8/3pP3/8/8/8/7K w - - 0 1");
        b.setEnPassantSquare(11);
        b.setLastMoveTarget(27);
        b.setCheck(true);
        b.filterLegalMoves();
        assertTrue(moves(b, 28).contains(19));
        assertEquals(27, ((Pawn) b.getPiece(28)).getMoveTarget());
        assertTrue(((Pawn) b.getPiece(28)).enPassantApplied);
        // f7-f5 on its other side: the capture goes to f6, and is en passant too.
        b = board("k7/8/8/4Pp2/8/8/8/7K w - - 0 1");
        b.setEnPassantSquare(13);
        b.setLastMoveTarget(29);
        b.setCheck(true);
        b.filterLegalMoves();
        assertTrue(moves(b, 28).contains(21));
        assertEquals(29, ((Pawn) b.getPiece(28)).getMoveTarget());
        assertTrue(((Pawn) b.getPiece(28)).enPassantApplied);

        // After d6-d5, a single step, there is no capture.
        b.setEnPassantSquare(19);
        b.filterLegalMoves();
        assertFalse(moves(b, 28).contains(19));
        assertEquals(-1, ((Pawn) b.getPiece(28)).getMoveTarget());
    }

    @Test
    public void eloMovesByTheExpectedScore() {
        assertEquals(1512, ChessBoard.calculateElo(1500, 1, 1600));
        assertEquals(1492, ChessBoard.calculateElo(1500, 0, 1600));
        assertEquals(1510, ChessBoard.calculateElo(1500, 1, 1500));
        assertEquals(1490, ChessBoard.calculateElo(1500, 0, 1500));
    }

    @Test
    public void movesParseFromEitherSideAndIgnoreTheTail() {
        List<int[]> white = SquareIndex.parseMoves("e2-e4,e7-e5|1. e4 e5", false);
        assertEquals(2, white.size());
        assertArrayEquals(new int[]{52, 36}, white.get(0));
        assertArrayEquals(new int[]{12, 28}, white.get(1));
        List<int[]> black = SquareIndex.parseMoves("e2-e4,e7-e5", true);
        assertArrayEquals(new int[]{11, 27}, black.get(0));
        assertArrayEquals(new int[]{51, 35}, black.get(1));
    }
}
