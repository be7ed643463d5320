/*
 * Robolectric tests of GamePlay's token-paid helpers, its pause dialog, the time-out offer to buy
 * more time and the end countdown that opens the results. Each game is started through
 * TestUtil.startGame or playGame, and clock reads the seconds shown in timetxt. Token balances are
 * set before a game and checked after each purchase, so a helper must take its price only when the
 * balance covers it. The last test checks the extras GamePlay passes to GameFinish when the end
 * countdown runs out.
 */
package com.example.colordragsmash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.example.colordragsmash.activity.GameFinish;
import com.example.colordragsmash.activity.GamePlay;
import com.example.colordragsmash.activity.NewGameActivity;
import com.example.colordragsmash.customView.CustomViewDrag;
import com.example.colordragsmash.helper.ComboHelperDrag;
import com.example.colordragsmash.helper.ComboHelperSmash;
import com.example.colordragsmash.helper.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** In-game helpers, pause, time-out and continue, played through GamePlay as NewGameActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayHelpersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestUtil.dropComboHelpers();
    }

    @Test
    public void timeHelpAddsASecondPlusBonusOnlyWhenPaidFor() {
        // The stored time help of 2000 ms is added on top of one second, so a purchase shows 3
        // more seconds.
        TestUtil.prefs(R.string.name_helpers).edit().putInt(app.getString(R.string.help_time), 2000).commit();
        // Enough for one purchase with 5 tokens left over.
        TestUtil.setTokens(Constants.priceTimeHelp + 5);
        GamePlay game = TestUtil.startGame(1);
        assertEquals(String.valueOf(Constants.priceTimeHelp), TestUtil.text(game, R.id.helptimetxt));
        TestUtil.idle(3000);
        int before = clock(game);

        game.findViewById(R.id.btn_help_time).performClick();
        // Runs the work posted by the click before the clock is read.
        TestUtil.idle(0);
        // 1000 ms + 2000 ms = 3 seconds more than before.
        assertEquals(before + 3, clock(game));
        assertEquals(5, TestUtil.tokens());
        assertEquals("5", TestUtil.text(game, R.id.coinstxt));

        // With only 5 tokens left the click buys nothing: after 1 s the clock has only ticked down
        // one second, from before + 3 to before + 2.
        game.findViewById(R.id.btn_help_time).performClick();
        TestUtil.idle(1000);
        assertEquals(before + 2, clock(game));
        assertEquals(5, TestUtil.tokens());
    }

    @Test
    public void nextHelpShowsTheCombinationForAMomentOnlyWhenPaidFor() throws Exception {
        int[] slots = {R.id.circle_combo_0, R.id.circle_combo_2, R.id.circle_combo_4};
        for (int mode = 1; mode <= 2; mode++) {
            // One token short: the click must take nothing and ask Glide for no image.
            TestUtil.setTokens(Constants.priceNextHelp - 1);
            GamePlay game = TestUtil.startGame(mode);
            game.findViewById(R.id.btn_help_undefined).performClick();
            TestUtil.idle(0);
            assertEquals(Constants.priceNextHelp - 1, TestUtil.tokens());
            assertNull(shownImage(game.findViewById(slots[0])));

            // The exact price is enough and leaves 0 tokens.
            TestUtil.setTokens(Constants.priceNextHelp);
            game.findViewById(R.id.btn_help_undefined).performClick();
            TestUtil.idle(0);
            assertEquals(0, TestUtil.tokens());
            for (int i = 0; i < slots.length; i++) {
                // Mode 1 shows the drag combination's colour images, mode 2 the smash
                // combination's shapes.
                int item = mode == 1 ? ComboHelperDrag.getInstance(app).combo1C.get(i).getIdRes()
                        : ComboHelperSmash.getInstance(app).comboToGuess.get(i).returnShape();
                assertEquals(item, shownImage(game.findViewById(slots[i])));
            }
            // After one second every slot is back to the empty circle.
            TestUtil.idle(1000);
            for (int slot : slots) assertEquals(R.drawable.img_circle_empty, shownImage(game.findViewById(slot)));
        }
    }

    @Test
    public void pauseStopsTheClockAndResumeGoesOnFromTheTimeLeft() {
        GamePlay game = TestUtil.startGame(2);
        TestUtil.idle(2000);
        int left = clock(game);

        game.findViewById(R.id.btn_menu).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        // 5 s with the pause dialog up leave the clock where it was.
        TestUtil.idle(5000);
        assertEquals(left, clock(game));

        pause.findViewById(R.id.buttonResumeHolder).performClick();
        assertFalse(pause.isShowing());
        // 100 ms after resuming the clock has not ticked; it goes on a second later from the same
        // time left.
        TestUtil.idle(100);
        assertEquals(left, clock(game));
        TestUtil.idle(1000);
        assertEquals(left - 1, clock(game));
        // Runs the clock down to 1 second, just short of the time-out offer.
        TestUtil.idle((left - 2) * 1000L);
        assertEquals(1, clock(game));
        assertEquals(View.GONE, TestUtil.visibility(game, R.id.continue_game));

        // A full back press, down then up, opens a new pause dialog.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != pause && again.isShowing());
        again.findViewById(R.id.btn_restart).performClick();
        // Restart from the pause dialog keeps mode 2.
        assertEquals(2, TestUtil.expectStarted(game, NewGameActivity.class).getIntExtra("mode", 0));
    }

    @Test
    public void pauseHomeLeavesTheGame() {
        GamePlay game = TestUtil.startGame(1);
        game.findViewById(R.id.btn_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_home).performClick();
        assertTrue(game.isFinishing());
        assertNull(TestUtil.next(game));
    }

    @Test
    public void timeOutSellsMoreTimeThenTheEndCountdownCanBeSkipped() {
        // 60 tokens buy the offer (50) once, leaving 10, not enough for a second time.
        TestUtil.setTokens(60);
        GamePlay game = TestUtil.startGame(1);
        TestUtil.idle(21000);
        assertEquals(0, clock(game));
        assertEquals(View.VISIBLE, TestUtil.visibility(game, R.id.continue_game));
        assertEquals("50", TestUtil.text(game, R.id.cont_100));
        // The offer reads 50 tokens for 10 seconds.
        assertEquals("= 10s", TestUtil.text(game, R.id.cont_10));

        game.findViewById(R.id.text_constraint).performClick();
        TestUtil.idle(0);
        assertEquals(10, TestUtil.tokens());
        assertEquals(View.GONE, TestUtil.visibility(game, R.id.continue_game));
        // Right after buying, the clock shows 11.
        assertEquals(11, clock(game));
        TestUtil.idle(10000);
        // After 10 of those seconds nothing has been started.
        assertNull(TestUtil.next(game));

        TestUtil.idle(1000);
        assertEquals(View.VISIBLE, TestUtil.visibility(game, R.id.continue_game));
        game.findViewById(R.id.text_constraint).performClick();
        // With 10 tokens the second offer buys nothing and the end countdown runs.
        assertEquals(10, TestUtil.tokens());
        TestUtil.idle(4000);
        // After 4 s the countdown shows 6 and the skip button is still hidden.
        assertEquals("6", TestUtil.text(game, R.id.timer));
        assertEquals(View.INVISIBLE, TestUtil.visibility(game, R.id.cont_buttons));
        TestUtil.idle(1000);
        // One second later the skip button appears.
        assertEquals(View.VISIBLE, TestUtil.visibility(game, R.id.cont_buttons));
        game.findViewById(R.id.cont_buttons).performClick();
        TestUtil.expectStarted(game, GameFinish.class);
    }

    @Test
    public void leavingAndComingBackDuringTheEndCountdownKeepsItsCount() {
        ActivityController<GamePlay> controller = TestUtil.playGame(1);
        GamePlay game = controller.get();
        TestUtil.idle(21000);
        assertEquals(View.VISIBLE, TestUtil.visibility(game, R.id.continue_game));
        // Leaving and coming back during the end countdown.
        controller.pause().stop().restart().resume();
        int left = Integer.parseInt(TestUtil.text(game, R.id.timer));
        TestUtil.idle(3000);
        // The count goes on from where it was, 3 lower after 3 s, rather than restarting.
        assertEquals(left - 3, Integer.parseInt(TestUtil.text(game, R.id.timer)));
        TestUtil.idle(10000);
        TestUtil.expectStarted(game, GameFinish.class);
        // Only one GameFinish is started.
        assertNull(TestUtil.next(game));
    }

    @Test
    public void endCountdownRunningOutOpensResultsWithTheGamesFigures() {
        GamePlay game = TestUtil.startGame(1);
        CustomViewDrag board = game.findViewById(R.id.custom_view_drag);
        // A wrong first touch gives one mistake; joining the three circles then scores 3 * 50 - 50
        // + 100 = 200.
        TestUtil.touch(board, MotionEvent.ACTION_DOWN, 1);
        TestUtil.touch(board, MotionEvent.ACTION_UP, 1);
        TestUtil.touch(board, MotionEvent.ACTION_DOWN, 0);
        TestUtil.touch(board, MotionEvent.ACTION_MOVE, 1);
        TestUtil.touch(board, MotionEvent.ACTION_MOVE, 2);
        assertEquals(app.getString(R.string.mistakes_text) + "1", TestUtil.text(game, R.id.mistakes));
        assertEquals(app.getString(R.string.best_combo_text) + "3", TestUtil.text(game, R.id.combo));
        assertEquals("200", TestUtil.text(game, R.id.scoretxt));

        // 60 s is enough for the clock and the end countdown to run out.
        TestUtil.idle(60000);
        Intent results = TestUtil.expectStarted(game, GameFinish.class);
        assertEquals(200, results.getIntExtra("score", -1));
        assertEquals(1, results.getIntExtra("mistakes", -1));
        assertEquals(3, results.getIntExtra("combo", -1));
        assertEquals(1, results.getIntExtra("mode", -1));
        // Level 2, since the first level was completed.
        assertEquals(2, results.getIntExtra("level", -1));
    }

    /** The drawable Glide was last asked to show in the slot (legacy graphics on Arm keeps no pixels). */
    private static Object shownImage(View slot) throws Exception {
        // Glide keeps its request in the view's tag; none means no image was ever asked for.
        Object request = slot.getTag();
        if (request == null) return null;
        // Reads the request's private "model" field by reflection; getDeclaredField throws
        // NoSuchFieldException if the request class has no such field.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    private static int clock(GamePlay game) {
        return Integer.parseInt(TestUtil.text(game, R.id.timetxt));
    }
}
