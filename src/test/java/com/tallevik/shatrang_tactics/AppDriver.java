package com.tallevik.shatrang_tactics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Drives the app as a user would: from the launcher, by taps. */
final class AppDriver {
    private AppDriver() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host is told the media, so MediaPlayer.create finds the raw sounds. */
    static void tellHostTheMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        // BoardView sets its square size while being laid out; Robolectric does not run the second
        // layout pass a device runs then, so the screen is laid out once more here.
        idle(100);
        relayout(controller.get().getWindow().getDecorView());
        controller.get().getWindow().getDecorView().requestLayout();
        idle(100);
        return controller.get();
    }

    /** The user comes back to this screen from another one. */
    static void comeBackTo(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        idle(100);
    }

    /** The colour of one pixel of the view as drawn now. */
    static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static void relayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                relayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Starts the screen the manifest launches. */
    static MainActivity launch() {
        tellHostTheMedia();
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(MainActivity.class, intent);
    }

    /** Starts the screen that the activity under test asked for last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return start(type, next);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A short press in the middle of the view. */
    static void tap(View view) {
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    static void tapAt(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** A finger goes down on a square, and nothing else runs meanwhile: the board acts on this. */
    static void press(BoardView board, int square) {
        Rect r = board.squares[square];
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
    }

    static void tapSquare(BoardView board, int square) {
        Rect r = board.squares[square];
        tapAt(board, r.exactCenterX(), r.exactCenterY());
    }

    /** Taps a category preview on the launcher and opens the game it asks for. */
    static GameActivity openCategory(MainActivity main, int previewId) {
        tap(main.findViewById(previewId));
        return follow(main, GameActivity.class);
    }

    /** Leaves only this tactic unsolved, then taps its category's preview on the launcher. */
    static GameActivity openOnly(int tacticId) {
        leaveUnsolved(tacticId);
        int rating = Integer.parseInt(new TacticsDatabase(context()).getPuzzle(tacticId).get("rating"));
        return openCategory(launch(),
                rating < 1200 ? R.id.easy_board : rating < 1600 ? R.id.medium_board : R.id.hard_board);
    }

    static BoardView board(GameActivity game) {
        return game.findViewById(R.id.mainboard);
    }

    /** Taps a move's two squares, then lets a scripted reply's 250 ms slide run. */
    static void play(GameActivity game, int[] move) {
        tapSquare(board(game), move[0]);
        tapSquare(board(game), move[1]);
        idle(300);
    }

    /** Copies the database as the launcher does and marks every tactic but these solved. */
    static void leaveUnsolved(int... keep) {
        new TacticsDatabase(context()).prepareDatabase();
        try (SQLiteDatabase db = open()) {
            ContentValues solved = new ContentValues();
            solved.put("solved", 1);
            db.update("tactics_table", solved, null, null);
            solved.put("solved", 0);
            for (int id : keep) {
                db.update("tactics_table", solved, "_id = ?", new String[]{String.valueOf(id)});
            }
        }
    }

    static int tacticCount() {
        try (SQLiteDatabase db = open()) {
            return (int) DatabaseUtils.queryNumEntries(db, "tactics_table");
        }
    }

    /** Adds a tactic to the copied database and returns its id. */
    static int addTactic(String fen, String moves, int wtm, int rating) {
        new TacticsDatabase(context()).prepareDatabase();
        ContentValues row = new ContentValues();
        row.put("fen", fen);
        row.put("move_list", moves);
        row.put("wtm", wtm);
        row.put("rating", rating);
        row.put("bookmarked", 0);
        row.put("solved", 0);
        try (SQLiteDatabase db = open()) {
            return (int) db.insert("tactics_table", null, row);
        }
    }

    static SQLiteDatabase open() {
        return SQLiteDatabase.openDatabase(context().getDatabasePath("pgndb.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }
}
