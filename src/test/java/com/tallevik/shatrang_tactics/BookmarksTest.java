/*
 * Tests the bookmarks screen, reached the way a user reaches it: through the launcher's bookmarks
 * button. The helpers open the screen, read its page label and count how many of the eight preview
 * slots are visible. One test checks the empty state. The other stars nine tactics through their
 * own game screens, then checks paging, the solved marks, opening a bookmark, removing its star
 * and the up arrow. Stars and solved flags are written to the tactics database, so what earlier
 * steps of a test store is read by later ones.
 */
package com.tallevik.shatrang_tactics;

import static com.tallevik.shatrang_tactics.AppDriver.board;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    /**
     * The eight slot ids in page order; MARKS holds the solved-mark view of each slot at the same
     * index.
     */
    static final int[] BOARDS = {R.id.bookmarked_board_1, R.id.bookmarked_board_2, R.id.bookmarked_board_3,
            R.id.bookmarked_board_4, R.id.bookmarked_board_5, R.id.bookmarked_board_6, R.id.bookmarked_board_7,
            R.id.bookmarked_board_8};
    static final int[] MARKS = {R.id.bookmarked_board_1_sol, R.id.bookmarked_board_2_sol, R.id.bookmarked_board_3_sol,
            R.id.bookmarked_board_4_sol, R.id.bookmarked_board_5_sol, R.id.bookmarked_board_6_sol,
            R.id.bookmarked_board_7_sol, R.id.bookmarked_board_8_sol};

    /**
     * performClick runs the listener at once. follow then starts the intent the launcher recorded,
     * and it fails if any screen other than Bookmarks was requested.
     */
    static Bookmarks openBookmarks() {
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.bookmarks_button).performClick();
        return AppDriver.follow(main, Bookmarks.class);
    }

    static String label(Bookmarks screen) {
        return ((TextView) screen.findViewById(R.id.current_page)).getText().toString();
    }

    /**
     * Counts only slots that are VISIBLE; slots that are GONE or INVISIBLE are not counted.
     */
    static int shown(Bookmarks screen) {
        int count = 0;
        for (int id : BOARDS) if (screen.findViewById(id).getVisibility() == View.VISIBLE) count++;
        return count;
    }

    @Test
    public void withoutBookmarksThePlaceholderShows() {
        Bookmarks screen = openBookmarks();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyLayout).getVisibility());
        // With nothing bookmarked, the label still reads one page of one rather than 1/0.
        assertEquals("1/1", label(screen));
        assertEquals(0, shown(screen));
    }

    @Test
    public void starredTacticsShowEightAPageWithTheirSolvedMarks() {
        // Each tactic is starred in its game, opened from the launcher; the first is also solved.
        for (int id = 1; id <= 9; id++) {
            // openOnly leaves this tactic as the only unsolved one, so tapping its category's
            // preview opens it and the loop reaches tactics 1 to 9 in turn.
            GameActivity game = AppDriver.openOnly(id);
            game.findViewById(R.id.bookmark_button).performClick();
            // Index 0 is the setup move, so index 1 is the solver's first move; playing it solves
            // tactic 1.
            if (id == 1) AppDriver.play(game, board(game).getMoveList().get(1));
        }
        // Sets every row solved and then clears the listed ids, so tactic 1 stays solved and 2 to
        // 9 are unsolved; the bookmark flags are left as they are.
        AppDriver.leaveUnsolved(2, 3, 4, 5, 6, 7, 8, 9);
        // commit writes the value synchronously, before the screen opens; 1 is also the value
        // getColorOption falls back to.
        AppDriver.context().getSharedPreferences("shatrang_tactics_pref", 0).edit().putInt("color_opt", 1).commit();

        Bookmarks screen = openBookmarks();
        assertEquals("التكتيكات المفضلة ", screen.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyLayout).getVisibility());
        // Nine bookmarks at eight per page make two pages: 9 divided by 8, rounded up, is 2.
        assertEquals("1/2", label(screen));
        assertEquals(8, shown(screen));
        // Slots are filled in id order. Each preview's mode comes from its row's wtm, and only
        // tactic 1 shows the solved mark.
        for (int i = 0; i < 8; i++) {
            PreviewBoard preview = screen.findViewById(BOARDS[i]);
            assertEquals(i + 1, preview.getTacticId());
            int wtm = Integer.parseInt(new TacticsDatabase(screen).getPuzzle(i + 1).get("wtm"));
            assertEquals(wtm, preview.getBoard().getMode());
            View mark = screen.findViewById(MARKS[i]);
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, mark.getVisibility());
        }
        assertEquals(R.drawable.check,
                shadowOf(screen.findViewById(MARKS[0]).getBackground()).getCreatedFromResId());

        View next = screen.findViewById(R.id.nextButton);
        View previous = screen.findViewById(R.id.previousButton);
        next.performClick();
        assertEquals("2/2", label(screen));
        assertEquals(1, shown(screen));
        assertEquals(9, ((PreviewBoard) screen.findViewById(BOARDS[0])).getTacticId());
        // Next on the last page leaves the label at 2/2.
        next.performClick();
        assertEquals("2/2", label(screen));
        // Two Previous clicks from page 2: the first reaches page 1, and the second stays there.
        previous.performClick();
        previous.performClick();
        assertEquals("1/2", label(screen));

        // A tap opens the game; its star there removes the bookmark, and coming back rereads them.
        AppDriver.tap(screen.findViewById(BOARDS[1]));
        GameActivity game = AppDriver.follow(screen, GameActivity.class);
        // The second slot of page 1 holds tactic 2, so the game opens on that id.
        assertEquals(2, game.getTacticId());
        game.findViewById(R.id.bookmark_button).performClick();
        // comeBackTo runs pause through resume. The eight remaining bookmarks are 1 and 3 to 9:
        // tactic 3 moves up into the second slot and tactic 9 fills the eighth.
        AppDriver.comeBackTo(screen);
        assertEquals(3, ((PreviewBoard) screen.findViewById(BOARDS[1])).getTacticId());
        assertEquals(8, shown(screen));

        // android.R.id.home is the action bar's up arrow, and selecting it finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
