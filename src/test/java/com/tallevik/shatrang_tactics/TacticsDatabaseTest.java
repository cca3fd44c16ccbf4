/*
 * Checks TacticsDatabase directly against the application context. It covers three things: copying
 * the packaged "pgndb.db" into the app's databases folder, the three per-category random queries
 * with their fallback to solved tactics, and bookmark toggling with its listing.
 */
package com.tallevik.shatrang_tactics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class TacticsDatabaseTest {

    @Test
    public void prepareCopiesTheAssetIntoTheAppsDatabasesFolderOnce() {
        TacticsDatabase db = new TacticsDatabase(AppDriver.context());
        db.prepareDatabase();
        assertTrue(AppDriver.context().getDatabasePath("pgndb.db").exists());
        db.markSolved(1);
        // A second prepare must not copy over the existing file, or the solved mark set just
        // before would be lost.
        db.prepareDatabase();
        assertEquals("1", db.getPuzzle(1).get("solved"));
        Map<String, String> row = db.getPuzzle(1);
        assertEquals("1", row.get("_id"));
        // Each row map carries every name in TacticsDatabase.columns as a key.
        assertTrue(row.keySet().containsAll(java.util.List.of(TacticsDatabase.columns)));
    }

    @Test
    public void eachCategoryGivesAnUnsolvedTacticThenFallsBackToASolvedOne() {
        TacticsDatabase db = new TacticsDatabase(AppDriver.context());
        // Inclusive bands per category: easy 1–1199, medium 1201–1599, hard 1601 and up. The ids
        // 2, 5 and 8 are the ones left unsolved for each category.
        check(db::getRandomEasyPuzzle, 2, 1, 1199);
        check(db::getRandomMediumPuzzle, 5, 1201, 1599);
        check(db::getRandomHardPuzzle, 8, 1601, Integer.MAX_VALUE);
    }

    static void check(Supplier<Map<String, String>> query, int unsolved, int low, int high) {
        AppDriver.leaveUnsolved(unsolved);
        // Five draws, all returning the one unsolved id, show that the random pick keeps to
        // unsolved tactics while any remain.
        for (int i = 0; i < 5; i++) {
            assertEquals(String.valueOf(unsolved), query.get().get("_id"));
        }
        // With no ids left unsolved, the query must still return a row, now a solved one inside
        // the same band; for example, an easy fallback rated 1150 passes 1 ≤ 1150 ≤ 1199.
        AppDriver.leaveUnsolved();
        Map<String, String> fallback = query.get();
        int rating = Integer.parseInt(fallback.get("rating"));
        assertTrue(rating >= low && rating <= high);
        assertEquals("1", fallback.get("solved"));
    }

    @Test
    public void toggleBookmarkReturnsTheNewStateAndBookmarksListsThem() {
        TacticsDatabase db = new TacticsDatabase(AppDriver.context());
        db.prepareDatabase();
        assertTrue(db.getBookmarks().isEmpty());
        // toggleBookmark returns true when it adds a bookmark and false when it removes one.
        assertTrue(db.toggleBookmark(7));
        assertTrue(db.toggleBookmark(3));
        assertEquals(2, db.getBookmarks().size());
        // Tactic 3 is listed first though it was bookmarked after 7, so the list does not follow
        // toggle order.
        assertEquals("3", db.getBookmarks().get(0).get("_id"));
        assertFalse(db.toggleBookmark(7));
        assertEquals(1, db.getBookmarks().size());
    }
}
