/*
 * Builds the launcher in onCreate in a fixed order. The database is prepared first, because the
 * three previews are filled from random rows read out of it. Both interstitials start loading into
 * static fields, which are replaced each time this activity is created. onResume runs after
 * onCreate and again on every return to this screen, so it pushes the stored colour option into
 * every preview each time.
 */
package com.tallevik.shatrang_tactics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

/**
 * Launcher: prepares the tactics database, creates the interstitials the other screens show, and
 * offers one preview per category (0 easy, 1 medium, 2 hard) beside Bookmarks and Settings.
 */
public class MainActivity extends AppCompatActivity {
    // Shared by every screen; each calls them through these two fields.
    public static com.facebook.ads.InterstitialAd facebookInterstitialAd;
    public static InterstitialAd interstitialAd;

    PreviewBoard[] previews;

    /**
     * A plain request with nothing set on it; it is static, so it can be built without an activity
     * instance.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // prepareDatabase must run before the getRandom…Puzzle calls below, which read rows from
        // the database it sets up.
        TacticsDatabase tacticsRepository = new TacticsDatabase(this);
        tacticsRepository.prepareDatabase();

        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this);
        facebookInterstitialAd.loadAd();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(buildAdRequest());

        // The index of each board equals the cat number passed to showPreview, and onResume walks
        // the same array.
        previews = new PreviewBoard[]{findViewById(R.id.easy_board),
                findViewById(R.id.medium_board), findViewById(R.id.hard_board)};
        showPreview(previews[0], tacticsRepository.getRandomEasyPuzzle(), 0);
        showPreview(previews[1], tacticsRepository.getRandomMediumPuzzle(), 1);
        showPreview(previews[2], tacticsRepository.getRandomHardPuzzle(), 2);

        findViewById(R.id.bookmarks_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Bookmarks.class));
            }
        });
        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Settings.class));
            }
        });
    }

    /**
     * Expects a row map with the keys wtm, fen and _id. If a key is missing, data.get gives null
     * and Integer.parseInt throws NumberFormatException. The mode is set on the inner board before
     * the FEN is applied.
     */
    public void showPreview(PreviewBoard board, Map<String, String> data, int cat) {
        board.getBoard().setMode(Integer.parseInt(data.get("wtm")));
        board.setFen(data.get("fen"));
        board.setTacticId(Integer.parseInt(data.get("_id")), 0);
        board.setCat(cat);
        board.setParentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The colour option may have changed in Settings.
        for (PreviewBoard board : previews) {
            // getColorOption reads the preferences again for each board, so all three get whatever
            // Settings stored last.
            board.setColorOpt(getColorOption());
        }
    }

    /**
     * Reads color_opt from the app's private preferences file, or 1 when nothing has been stored
     * yet.
     */
    public int getColorOption() {
        return getApplicationContext().getSharedPreferences("shatrang_tactics_pref", Context.MODE_PRIVATE).getInt("color_opt", 1);
    }
}
