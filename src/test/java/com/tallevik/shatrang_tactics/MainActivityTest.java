/*
 * Drives the launcher screen under Robolectric and checks its three preview boards against the
 * tactics database. Each board must hold a tactic whose rating lies in its category's band and
 * must show that tactic's stored position, turned to the solver's side. One board then takes a
 * press that is cancelled, and a tap on it opens the game screen on the same tactic.
 */
package com.tallevik.shatrang_tactics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherShowsOneTacticPerCategoryAndATapOpensIt() {
        MainActivity main = AppDriver.launch();
        TacticsDatabase db = new TacticsDatabase(main);
        int[] ids = {R.id.easy_board, R.id.medium_board, R.id.hard_board};
        // The loop index is the category: 0, 1 and 2 map through ids to the easy, medium and hard
        // boards.
        for (int cat = 0; cat < 3; cat++) {
            PreviewBoard preview = main.findViewById(ids[cat]);
            Map<String, String> row = db.getPuzzle(preview.getTacticId());
            int rating = Integer.parseInt(row.get("rating"));
            // The bands are open at both ends, so a rating of exactly 1200 or 1600 fails every
            // category; for example, 1450 passes only when cat is 1.
            assertTrue("category " + cat + " rating " + rating,
                    cat == 0 ? rating < 1200 : cat == 1 ? rating > 1200 && rating < 1600 : rating > 1600);
            assertEquals(cat, preview.getCat());
            // The preview shows the stored position from the solver's side.
            ChessBoard expected = new ChessBoard();
            // The mode is set before parsing because it decides how the placement is laid out:
            // mode 0 reads it from its end.
            expected.setMode(Integer.parseInt(row.get("wtm")));
            FenCodec.parseFen(row.get("fen"), expected);
            // Both boards are turned back into placement strings, so the check compares pieces
            // square by square.
            assertEquals(FenCodec.toFen(expected.board), FenCodec.toFen(preview.getBoard().board));
        }

        PreviewBoard hard = main.findViewById(R.id.hard_board);
        // A press that a parent takes over is cancelled: the press shade goes.
        long now = SystemClock.uptimeMillis();
        // A DOWN and then a CANCEL at the same point and time stand in for a parent view taking
        // over the gesture.
        hard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        hard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertFalse(hard.isTouchDown());
        GameActivity game = AppDriver.openCategory(main, R.id.hard_board);
        assertEquals(hard.getTacticId(), game.getTacticId());
        // The hard board is category index 2.
        assertEquals(2, game.category);
    }
}
