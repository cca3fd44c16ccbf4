/*
 * Runs the tactic-solving screen. It loads a puzzle row from TacticsDatabase by the id passed in
 * the intent, and showTactic writes that row's mode, FEN and move list into the BoardView, playing
 * the first listed move as a setup move when the FEN's side to move differs from the wtm flag.
 * Buttons walk through a list of visited tactic ids, fetch a random puzzle of the intent's
 * category, reload, toggle a bookmark, flash a hint and take back a position. updateRating stores
 * the new rating in the "shatrang_tactics_pref" preferences file and shows the signed change. The
 * settings getters read that same file fresh on every call.
 */
package com.tallevik.shatrang_tactics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameActivity extends AppCompatActivity {
    //All shared variables are here

    //Universal
    int tacticId;
    RatingCounter ratingCounter;
    Handler handler;
    Map<String, String> tacticData;
    TextView statusText;
    //Top bar
    TextView ratingText;
    TextView ratingResult;
    //End of top bar
    ImageView turnImage;
    ImageView bookmarkButton;
    //Quick reference to db
    TacticsDatabase tacticsRepository;

    //Tactic history variable
    List<Integer> tacticHistory;
    ImageView nextTacticButton;
    ImageView previousTacticButton;
    /**
     * Index into tacticHistory of the tactic being browsed. It stays -2 until the next button
     * first appends a fetched tactic, and after that it always points at a valid entry.
     */
    int historyIndex; //-2 is land out of history
    ImageView reloadButton;
    /**
     * Holds the last randomly fetched row; only the next button writes it.
     */
    Map<String, String> nextTactic;

    //Category, passed in the intent
    int category;

    //Hint variables
    ImageView hintButton;
    Runnable hintClearer;
    Handler hintHandler;

    private FirebaseAnalytics analytics;

    //Previous move button
    ImageView previousMoveButton;

    //Function for showing tactic onto the board
    public void showTactic(BoardView v, Map<String, String> data) {
        tacticData = data;
        // The mode comes from the wtm flag and is set before setFen, so the FEN is parsed under
        // this tactic's mode rather than the previous one's.
        v.getBoard().setMode(Integer.parseInt(data.get("wtm")));
        v.setFen(data.get("fen"));
        //Clear FEN lists, move lists, and set move counter to 0; a take back on the tactic shown
        //before no longer locks the board
        v.finished = false;
        v.getMoveList().clear();
        v.setMoveCounter(0);
        v.getFenPositions().clear();
        v.plyCount = 0;
        v.fenPositions.clear();

        //Clear rating indicator
        getRatingResult().setText("");

        //Disable previous move button
        previousMoveButton.getBackground().setAlpha(50);

        //Change status bar to default when moving on to next tactic
        statusText.setText("الدور");

        //Change bookmark button
        if (data.get("bookmarked").contains("0")) {
            // A "bookmarked" value containing "0" shows the empty star; any other value shows the
            // filled star.
            bookmarkButton.setBackgroundResource(R.drawable.star_disabled);
        } else {
            bookmarkButton.setBackgroundResource(R.drawable.star);
        }
        //White to move
        if (data.get("wtm").contains("1")) {
            // White to move: moves are parsed with flag false. If the FEN says black is to move,
            // the first listed move is the setup move; it is played at once and counted in
            // plyCount.
            v.setMoveList(SquareIndex.parseMoves(data.get("move_list"), false));
            turnImage.setBackgroundResource(R.drawable.chess_klt45);
            if (data.get("wtm").contains("1") && v.getBoard().getTurn() == 'b') {
                v.plyCount++;
                int from = v.getMoveList().get(0)[0];
                int to = v.getMoveList().get(0)[1];
                v.makeMove(from, to);
            }
        }
        //Black to move
        else {
            // Black to move: moves are parsed with flag true. When the FEN says white is to move,
            // the counter is reset and the first listed move is played as the setup move.
            v.setMoveList(SquareIndex.parseMoves(data.get("move_list"), true));
            if (data.get("wtm").contains("0") && v.getBoard().getTurn() == 'w') {
                turnImage.setBackgroundResource(R.drawable.chess_kdt45);
                v.setMoveCounter(0);
                int from = v.getMoveList().get(0)[0];
                int to = v.getMoveList().get(0)[1];
                v.makeMove(from, to);
            } else {
                turnImage.setBackgroundResource(R.drawable.chess_kdt45);
            }
        }
        // Reset after any setup move has been played, so each tactic starts with no mistake
        // recorded.
        v.mistakeMade = false;
        v.invalidate();

        v.setColorOpt(getColorOption());
    }

    //Function for updating rating value
    public void updateRating(int rating) {
        // Example: stored 1400 and new 1388 give difference -12, shown as "-12" in the error
        // colour. A new 1412 shows "+12" in the correct colour, and an unchanged rating shows
        // "+0".
        int oldRating = getRating();
        int difference = rating - oldRating;
        if (difference < 0) {
            getRatingResult().setTextColor(ContextCompat.getColor(this, R.color.error_text));
            getRatingResult().setText(String.valueOf(difference));
        } else {
            getRatingResult().setTextColor(ContextCompat.getColor(this, R.color.correct_text));
            getRatingResult().setText("+" + String.valueOf(difference));
        }
        //Instead of directly putting rating result into rating indicator, trigger counter
        ratingCounter.begin(oldRating, rating);
        // The rating is saved before ratingText is refreshed, so the getRating call below already
        // returns the new value. The counter then runs 500 ms later on the shared handler.
        SharedPreferences p = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt("rating", rating);
        editor.apply();
        getRatingText().setText(String.valueOf(getRating()));
        handler.postDelayed(ratingCounter, 500);
    }

    public void setTacticId(int tacticId) {
        this.tacticId = tacticId;
    }

    public ImageView getTurnImage() {
        return turnImage;
    }

    public TextView getStatusText() {
        return statusText;
    }

    public int getRating() {
        // Returns 1400 when no rating has been stored yet.
        return getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE).getInt("rating", 1400);
    }

    public boolean isLegalMovesEnabled() {
        SharedPreferences p = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        // Defaults to true when the preference has never been set; the same holds for last_move
        // and sound.
        return p.getBoolean("legal_moves", true);
    }

    public boolean isLastMoveEnabled() {
        SharedPreferences p = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        return p.getBoolean("last_move", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);

        // Firebase
        tacticsRepository = new TacticsDatabase(this);
        this.analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);

        turnImage = findViewById(R.id.turn_image);

        statusText = findViewById(R.id.status_text);
        statusText.setText("الدور");

        //Get tactic id and category from the intent
        tacticId = getIntent().getExtras().getInt("tactic_id");
        // The cat value picks which random query the next button uses: 0 easy, 1 medium, 2 hard.
        category = getIntent().getExtras().getInt("cat");
        //Global handler
        handler = new Handler();

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        MainActivity.facebookInterstitialAd.show();
        MainActivity.facebookInterstitialAd.loadAd();
        MainActivity.facebookInterstitialAd.show();
        MainActivity.facebookInterstitialAd.loadAd();
        MainActivity.facebookInterstitialAd.show();
        MainActivity.facebookInterstitialAd.loadAd();
        MainActivity.facebookInterstitialAd.show();
        MainActivity.facebookInterstitialAd.loadAd();

        MainActivity.interstitialAd.show();
        MainActivity.interstitialAd.loadAd(MainActivity.buildAdRequest());


        //Board view
        BoardView v = findViewById(R.id.mainboard);
        // Gives the board a reference back to this activity.
        v.setParentActivity(this);

        tacticHistory = new ArrayList<Integer>();
        nextTacticButton = findViewById(R.id.next_tactic_button);
        previousTacticButton = findViewById(R.id.previous_tactic_button);
        previousMoveButton = findViewById(R.id.previous_move_button);

        historyIndex = -2; //Start off at -2. Algorithm works on an index basis, not a size basis

        ratingText = findViewById(R.id.rating_text);
        ratingResult = findViewById(R.id.rating_result);
        reloadButton = findViewById(R.id.reload_tactic);

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Reload tactic. That's the point of this method.
                v.finished = false;
                v.mistakeMade = false;

                // Refetching by id rebuilds the board from the stored row. The moves played are
                // cleared and the bookmark star follows the database state.
                Map<String, String> fenData = tacticsRepository.getPuzzle(getTacticId());
                showTactic(v, fenData);
            }
        });

        ratingText.setText(String.valueOf(getRating()));
        // Shares the activity's handler, which updateRating later uses to post this counter.
        ratingCounter = new RatingCounter(ratingText, handler);

        //Add current tactic to history
        tacticHistory.add(getTacticId());

        //On next tactic button click
        nextTacticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.facebookInterstitialAd.show();
                MainActivity.facebookInterstitialAd.loadAd();
                MainActivity.facebookInterstitialAd.show();
                MainActivity.facebookInterstitialAd.loadAd();

                MainActivity.interstitialAd.show();
                MainActivity.interstitialAd.loadAd(MainActivity.buildAdRequest());

                //Case where user is inside the history list
                if (historyIndex != tacticHistory.size() - 1 && historyIndex != -2) {
                    //Move on to next tactic in our list
                    if(historyIndex != -2) {
                        // Inside the history, each tap steps forward one entry. For example,
                        // history [5, 9] at index 0 moves to index 1 and shows tactic 9. The id is
                        // taken from the fetched row's "_id".
                        previousTacticButton.getBackground().setAlpha(255);
                        historyIndex++;
                        setTacticId(Integer.parseInt(tacticsRepository
                                .getPuzzle(tacticHistory.get(historyIndex))
                                .get("_id")));
                        showTactic(v, tacticsRepository.getPuzzle(tacticHistory.get(historyIndex)));
                    }
                }
                //Case where user is out of history list; normal protocol of showing new tactic
                else {
                    //Request a new tactic from the chosen category
                    if (category == 0) {
                        // Only categories 0, 1 and 2 fetch a puzzle; any other value leaves
                        // nextTactic holding whatever it held before.
                        nextTactic = tacticsRepository.getRandomEasyPuzzle();
                    } else if (category == 1)
                    {
                        nextTactic = tacticsRepository.getRandomMediumPuzzle();
                    } else if (category == 2) {
                        nextTactic = tacticsRepository.getRandomHardPuzzle();
                    }

                    // The new tactic is appended and becomes the current entry. With history [5]
                    // and index -2, fetching tactic 9 gives [5, 9] and index 1.
                    setTacticId(Integer.parseInt(nextTactic.get("_id")));
                    tacticHistory.add(getTacticId());
                    historyIndex = tacticHistory.size() - 1;
                    v.finished = false;
                    showTactic(v, nextTactic);

                    // There is now at least one earlier entry, so the previous button is shown at
                    // full opacity.
                    previousTacticButton.getBackground().setAlpha(255);
                }
            }
        });

        previousTacticButton.getBackground().setAlpha(50); //Default, as the app starts with index at -2.
        previousTacticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back only while the index is above 0, so at -2 or 0 the tap does nothing.
                // Reaching index 0 dims the button because no older entry remains.
                if (historyIndex > 0) {
                    historyIndex -= 1;
                    setTacticId(tacticHistory.get(historyIndex));
                    if (historyIndex == 0) {
                        showTactic(v, tacticsRepository.getPuzzle(tacticHistory.get(0)));
                        previousTacticButton.getBackground().setAlpha(50);
                    } else {
                        showTactic(v, tacticsRepository.getPuzzle(tacticHistory.get(historyIndex)));
                    }
                }
            }
        });

        //Bookmark button
        bookmarkButton = findViewById(R.id.bookmark_button);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleBookmark returns the new state, so false means the bookmark was just
                // removed.
                boolean state = tacticsRepository.toggleBookmark(tacticId);
                if (!state) {
                    Toast.makeText(getApplicationContext(), "تم الحذف من المفضلات", Toast.LENGTH_SHORT).show();

                    MainActivity.facebookInterstitialAd.show();
                    MainActivity.facebookInterstitialAd.loadAd();

                    MainActivity.facebookInterstitialAd.show();
                    MainActivity.facebookInterstitialAd.loadAd();

                    MainActivity.facebookInterstitialAd.show();
                    MainActivity.facebookInterstitialAd.loadAd();

                    bookmarkButton.setBackgroundResource(R.drawable.star_disabled);
                } else {
                    Toast.makeText(getApplicationContext(), "تم الحفظ في المفضلات", Toast.LENGTH_SHORT).show();

                    MainActivity.facebookInterstitialAd.show();
                    MainActivity.facebookInterstitialAd.loadAd();

                    MainActivity.facebookInterstitialAd.show();
                    MainActivity.facebookInterstitialAd.loadAd();

                    MainActivity.facebookInterstitialAd.show();
                    MainActivity.facebookInterstitialAd.loadAd();

                    bookmarkButton.setBackgroundResource(R.drawable.star);
                }
            }
        });

        //Hint button
        hintClearer = new Runnable() {
            // Posted 500 ms after a hint. It clears every highlight, including any left by earlier
            // taps, then redraws.
            @Override
            public void run() {
                v.highlights.clear();
                v.invalidate();
                hintHandler.removeCallbacks(this);
            }
        };
        hintHandler = new Handler();
        hintButton = findViewById(R.id.hint_button);
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.facebookInterstitialAd.show();
                MainActivity.facebookInterstitialAd.loadAd();

                MainActivity.facebookInterstitialAd.show();
                MainActivity.facebookInterstitialAd.loadAd();

                MainActivity.interstitialAd.show();
                MainActivity.interstitialAd.loadAd(MainActivity.buildAdRequest());

                // A hint is shown only while moves remain in the list; once the counter reaches
                // the list size, the button does nothing.
                if (v.getMoveCounter() < v.getMoveList().size()) {
                    // At counter 1 with two or more moves, showTactic has played the first one as the
                    // setup move, so the hint uses the second move. Otherwise it is the move at the
                    // counter: at counter 0 no setup move has been played, so the first one is next.
                    if (v.getMoveCounter() == 1 && v.getMoveList().size() >= 2) {
                        v.highlights.add(v.getMoveList().get(1)[0]);
                        v.highlights.add(v.getMoveList().get(1)[1]);
                    } else {
                        v.highlights.add(v.getMoveList().get(v.getMoveCounter())[0]);
                        v.highlights.add(v.getMoveList().get(v.getMoveCounter())[1]);
                    }
                    v.invalidate();
                    // The highlights stay on screen for 500 ms before hintClearer removes them.
                    hintHandler.postDelayed(hintClearer, 500);
                }
            }
        });

        //Previous move button
        previousMoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.facebookInterstitialAd.show();
                MainActivity.facebookInterstitialAd.loadAd();

                MainActivity.facebookInterstitialAd.show();
                MainActivity.facebookInterstitialAd.loadAd();

                MainActivity.interstitialAd.show();
                MainActivity.interstitialAd.loadAd(MainActivity.buildAdRequest());

                // When one stored position remains, this tap pops it, so the button is dimmed
                // beforehand.
                if (v.getFenPositions().size() == 1) {
                    previousMoveButton.getBackground().setAlpha(50);
                }
                // True whenever at least one position is stored; with an empty list nothing is
                // restored.
                if ((v.getFenPositions().size() - 1) != -1) {
                    // Restores the most recent stored position and pops it. Repeated taps walk
                    // back one position each. Stored placements are in board order, and parseFen
                    // reads a mode-0 one from its end, so in mode 0 it is turned round first.
                    String stored = v.getFenPositions().get(v.getFenPositions().size() - 1);
                    if (v.board.getMode() == 0) {
                        int end = stored.indexOf(' ');
                        stored = new StringBuilder(stored.substring(0, end)).reverse() + stored.substring(end);
                    }
                    v.setFen(stored);
                    v.getFenPositions().remove(v.getFenPositions().size() - 1);
                }

                // The counter drops by one per tap but never goes below 0.
                if (v.moveCounter > 0) {
                    v.moveCounter--;
                }
                // Setting finished keeps the board locked after a take back, until showTactic
                // clears the flag for the next tactic.
                v.finished = true;
                v.invalidate();
            }
        });

        //Finally show the tactic
        tacticData = tacticsRepository.getPuzzle(tacticId);
        showTactic(v, tacticData);

        // The action bar can be absent, so the up arrow and its colour are set only when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.action_bar_color)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the activity below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean isSoundEnabled() {
        SharedPreferences p = getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE);
        return p.getBoolean("sound", true);
    }

    public int getTacticId() {
        return tacticId;
    }

    public TextView getRatingResult() {
        return ratingResult;
    }

    public TextView getRatingText() {
        return ratingText;
    }

    public int getColorOption() {
        // Returns colour option 1 when none has been stored.
        return getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE).getInt("color_opt", 1);
    }

    //The counter for triggering rating changing effect
    class RatingCounter implements Runnable {
        public TextView ratingView;
        public int delta;
        Handler handler;
        int start;

        public RatingCounter(TextView v, Handler h) {
            this.ratingView = v;
            this.handler = h;
        }

        /**
         * Records the old rating as the start and the change as delta; begin must be called before
         * the counter is posted.
         */
        public void begin(int start, int finish) {
            this.delta = finish - start;
            this.start = start;
        }

        @Override
        public void run() {
            // Each run writes start + delta and then lowers delta by one. Example: begin(1400,
            // 1412) gives delta 12, so the run shows 1412 and leaves delta 11. Once delta is 0, it
            // removes its pending callbacks from the handler instead.
            if (delta != 0) {
                ratingView.setText(String.valueOf(this.start + this.delta));
                delta--;

            } else {
                handler.removeCallbacks(this);
            }
        }
    }
}
