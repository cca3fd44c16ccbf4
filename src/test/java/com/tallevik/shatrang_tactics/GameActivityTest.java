/*
 * Drives the tactic game screen through AppDriver and checks the board, status text, turn image,
 * stored rating and database flags after each tap. Most tests open a tactic from the launcher
 * after leaving it as the only unsolved one. The stored rating lives in shared preferences under
 * rating, with 1400 when nothing is stored. Expected ratings come from ChessBoard.calculateElo,
 * given the rating before, 1 for a solve or 0 for a mistake, and the tactic's rating. In a move
 * list, index 0 is the setup move played on opening and the odd indices are the solver's moves,
 * which is why the loops step by two from 1.
 */
package com.tallevik.shatrang_tactics;

import static com.tallevik.shatrang_tactics.AppDriver.board;
import static com.tallevik.shatrang_tactics.AppDriver.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Reads the resource id the background drawable was created from, through Robolectric's
     * shadow, so drawables can be compared by id.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The same preferences file and key the rating assertions below read, with 1400 when no rating
     * is stored yet.
     */
    static int storedRating(Context context) {
        return context.getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE).getInt("rating", 1400);
    }

    /**
     * Turns the board array into a FEN string, so two positions can be compared as strings.
     */
    static String position(GameActivity game) {
        return FenCodec.toFen(board(game).getBoard().board);
    }

    @Test
    public void opensWithTheSetupMovePlayedAndTheSolverToMove() {
        // Squares count 0 to 63 from a8 across to h1 when White solves. When Black solves, the
        // numbering is turned: each square is 63 minus that, so e7 is 51.
        GameActivity game = AppDriver.openOnly(2);
        List<int[]> moves = board(game).getMoveList();
        assertEquals(2, game.getTacticId());
        // Black solves: the board is turned, White's setup move b2-b3 has been played.
        assertEquals(0, board(game).getBoard().getMode());
        assertEquals('b', board(game).getBoard().getTurn());
        // 0 in pieces means no image: the origin of the setup move is empty, and its target holds
        // the pawn image.
        assertEquals(0, board(game).pieces[moves.get(0)[0]]);
        assertEquals(R.drawable.chess_plt45, board(game).pieces[moves.get(0)[1]]);
        assertEquals(R.drawable.chess_kdt45, background(game.getTurnImage()));
        assertEquals(R.drawable.star_disabled, background(game.findViewById(R.id.bookmark_button)));
    }

    @Test
    public void solvingPlaysTheReplyMarksSolvedAndRaisesTheRating() {
        GameActivity game = AppDriver.openOnly(4);
        List<int[]> moves = board(game).getMoveList();
        BoardView board = board(game);

        // The first tap selects the origin of move 1, and the highlights include that move's
        // target square.
        AppDriver.tapSquare(board, moves.get(1)[0]);
        assertEquals(moves.get(1)[0], board.getSelectedPos());
        assertTrue(board.highlights.contains(moves.get(1)[1]));
        // press sends only ACTION_DOWN and lets no queued work run, so the board is caught while
        // the scripted reply is still sliding.
        AppDriver.press(board, moves.get(1)[1]);
        // While the reply slides, its piece is not the user's to take.
        assertTrue(board.animating);
        // A press on the reply's origin square during the slide selects nothing, so selectedPos
        // stays -1.
        AppDriver.press(board, moves.get(2)[0]);
        assertEquals(-1, board.getSelectedPos());
        AppDriver.idle(300);
        // The reply slid for 250 ms before it landed.
        assertEquals(250, board.topAnimator.getDuration());
        assertFalse(board.animating);
        assertEquals(0, board.pieces[moves.get(2)[0]]);
        assertEquals(R.drawable.chess_rdt45, board.pieces[moves.get(2)[1]]);
        assertEquals("الدور", game.getStatusText().getText().toString());

        // The rating is read before the final move, so the expected new value can be worked out
        // from it.
        int before = storedRating(game);
        play(game, moves.get(3));
        assertEquals("تم", game.getStatusText().getText().toString());
        assertEquals(R.drawable.check, background(game.getTurnImage()));
        assertEquals("1", new TacticsDatabase(game).getPuzzle(4).get("solved"));
        // 1 is the result for a solve, and 1300 stands here as tactic 4's rating.
        int after = ChessBoard.calculateElo(before, 1, 1300);
        assertEquals(after, storedRating(game));
        // A gain is shown with a plus sign added: for example, a rise from 1400 to 1410 shows +10.
        assertEquals("+" + (after - before), game.getRatingResult().getText().toString());
        // The rating label is checked only after 600 ms of main-looper time have passed, while the
        // stored value was checked at once.
        AppDriver.idle(600);
        assertEquals(String.valueOf(after), game.getRatingText().getText().toString());
    }

    @Test
    public void aWrongMoveShowsTheErrorAndLowersTheRating() {
        GameActivity game = AppDriver.openOnly(1);
        int before = storedRating(game);
        // Ra1-a2 instead of Ra1-a8.
        play(game, new int[]{56, 48});
        assertEquals("خطاً", game.getStatusText().getText().toString());
        assertEquals(R.drawable.error, background(game.getTurnImage()));
        // 0 is the result for a mistake, and 900 stands here as tactic 1's rating.
        int after = ChessBoard.calculateElo(before, 0, 900);
        assertEquals(after, storedRating(game));
        // No plus sign is added for a loss; String.valueOf of the negative difference already
        // carries its minus.
        assertEquals(String.valueOf(after - before), game.getRatingResult().getText().toString());
        assertEquals("0", new TacticsDatabase(game).getPuzzle(1).get("solved"));

        // Once it is solved, neither solving it again nor a mistake in it moves the rating.
        game.findViewById(R.id.reload_tactic).performClick();
        // After reload, Ra1-a8 (56 to 0) solves the tactic. The rating it leaves is the value that
        // both later attempts must not change.
        play(game, new int[]{56, 0});
        int solved = storedRating(game);
        game.findViewById(R.id.reload_tactic).performClick();
        play(game, new int[]{56, 0});
        assertEquals("تم", game.getStatusText().getText().toString());
        assertEquals(solved, storedRating(game));
        game.findViewById(R.id.reload_tactic).performClick();
        play(game, new int[]{56, 48});
        assertEquals("خطاً", game.getStatusText().getText().toString());
        assertEquals(solved, storedRating(game));
    }

    @Test
    public void nextAndPreviousWalkTheHistoryAndTheRatingFollowsTheShownTactic() {
        // Only 4 and 6 stay unsolved. The medium preview's game opens one of them, and the test
        // works for either order.
        AppDriver.leaveUnsolved(4, 6);
        GameActivity game = AppDriver.openCategory(AppDriver.launch(), R.id.medium_board);
        View previous = game.findViewById(R.id.previous_tactic_button);
        int first = game.getTacticId();
        // Alpha 50 is expected while there is no earlier tactic in the history, and 255 once there
        // is one.
        assertEquals(50, previous.getBackground().getAlpha());
        List<int[]> moves = board(game).getMoveList();
        // Each play taps one of the solver's moves and then lets the scripted reply at the next
        // even index run.
        for (int i = 1; i < moves.size(); i += 2) play(game, moves.get(i));
        assertEquals("تم", game.getStatusText().getText().toString());

        // The first is solved now, so Next gives the other unsolved medium tactic.
        game.findViewById(R.id.next_tactic_button).performClick();
        int second = game.getTacticId();
        Map<String, String> row = new TacticsDatabase(game).getPuzzle(second);
        // Whichever of 4 and 6 came first, Next must give the other one.
        assertEquals(first == 4 ? 6 : 4, second);
        assertEquals(255, previous.getBackground().getAlpha());
        assertEquals("الدور", game.getStatusText().getText().toString());

        int before = storedRating(game);
        moves = board(game).getMoveList();
        for (int i = 1; i < moves.size(); i += 2) play(game, moves.get(i));
        // Expected from a solve and the second tactic's stored rating, read from its row.
        assertEquals(ChessBoard.calculateElo(before, 1, Integer.parseInt(row.get("rating"))), storedRating(game));

        // Previous returns to the first tactic. It shows the starting position with the setup move
        // played, not the solved end position.
        previous.performClick();
        assertEquals(first, game.getTacticId());
        assertEquals(50, previous.getBackground().getAlpha());
        // Builds the expected position on its own: the mode from wtm, then the FEN, then setup
        // move 0 played on the board array.
        ChessBoard expected = new ChessBoard();
        Map<String, String> firstRow = new TacticsDatabase(game).getPuzzle(first);
        expected.setMode(Integer.parseInt(firstRow.get("wtm")));
        FenCodec.parseFen(firstRow.get("fen"), expected);
        List<int[]> firstMoves = SquareIndex.parseMoves(firstRow.get("move_list"), false);
        expected.movePiece(expected.board, firstMoves.get(0)[0], firstMoves.get(0)[1]);
        assertEquals(FenCodec.toFen(expected.board), position(game));

        game.findViewById(R.id.next_tactic_button).performClick();
        assertEquals(second, game.getTacticId());
        assertEquals(255, previous.getBackground().getAlpha());

        // A take back locks only the tactic it was used on: back in the history, the first plays.
        game.findViewById(R.id.previous_move_button).performClick();
        previous.performClick();
        moves = board(game).getMoveList();
        // Moves replayed on the first tactic, which is already solved, still end in the solved
        // status.
        for (int i = 1; i < moves.size(); i += 2) play(game, moves.get(i));
        assertEquals("تم", game.getStatusText().getText().toString());
    }

    @Test
    public void hintTakeBackAndReload() {
        GameActivity game = AppDriver.openOnly(1);
        BoardView board = board(game);
        int[] solution = board.getMoveList().get(1);
        String start = position(game);

        // The hint lights exactly the origin and target of the first solver move, and the
        // highlight is cleared within 500 ms.
        game.findViewById(R.id.hint_button).performClick();
        assertEquals(List.of(solution[0], solution[1]), board.highlights);
        AppDriver.idle(500);
        assertTrue(board.highlights.isEmpty());

        // The wrong move Ra1-a2 changes the position, and a single take back restores the start
        // exactly.
        play(game, new int[]{56, 48});
        assertFalse(start.equals(position(game)));
        game.findViewById(R.id.previous_move_button).performClick();
        assertEquals(start, position(game));

        play(game, new int[]{56, 48});
        // Reload after a mistake restores the start and also resets the status to the text shown
        // while the solver is to move.
        game.findViewById(R.id.reload_tactic).performClick();
        assertEquals(start, position(game));
        assertEquals("الدور", game.getStatusText().getText().toString());
        play(game, solution);
        assertEquals("تم", game.getStatusText().getText().toString());

        // A stored position with the solver to move plays no setup move: the hint is the first.
        game = AppDriver.openOnly(AppDriver.addTactic("k7/8/2K5/8/8/8/8/7R w - - 0 1", "h1-h7,a8-b8,h7-h8", 1, 1000));
        game.findViewById(R.id.hint_button).performClick();
        // With White solving, h1 is 63 and h7 is 15.
        assertEquals(List.of(63, 15), board(game).highlights);
    }

    @Test
    public void takeBackInATacticSolvedByBlackKeepsTheBoardTheWayRound() {
        GameActivity game = AppDriver.openOnly(5);
        String start = position(game);
        // Black plays from the bottom: Re7-e2 (51 to 11) instead of Re7-e1.
        play(game, new int[]{51, 11});
        assertEquals("خطاً", game.getStatusText().getText().toString());
        // After the take back, the rook image is on 51 and the king image on 57 in the turned
        // numbering, so the undo did not flip the board back.
        game.findViewById(R.id.previous_move_button).performClick();
        assertEquals(start, position(game));
        assertEquals(R.drawable.chess_rdt45, board(game).pieces[51]);
        assertEquals(R.drawable.chess_kdt45, board(game).pieces[57]);
    }

    @Test
    public void theStarTogglesTheStoredBookmark() {
        GameActivity game = AppDriver.openOnly(3);
        View star = game.findViewById(R.id.bookmark_button);
        star.performClick();
        assertEquals("1", new TacticsDatabase(game).getPuzzle(3).get("bookmarked"));
        assertEquals("تم الحفظ في المفضلات", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.star, background(star));
        star.performClick();
        assertEquals("0", new TacticsDatabase(game).getPuzzle(3).get("bookmarked"));
        assertEquals("تم الحذف من المفضلات", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.star_disabled, background(star));
    }

    @Test
    public void promotionReplacesThePawnWithTheChosenPiece() {
        // Black's setup move h8-g8 is played first. The solver then pushes a7-a8 (8 to 0), which
        // opens the promotion dialog.
        int id = AppDriver.addTactic("7k/P7/8/8/8/8/8/K7 b - - 0 1", "h8-g8,a7-a8", 1, 1000);
        GameActivity game = AppDriver.openOnly(id);
        BoardView board = board(game);
        int[] images = {R.drawable.chess_qlt45, R.drawable.chess_blt45, R.drawable.chess_nlt45, R.drawable.chess_rlt45};
        // The dialog item index picks the expected image, piece class and one square the new piece
        // must reach.
        Class<?>[] kinds = {Queen.class, SlidingPiece.class, Knight.class, Rook.class};
        // From a8 a knight reaches b6 and c7 only; the others move along the eighth rank.
        int[] reach = {1, 9, 17, 1};
        for (int answer = 0; answer < 4; answer++) {
            // Reload first, so each round promotes the pawn from the starting position.
            game.findViewById(R.id.reload_tactic).performClick();
            play(game, new int[]{8, 0});
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            shadowOf(dialog).clickOnItem(answer);
            assertEquals(images[answer], board.pieces[0]);
            assertEquals(kinds[answer], board.getBoard().getPiece(0).getClass());
            assertTrue(board.getBoard().getPiece(0).getLegalMoves().contains(reach[answer]));
        }
    }

    @Test
    public void castlingMovesTheRookAndEnPassantRemovesThePawn() {
        // The FEN keeps White's kingside castling right. After the setup move a8-b8, the solver's
        // e1-g1 is 60 to 62.
        int castle = AppDriver.addTactic("k7/8/8/8/8/8/8/4K2R b K - 0 1", "a8-b8,e1-g1", 1, 1000);
        GameActivity game = AppDriver.openOnly(castle);
        int before = storedRating(game);
        play(game, new int[]{60, 62});
        // The king's two-square move alone counts as the solve.
        assertEquals(ChessBoard.calculateElo(before, 1, 1000), storedRating(game));
        // The rook goes from h1 (63) to f1 (61), both in the model and in the image array.
        assertTrue(board(game).getBoard().getPiece(62) instanceof King);
        assertTrue(board(game).getBoard().getPiece(61) instanceof Rook);
        assertTrue(board(game).getBoard().getPiece(63) instanceof EmptySquare);
        assertEquals(R.drawable.chess_rlt45, board(game).pieces[61]);

        // The scripted reply d4xe3 takes the pawn that has just passed it.
        int passant = AppDriver.addTactic("k7/8/8/8/3p4/8/4P3/K7 b - - 0 1", "a8-b8,e2-e4,d4-e3,a1-a2", 1, 1000);
        game = AppDriver.openOnly(passant);
        // e2-e4 is 52 to 36. The reply's pawn lands on e3 (44), and square 36 empties in both the
        // image array and the model.
        play(game, new int[]{52, 36});
        assertEquals(R.drawable.chess_pdt45, board(game).pieces[44]);
        assertEquals(0, board(game).pieces[36]);
        assertTrue(board(game).getBoard().getPiece(36) instanceof EmptySquare);
        // a1-a2 (56 to 48) is the last listed move, and it ends the tactic as solved.
        play(game, new int[]{56, 48});
        assertEquals("تم", game.getStatusText().getText().toString());

        // A reply d4-d3 that passes the capture by leaves the pawn on e4 standing.
        passant = AppDriver.addTactic("k7/8/8/8/3p4/8/4P3/K7 b - - 0 1", "a8-b8,e2-e4,d4-d3,e4-e5", 1, 1000);
        game = AppDriver.openOnly(passant);
        // With the reply d4-d3, the pawn lands on 43 and the white pawn's image stays on 36.
        play(game, new int[]{52, 36});
        assertEquals(R.drawable.chess_pdt45, board(game).pieces[43]);
        assertEquals(R.drawable.chess_plt45, board(game).pieces[36]);
    }

    @Test
    public void theUpArrowClosesTheScreen() {
        GameActivity game = AppDriver.openOnly(1);
        // android.R.id.home is the up arrow, and selecting it finishes the game screen.
        shadowOf(game).clickMenuItem(android.R.id.home);
        assertTrue(game.isFinishing());
    }

    @Test
    public void everyStoredTacticCanBeSolvedByTaps() {
        // Prepared before counting, so the database file that tacticCount opens is in place.
        new TacticsDatabase(AppDriver.context()).prepareDatabase();
        // Walks ids 1 to the row count, taking the ids as consecutive, and asserts that each
        // opened game carries the expected id.
        for (int id = 1; id <= AppDriver.tacticCount(); id++) {
            GameActivity game = AppDriver.openOnly(id);
            assertEquals(id, game.getTacticId());
            List<int[]> moves = board(game).getMoveList();
            for (int i = 1; i < moves.size(); i += 2) {
                // Checks that each solution move is among its piece's legal moves before tapping
                // it, so a failure names the tactic and the move index.
                assertTrue("tactic " + id + " move " + i,
                        board(game).getBoard().getPiece(moves.get(i)[0]).getLegalMoves().contains(moves.get(i)[1]));
                play(game, moves.get(i));
            }
            assertEquals("tactic " + id, "تم", game.getStatusText().getText().toString());
        }
    }
}
