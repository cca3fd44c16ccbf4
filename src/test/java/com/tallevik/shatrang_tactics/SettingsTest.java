/*
 * Opens the settings screen from the launcher, flips each option and the board colour, and checks
 * two things: the values written to the "shatrang_tactics_pref" preferences, and what the game,
 * preview and bookmark boards then draw. Boards are checked by sampling pixels against colour
 * resources, so a colour is compared as the int that getColor returns. Each change is checked on a
 * game screen opened after the change.
 */
package com.tallevik.shatrang_tactics;

import static com.tallevik.shatrang_tactics.AppDriver.board;
import static com.tallevik.shatrang_tactics.AppDriver.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * The settings screen is reached the way a user reaches it, by clicking the launcher's button
     * and following the activity it starts.
     */
    static Settings openSettings(MainActivity main) {
        main.findViewById(R.id.settings_button).performClick();
        return AppDriver.follow(main, Settings.class);
    }

    static boolean checked(Settings screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /**
     * Resolves the resource to the ARGB int that a pixel read returns, so the two can be compared
     * directly.
     */
    static int color(int id) {
        return AppDriver.context().getColor(id);
    }

    /** A corner of the square, which no piece image covers. */
    static int square(BoardView board, int square) {
        // In these tests index 0 draws light and index 1 dark, so indexes run from the top-left
        // corner along each row. Sampling 2 pixels in from the rect's top-left corner keeps the
        // read off the piece image.
        Rect r = board.squares[square];
        return pixel(board, r.left + 2, r.top + 2);
    }

    @Test
    public void optionsAreSavedAtOnceAndTheGameBoardFollowsThem() {
        AppDriver.leaveUnsolved(1);
        MainActivity main = AppDriver.launch();
        GameActivity game = AppDriver.openCategory(main, R.id.easy_board);
        BoardView board = board(game);
        // Defaults: the setup move b7-b6 sounded and is marked, a selected rook's moves are lit.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(board.moveSound).getState());
        // Square 17 is row 2, column 1, which is b6 from White's side: the setup move's target,
        // drawn in the green theme's last-move shade.
        assertEquals(color(R.color.lastmove_2), square(board, 17));
        AppDriver.tapSquare(board, 56);
        // 56 is the rook on a1, and b1 (57) is one of its moves, so with legal-move marking on it
        // differs from the plain light shade.
        assertNotEquals(square(board, 57), color(R.color.lightsquare_2));

        Settings settings = openSettings(main);
        assertFalse(settings.getSupportActionBar().isShowing());
        // All three toggles and the green colour start checked.
        for (int id : new int[]{R.id.sound_option, R.id.last_move_option, R.id.legal_moves_option, R.id.green_radio}) {
            assertTrue(checked(settings, id));
        }
        assertFalse(checked(settings, R.id.brown_radio));
        settings.findViewById(R.id.sound_option).performClick();
        settings.findViewById(R.id.last_move_option).performClick();
        settings.findViewById(R.id.legal_moves_option).performClick();
        SharedPreferences prefs = AppDriver.context().getSharedPreferences("shatrang_tactics_pref", 0);
        // The getBoolean defaults are true, so false here means each click was written at once,
        // while the screen is still open.
        assertFalse(prefs.getBoolean("sound", true));
        assertFalse(prefs.getBoolean("last_move", true));
        assertFalse(prefs.getBoolean("legal_moves", true));

        game = AppDriver.openCategory(main, R.id.easy_board);
        board = board(game);
        // With sound off the player stays prepared and never starts.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(board.moveSound).getState());
        // b6 is a dark square, so without last-move marking it shows plain darksquare_2.
        assertEquals(color(R.color.darksquare_2), square(board, 17));
        AppDriver.tapSquare(board, 56);
        // The rook is still selected, but b1 now stays unmarked.
        assertEquals(56, board.getSelectedPos());
        assertEquals(color(R.color.lightsquare_2), square(board, 57));

        // Reopened, the screen shows what was saved.
        settings = openSettings(main);
        assertFalse(checked(settings, R.id.sound_option));
        assertFalse(checked(settings, R.id.last_move_option));
        assertFalse(checked(settings, R.id.legal_moves_option));
    }

    @Test
    public void theColourChoiceIsExclusiveAndPaintsEveryBoard() {
        AppDriver.leaveUnsolved(1);
        MainActivity main = AppDriver.launch();
        PreviewBoard preview = main.findViewById(R.id.easy_board);
        // Pixel (1,1) lies in the preview's top-left square, which is light: lightsquare_2 is the
        // green theme.
        assertEquals(color(R.color.lightsquare_2), pixel(preview, 1, 1));

        Settings settings = openSettings(main);
        // Clicking brown clears green, and color_opt becomes 2; the getInt default of 1 matches
        // green.
        settings.findViewById(R.id.brown_radio).performClick();
        assertTrue(checked(settings, R.id.brown_radio));
        assertFalse(checked(settings, R.id.green_radio));
        assertEquals(2, AppDriver.context().getSharedPreferences("shatrang_tactics_pref", 0).getInt("color_opt", 1));

        // Returning to the launcher repaints the preview that is already built, with
        // lightsquare_1, the brown shade.
        AppDriver.comeBackTo(main);
        assertEquals(color(R.color.lightsquare_1), pixel(preview, 1, 1));
        BoardView board = board(AppDriver.openCategory(main, R.id.easy_board));
        assertEquals(color(R.color.lightsquare_1), square(board, 0));
        assertEquals(color(R.color.darksquare_1), square(board, 1));
        // Under brown, the last-move square uses R.color.lastmove, not lastmove_2.
        assertEquals(color(R.color.lastmove), square(board, 17));

        // Bookmarking tactic 1 gives the bookmarks screen a board whose id ends in 1.
        new TacticsDatabase(main).toggleBookmark(1);
        main.findViewById(R.id.bookmarks_button).performClick();
        View bookmarked = AppDriver.follow(main, Bookmarks.class).findViewById(R.id.bookmarked_board_1);
        assertEquals(color(R.color.lightsquare_1), pixel(bookmarked, 1, 1));

        // The earlier Settings instance is clicked again; green clears brown and stores 1 again.
        settings.findViewById(R.id.green_radio).performClick();
        assertFalse(checked(settings, R.id.brown_radio));
        assertEquals(1, AppDriver.context().getSharedPreferences("shatrang_tactics_pref", 0).getInt("color_opt", 1));
        assertEquals(color(R.color.lightsquare_2), square(board(AppDriver.openCategory(main, R.id.easy_board)), 0));
    }
}
