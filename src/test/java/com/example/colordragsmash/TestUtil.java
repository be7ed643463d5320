package com.example.colordragsmash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.colordragsmash.activity.GameFinish;
import com.example.colordragsmash.activity.GamePlay;
import com.example.colordragsmash.activity.NewGameActivity;
import com.example.colordragsmash.activity.ProfileActivity;
import com.example.colordragsmash.customView.CustomViewDrag;
import com.example.colordragsmash.helper.ComboHelperDrag;
import com.example.colordragsmash.helper.ComboHelperSmash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Small steps that the tests share. */
public final class TestUtil {

    private TestUtil() {
    }

    /**
     * The combination helpers are process-wide singletons that keep the first context they got;
     * each test has a new application, so they are dropped before it.
     */
    public static void dropComboHelpers() throws Exception {
        for (Class<?> helper : new Class<?>[]{ComboHelperDrag.class, ComboHelperSmash.class}) {
            // Each helper must keep its instance in a static field named singleton.
            Field singleton = helper.getDeclaredField("singleton");
            singleton.setAccessible(true);
            // Static field, so no instance is passed.
            singleton.set(null, null);
        }
    }

    /** Lets the main looper's clock run on, firing the timers due in that time. */
    public static void idle(long millis) {
        // Tasks come due and run in time order while the clock moves forward.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs what is due on the main looper now, without moving its clock. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits real time (up to 10 s) for background threads to make the condition hold, running
     * what they post to the main looper, and fails if it does not.
     */
    public static void waitUntil(BooleanSupplier done) {
        // 1000 rounds of 10 ms give the 10 s limit.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Work that background threads post to the main looper only runs here.
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next activity that this one started, or null. */
    public static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following start or null.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The next activity intent that this one started, after checking that it names the screen. */
    public static Intent expectStarted(Activity from, Class<? extends Activity> screen) {
        Intent next = next(from);
        // Fails with a NullPointerException if nothing was started.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Follows the intent this activity started into the screen it must name, set up. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, expectStarted(from, screen)).setup().get();
    }

    /** Opens the profile and taps the holder there that starts one of its screens. */
    public static ProfileActivity tapInProfile(int holder) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(holder).performClick();
        return profile;
    }

    /**
     * Starts a game the way the mode picker does: the 6 s preview of NewGameActivity, then the
     * GamePlay it starts, idled until the board of the mode is laid out.
     */
    public static GamePlay startGame(int mode) {
        return playGame(mode).get();
    }

    /** As startGame, but hands back the controller that drives the game's lifecycle. */
    public static ActivityController<GamePlay> playGame(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        NewGameActivity preview = Robolectric.buildActivity(NewGameActivity.class,
                new Intent(app, NewGameActivity.class).putExtra("mode", mode)).setup().get();
        // The preview starts GamePlay after 6 s.
        idle(6000);
        ActivityController<GamePlay> game = Robolectric.buildActivity(GamePlay.class,
                expectStarted(preview, GamePlay.class)).setup();
        // Runs the layout pass without moving the clock, so the game's timers do not start
        // counting.
        idle();
        int board = mode == 1 ? R.id.custom_view_drag : R.id.custom_view_smash;
        assertTrue(game.get().findViewById(board).getWidth() > 0);
        return game;
    }

    /** The intent GamePlay starts the results screen with when a game ends. */
    public static Intent gameResults(int score, int mistakes, int combo, int mode, int level) {
        return new Intent(RuntimeEnvironment.getApplication(), GameFinish.class).putExtra("score", score)
                .putExtra("mistakes", mistakes).putExtra("combo", combo)
                .putExtra("mode", mode).putExtra("level", level);
    }

    /** Sends a touch at the middle of drag field i (field i has order i). */
    public static void touch(CustomViewDrag board, int action, int field) {
        // Half a field, taking a field as one seventh of the board's width: a 700 px board gives
        // 50.
        int half = board.getWidth() / 14;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                board.fields.get(field).point.x + half, board.fields.get(field).point.y + half, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The text of the TextView with this id in the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id inside the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The visibility of the view with this id in the activity. */
    public static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** What the view draws (Robolectric's default legacy graphics records draw calls, not pixels). */
    public static ShadowCanvas drawn(View view) {
        // Needs a laid-out view; a bitmap cannot have a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadows.shadowOf(canvas);
    }

    /** The app's SharedPreferences file named by this string resource. */
    public static SharedPreferences prefs(int name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(name), Context.MODE_PRIVATE);
    }

    /** The stored token balance, or -1 if none is stored yet. */
    public static int tokens() {
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_tokens);
        // The -1 default tells an unset balance apart from a balance of 0.
        return prefs(R.string.name_tokens).getInt(key, -1);
    }

    /** Stores the token balance where the app keeps it. */
    public static void setTokens(int value) {
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_tokens);
        // commit writes before returning, so a screen opened right after reads the new balance.
        prefs(R.string.name_tokens).edit().putInt(key, value).commit();
    }
}
