/*
 * Shows the user's bookmarked tactics as small preview boards, eight to a page, with next and
 * previous buttons to move between pages. Bookmarks come from TacticsDatabase as a list of string
 * maps. changePage rebuilds all eight PreviewBoard slots, their solved check marks and the four
 * row layouts from the current page index. onCreate binds the views and draws the first page.
 * onResume reloads the list, goes back to the first page and reapplies the colour preference
 * whenever the screen returns. onResume shows the emptyLayout message only when the list is empty.
 */
package com.tallevik.shatrang_tactics;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class Bookmarks
extends AppCompatActivity {
    /**
     * Eight preview slots, each paired with an ImageView that shows a check mark for a solved
     * bookmark; boardN shows the bookmark at offset N-1 within the current page.
     */
    PreviewBoard board1;
    ImageView board1Solved;
    PreviewBoard board2;
    ImageView board2Solved;
    PreviewBoard board3;
    ImageView board3Solved;
    PreviewBoard board4;
    ImageView board4Solved;
    PreviewBoard board5;
    ImageView board5Solved;
    PreviewBoard board6;
    ImageView board6Solved;
    PreviewBoard board7;
    ImageView board7Solved;
    PreviewBoard board8;
    ImageView board8Solved;
    /**
     * Row containers that changePage hides before every redraw and shows again only when their
     * first board gets a bookmark.
     */
    LinearLayout boardLayout1;
    LinearLayout boardLayout2;
    LinearLayout boardLayout3;
    LinearLayout boardLayout4;
    TacticsDatabase bookmarkStore;
    /**
     * Rows from getBookmarks, each read through the string keys "_id", "fen", "wtm" and "solved";
     * reloaded on every changePage and onResume.
     */
    List<Map<String, String>> bookmarks;
    LinearLayout bookmarksLayout;
    LinearLayout emptyLayout;
    Button nextButton;
    /**
     * Zero-based index of the last page, not the number of pages; the label shows pageCount + 1 as
     * the total.
     */
    int pageCount;
    /**
     * Zero-based current page; its first bookmark sits at list index 8 * pageIndex.
     */
    int pageIndex;
    TextView pageLabel;
    Button previousButton;

    /**
     * n2 is a relative step: 0 redraws the current page, 1 moves forward, -1 moves back. The list
     * is read again first, so the bounds reflect bookmarks added or removed since the last draw.
     */
    public void changePage(int n2) {
        this.bookmarks = this.bookmarkStore.getBookmarks();
        // pageCount is the last page's index: (size - 1) / 8 is integer division before ceil, so
        // 20 bookmarks give pageCount 2, 16 give 1, and none give 0.
        this.pageCount = (int)Math.ceil((this.bookmarks.size() - 1) / 8);
        // The range is checked before anything is hidden, so an out-of-range press leaves the
        // shown page untouched. With 20 bookmarks pageCount is 2, and pressing next on pageIndex 2
        // gives 3 >= 3 and returns; with no bookmarks only a step of 0 from page 0 passes.
        if (this.pageIndex + n2 < 0 || this.pageIndex + n2 >= this.pageCount + 1) {
            return;
        }
        // Every board is hidden first, so slots past the last bookmark stay hidden on a short page.
        this.board1.setVisibility(View.GONE);
        this.board2.setVisibility(View.GONE);
        this.board3.setVisibility(View.GONE);
        this.board4.setVisibility(View.GONE);
        this.board5.setVisibility(View.GONE);
        this.board6.setVisibility(View.GONE);
        this.board7.setVisibility(View.GONE);
        this.board8.setVisibility(View.GONE);
        this.board1Solved.setVisibility(View.GONE);
        this.board2Solved.setVisibility(View.GONE);
        this.board3Solved.setVisibility(View.GONE);
        this.board4Solved.setVisibility(View.GONE);
        this.board5Solved.setVisibility(View.GONE);
        this.board6Solved.setVisibility(View.GONE);
        this.board7Solved.setVisibility(View.GONE);
        this.board8Solved.setVisibility(View.GONE);
        // The colour preference is read on each call, so a change made elsewhere appears on the
        // next page turn.
        this.board1.setColorOpt(this.getColorOpt());
        this.board2.setColorOpt(this.getColorOpt());
        this.board3.setColorOpt(this.getColorOpt());
        this.board4.setColorOpt(this.getColorOpt());
        this.board5.setColorOpt(this.getColorOpt());
        this.board6.setColorOpt(this.getColorOpt());
        this.board7.setColorOpt(this.getColorOpt());
        this.board8.setColorOpt(this.getColorOpt());
        this.boardLayout1.setVisibility(View.GONE);
        this.boardLayout2.setVisibility(View.GONE);
        this.boardLayout3.setVisibility(View.GONE);
        this.boardLayout4.setVisibility(View.GONE);
        // The index moves only after the range check and the hiding. The label is one-based, so
        // the last page of 20 bookmarks reads "3/3".
        this.pageIndex += n2;
        this.pageLabel.setText(String.valueOf(this.pageIndex + 1) + "/" + String.valueOf(1 + this.pageCount));
        // n2 now counts the boards filled on this page
        n2 = 0;
        // Each block fills the next slot only when the list has an entry at 8 * pageIndex + n2. On
        // page index 2 with 20 bookmarks, entries 16 to 19 fill boards 1 to 4, and boards 5 to 8
        // stay hidden. With an empty list this first test fails, n2 stays 0 and every later test
        // checks the same index, so nothing is shown.
        if (8 * this.pageIndex < this.bookmarks.size()) {
            // Row layouts 1 to 4 are made visible only with boards 1, 3, 5 and 7.
            this.boardLayout1.setVisibility(View.VISIBLE);
            // "wtm" and "_id" go through Integer.parseInt, which throws NumberFormatException for
            // null or non-integer text, so each row must carry both as integer strings.
            this.board1.getBoard().setMode(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex).get("wtm")));
            this.board1.setFen(this.bookmarks.get(8 * this.pageIndex).get("fen"));
            this.board1.setTacticId(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex).get("_id")), 1);
            // The redraw is queued after the mode, FEN and id are all set, so the board paints the
            // new position.
            this.board1.invalidate();
            this.board1.setVisibility(View.VISIBLE);
            this.board1Solved.setVisibility(View.GONE);
            // Any "solved" text containing the character 1 counts as solved, for example "1" or
            // "10"; the value must not be null, since contains is called on it.
            if (this.bookmarks.get(8 * this.pageIndex).get("solved").contains("1")) {
                this.board1Solved.setBackgroundResource(R.drawable.check);
                this.board1Solved.setVisibility(View.VISIBLE);
            }
            n2 = 1;
        }
        // Board 2 shares row 1 with board 1, so it switches no layout of its own.
        if (8 * this.pageIndex + n2 < this.bookmarks.size()) {
            this.board2.getBoard().setMode(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("wtm")));
            this.board2.setFen(this.bookmarks.get(8 * this.pageIndex + n2).get("fen"));
            this.board2.setTacticId(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("_id")), 1);
            this.board2.invalidate();
            this.board2.setVisibility(View.VISIBLE);
            this.board2Solved.setVisibility(View.GONE);
            if (this.bookmarks.get(8 * this.pageIndex + n2).get("solved").contains("1")) {
                this.board2Solved.setBackgroundResource(R.drawable.check);
                this.board2Solved.setVisibility(View.VISIBLE);
            }
            ++n2;
        }
        if (8 * this.pageIndex + n2 < this.bookmarks.size()) {
            this.boardLayout2.setVisibility(View.VISIBLE);
            this.board3.getBoard().setMode(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("wtm")));
            this.board3.setFen(this.bookmarks.get(8 * this.pageIndex + n2).get("fen"));
            this.board3.setTacticId(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("_id")), 1);
            this.board3.invalidate();
            this.board3.setVisibility(View.VISIBLE);
            this.board3Solved.setVisibility(View.GONE);
            if (this.bookmarks.get(8 * this.pageIndex + n2).get("solved").contains("1")) {
                this.board3Solved.setBackgroundResource(R.drawable.check);
                this.board3Solved.setVisibility(View.VISIBLE);
            }
            ++n2;
        }
        if (8 * this.pageIndex + n2 < this.bookmarks.size()) {
            this.board4.getBoard().setMode(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("wtm")));
            this.board4.setFen(this.bookmarks.get(8 * this.pageIndex + n2).get("fen"));
            this.board4.setTacticId(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("_id")), 1);
            this.board4.invalidate();
            this.board4.setVisibility(View.VISIBLE);
            this.board4Solved.setVisibility(View.GONE);
            if (this.bookmarks.get(8 * this.pageIndex + n2).get("solved").contains("1")) {
                this.board4Solved.setBackgroundResource(R.drawable.check);
                this.board4Solved.setVisibility(View.VISIBLE);
            }
            ++n2;
        }
        if (8 * this.pageIndex + n2 < this.bookmarks.size()) {
            this.boardLayout3.setVisibility(View.VISIBLE);
            this.board5.getBoard().setMode(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("wtm")));
            this.board5.setFen(this.bookmarks.get(8 * this.pageIndex + n2).get("fen"));
            this.board5.setTacticId(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("_id")), 1);
            this.board5.invalidate();
            this.board5.setVisibility(View.VISIBLE);
            this.board5Solved.setVisibility(View.GONE);
            if (this.bookmarks.get(8 * this.pageIndex + n2).get("solved").contains("1")) {
                this.board5Solved.setBackgroundResource(R.drawable.check);
                this.board5Solved.setVisibility(View.VISIBLE);
            }
            ++n2;
        }
        if (8 * this.pageIndex + n2 < this.bookmarks.size()) {
            this.board6.getBoard().setMode(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("wtm")));
            this.board6.setFen(this.bookmarks.get(8 * this.pageIndex + n2).get("fen"));
            this.board6.setTacticId(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("_id")), 1);
            this.board6.invalidate();
            this.board6.setVisibility(View.VISIBLE);
            this.board6Solved.setVisibility(View.GONE);
            if (this.bookmarks.get(8 * this.pageIndex + n2).get("solved").contains("1")) {
                this.board6Solved.setBackgroundResource(R.drawable.check);
                this.board6Solved.setVisibility(View.VISIBLE);
            }
            ++n2;
        }
        if (8 * this.pageIndex + n2 < this.bookmarks.size()) {
            this.boardLayout4.setVisibility(View.VISIBLE);
            this.board7.getBoard().setMode(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("wtm")));
            this.board7.setFen(this.bookmarks.get(8 * this.pageIndex + n2).get("fen"));
            this.board7.setTacticId(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("_id")), 1);
            this.board7.invalidate();
            this.board7.setVisibility(View.VISIBLE);
            this.board7Solved.setVisibility(View.GONE);
            if (this.bookmarks.get(8 * this.pageIndex + n2).get("solved").contains("1")) {
                this.board7Solved.setBackgroundResource(R.drawable.check);
                this.board7Solved.setVisibility(View.VISIBLE);
            }
            ++n2;
        }
        // Board 8 is the last slot, so n2 is not advanced; nothing reads it after this.
        if (8 * this.pageIndex + n2 < this.bookmarks.size()) {
            this.board8.getBoard().setMode(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("wtm")));
            this.board8.setFen(this.bookmarks.get(8 * this.pageIndex + n2).get("fen"));
            this.board8.setTacticId(Integer.parseInt(this.bookmarks.get(8 * this.pageIndex + n2).get("_id")), 1);
            this.board8.invalidate();
            this.board8.setVisibility(View.VISIBLE);
            this.board8Solved.setVisibility(View.GONE);
            if (this.bookmarks.get(8 * this.pageIndex + n2).get("solved").contains("1")) {
                this.board8Solved.setBackgroundResource(R.drawable.check);
                this.board8Solved.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads "color_opt" from private preferences, and gives 1 when the key is unset.
     */
    public int getColorOpt() {
        return this.getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE).getInt("color_opt", 1);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The content view must be set before the findViewById calls below, or they find no views.
        this.setContentView(R.layout.bookmarks);
        this.getSupportActionBar().setTitle("\u0627\u0644\u062a\u0643\u062a\u064a\u0643\u0627\u062a \u0627\u0644\u0645\u0641\u0636\u0644\u0629 ");
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar_color)));
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The static interstitial held on MainActivity is shown, then a new load is requested so
        // another ad is ready for the next show.
        MainActivity.facebookInterstitialAd.show();
        MainActivity.facebookInterstitialAd.loadAd();
        this.board1 = this.findViewById(R.id.bookmarked_board_1);
        this.board1Solved = this.findViewById(R.id.bookmarked_board_1_sol);
        this.board2 = this.findViewById(R.id.bookmarked_board_2);
        this.board2Solved = this.findViewById(R.id.bookmarked_board_2_sol);
        this.board3 = this.findViewById(R.id.bookmarked_board_3);
        this.board3Solved = this.findViewById(R.id.bookmarked_board_3_sol);
        this.board4 = this.findViewById(R.id.bookmarked_board_4);
        this.board4Solved = this.findViewById(R.id.bookmarked_board_4_sol);
        this.board5 = this.findViewById(R.id.bookmarked_board_5);
        this.board5Solved = this.findViewById(R.id.bookmarked_board_5_sol);
        this.board6 = this.findViewById(R.id.bookmarked_board_6);
        this.board6Solved = this.findViewById(R.id.bookmarked_board_6_sol);
        this.board7 = this.findViewById(R.id.bookmarked_board_7);
        this.board7Solved = this.findViewById(R.id.bookmarked_board_7_sol);
        this.board8 = this.findViewById(R.id.bookmarked_board_8);
        this.board8Solved = this.findViewById(R.id.bookmarked_board_8_sol);
        this.pageLabel = this.findViewById(R.id.current_page);
        this.boardLayout1 = this.findViewById(R.id.parentLayout1);
        this.boardLayout2 = this.findViewById(R.id.parentLayout2);
        this.boardLayout3 = this.findViewById(R.id.parentLayout3);
        this.boardLayout4 = this.findViewById(R.id.parentLayout4);
        this.emptyLayout = this.findViewById(R.id.emptyLayout);
        this.nextButton = this.findViewById(R.id.nextButton);
        this.previousButton = this.findViewById(R.id.previousButton);
        // The database object is kept in a field because changePage and onResume query it again
        // later.
        this.bookmarkStore = new TacticsDatabase(this);
        this.bookmarks = this.bookmarkStore.getBookmarks();
        // This is the same last-page-index formula as in changePage, logged below with the list
        // size.
        this.pageCount = (int)Math.ceil((this.bookmarks.size() - 1) / 8);
        Log.d("bookmarksSize", String.valueOf(this.bookmarks.size()));
        Log.d("totalPages", String.valueOf(this.pageCount));
        this.pageIndex = 0;
        // This writes a zero-based "0/pageCount" label, but changePage(0) below rewrites it in
        // one-based form.
        this.pageLabel.setText(String.valueOf(this.pageIndex) + "/" + String.valueOf(this.pageCount));
        this.bookmarksLayout = this.findViewById(R.id.bookmarksLayout);
        // The empty message is hidden when any bookmark exists; otherwise it keeps the visibility
        // given by the layout.
        if (this.bookmarks.size() != 0) {
            this.emptyLayout.setVisibility(View.GONE);
        }
        // With pageIndex 0 this step always passes the range check, because pageCount is never
        // below 0, so the first page is always drawn.
        this.changePage(0);
        // Both buttons step by one page, and changePage ignores a step past either end.
        this.nextButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Bookmarks.this.changePage(1);
            }
        });
        this.previousButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Bookmarks.this.changePage(-1);
            }
        });
        // A second show-and-reload of the same interstitial runs here. The other MainActivity
        // interstitial is then shown and reloaded with a request built by buildAdRequest.
        MainActivity.facebookInterstitialAd.show();
        MainActivity.facebookInterstitialAd.loadAd();
        MainActivity.interstitialAd.show();
        MainActivity.interstitialAd.loadAd(MainActivity.buildAdRequest());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home arrow closes this screen, as in GameActivity.
        if (item.getItemId() == android.R.id.home) {
            // finish closes the screen, but the item is still passed to the superclass, whose
            // result is returned for every item.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded so bookmarks changed on another screen appear when the user comes
        // back.
        this.bookmarks = this.bookmarkStore.getBookmarks();
        // The message is shown first and hidden only for a non-empty list, so removing the last
        // bookmark elsewhere brings it back.
        this.emptyLayout.setVisibility(View.VISIBLE);
        if (this.bookmarks.size() != 0) {
            this.emptyLayout.setVisibility(View.GONE);
        }
        // Resuming always returns to the first page, and changePage(0) from page 0 always passes
        // its range check.
        this.pageIndex = 0;
        this.changePage(0);
        // Colour is applied again to all eight slots, hidden ones included. requestLayout and
        // invalidate then make each board measure and paint again with it.
        this.board1.setColorOpt(this.getColorOpt());
        this.board2.setColorOpt(this.getColorOpt());
        this.board3.setColorOpt(this.getColorOpt());
        this.board4.setColorOpt(this.getColorOpt());
        this.board5.setColorOpt(this.getColorOpt());
        this.board6.setColorOpt(this.getColorOpt());
        this.board7.setColorOpt(this.getColorOpt());
        this.board8.setColorOpt(this.getColorOpt());
        this.board1.requestLayout();
        this.board2.requestLayout();
        this.board3.requestLayout();
        this.board4.requestLayout();
        this.board5.requestLayout();
        this.board6.requestLayout();
        this.board7.requestLayout();
        this.board8.requestLayout();
        this.board1.invalidate();
        this.board2.invalidate();
        this.board3.invalidate();
        this.board4.invalidate();
        this.board5.invalidate();
        this.board6.invalidate();
        this.board7.invalidate();
        this.board8.invalidate();
    }

}
