package com.tallevik.shatrang_tactics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // BoardView sets its square size while being laid out; Robolectric does not run the second
        // layout pass a device runs then, so the screen is laid out once more here.
        idle(100);
        relayout(controller.get().getWindow().getDecorView());
        controller.get().getWindow().getDecorView().requestLayout();
        idle(100);
        return controller.get();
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

    static void tapSquare(BoardView board, int square) {
        Rect r = board.squares[square];
        tapAt(board, r.exactCenterX(), r.exactCenterY());
    }

    /** Taps a category preview on the launcher and opens the game it asks for. */
    static GameActivity openCategory(MainActivity main, int previewId) {
        tap(main.findViewById(previewId));
        return follow(main, GameActivity.class);
    }

    static GameActivity openTactic(int tacticId, int category) {
        Intent intent = new Intent(context(), GameActivity.class);
        intent.putExtra("tactic_id", tacticId);
        intent.putExtra("cat", category);
        return start(GameActivity.class, intent);
    }
}
