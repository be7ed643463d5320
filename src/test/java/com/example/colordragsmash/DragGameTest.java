/*
 * Robolectric tests that follow drag mode from the main menu through ModePicker and the
 * NewGameActivity preview into GamePlay, then play it by touching CustomViewDrag's circles by
 * their order index through TestUtil.touch. They check the preview's timed reveal, the lines drawn
 * between joined circles, and the score, best combo, mistakes and clock text after each level.
 * setUp clears state left by an earlier test before each one. Pixel checks on slot images poll
 * through waitUntil because Glide decodes off the main thread.
 */
package com.example.colordragsmash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.colordragsmash.activity.GamePlay;
import com.example.colordragsmash.activity.MainActivity;
import com.example.colordragsmash.activity.ModePicker;
import com.example.colordragsmash.activity.NewGameActivity;
import com.example.colordragsmash.customView.CustomViewDrag;
import com.example.colordragsmash.helper.ColorsDrag;
import com.example.colordragsmash.helper.ComboHelperDrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Drag mode: the mode picker, the combination preview, and play in CustomViewDrag. */
@RunWith(RobolectricTestRunner.class)
public class DragGameTest {

    /**
     * has compares exact ARGB ints, so this must equal the decoded pixel exactly.
     */
    private static final int MISTAKE_RED = 0xFFD32F2F; // the colour of img_mistake

    @Before
    public void setUp() throws Exception {
        TestUtil.dropComboHelpers();
        // Glide outlives the test's application; its bitmap pool would lend old tests' pixels
        Glide.tearDown();
    }

    /**
     * Walks the full path: the main menu's first button, the first mode in the picker, the
     * preview's second-by-second reveal and the start of GamePlay.
     */
    @Test
    public void pickerOpensPreviewThatRevealsComboThenStartsGamePlay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button1holder).performClick();
        ModePicker picker = TestUtil.follow(main, ModePicker.class);
        picker.findViewById(R.id.game_1_Holder).performClick();
        Intent toPreview = TestUtil.expectStarted(picker, NewGameActivity.class);
        // The default 0 makes a missing "mode" extra fail here instead of passing by accident.
        assertEquals(1, toPreview.getIntExtra("mode", 0));
        assertTrue(picker.isFinishing());

        NewGameActivity preview = Robolectric.buildActivity(NewGameActivity.class, toPreview).setup().get();
        // Read after the preview is set up, so it is the combination whose colours the preview
        // reveals.
        List<ColorsDrag> combo = ComboHelperDrag.getInstance(preview).combo1C;
        assertEquals(3, combo.size());
        TextView ready = preview.findViewById(R.id.readytxt);
        ImageView mainCircle = preview.findViewById(R.id.circle_main);
        assertEquals(preview.getString(R.string.ready_text), ready.getText().toString());
        // Before the first one-second tick only the ready text is shown.
        assertEquals(View.INVISIBLE, mainCircle.getVisibility());

        // Three circles fill the even slots 0, 2 and 4, so circle i is checked in slots[i].
        int[] slots = {R.id.circle_combo_0, R.id.circle_combo_2, R.id.circle_combo_4};
        // Each second reveals one more colour, both in its slot and in the main circle.
        for (int i = 0; i < 3; i++) {
            TestUtil.idle(1000);
            assertEquals(View.INVISIBLE, ready.getVisibility());
            assertEquals(View.VISIBLE, mainCircle.getVisibility());
            assertTrue(shows(preview.findViewById(slots[i]), combo.get(i).getIdColor(), true));
            assertTrue(shows(mainCircle, combo.get(i).getIdColor(), true));
        }
        // The fourth second, after the three colours, hides the main circle and shows "go".
        TestUtil.idle(1000);
        assertEquals(preview.getString(R.string.go), ready.getText().toString());
        assertEquals(View.VISIBLE, ready.getVisibility());
        assertEquals(View.INVISIBLE, mainCircle.getVisibility());
        // Nothing is started yet; GamePlay follows only after two more seconds, 6000 ms after
        // setup in all.
        assertNull(TestUtil.next(preview));

        TestUtil.idle(2000);
        Intent toGame = TestUtil.expectStarted(preview, GamePlay.class);
        assertEquals(1, toGame.getIntExtra("mode", 0));
        assertTrue(preview.isFinishing());
    }

    /**
     * Leaving and coming back, and later being covered without stopping, must not leave two
     * countdowns that would each start GamePlay.
     */
    @Test
    public void previewLeftReopenedAndThenCoveredStartsTheGameOnce() {
        ActivityController<NewGameActivity> preview = Robolectric.buildActivity(NewGameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewGameActivity.class).putExtra("mode", 1)).setup();
        TestUtil.idle(1000);
        preview.pause().stop().restart().resume();
        TestUtil.idle(1000);
        preview.pause().resume(); // covered by a dialog, not stopped
        // 8000 ms more is well past the 6000 ms the preview needs, so any extra start would
        // already have happened.
        TestUtil.idle(8000);
        TestUtil.expectStarted(preview.get(), GamePlay.class);
        // A second GamePlay start would show up here as a further started intent.
        assertNull(TestUtil.next(preview.get()));
    }

    @Test
    public void joiningAllCirclesEndsLevelAndRevealsPlayableNextCombination() throws Exception {
        GamePlay game = TestUtil.startGame(1);
        CustomViewDrag view = game.findViewById(R.id.custom_view_drag);
        // Keeps the first combination's list so the next level's list can be told apart.
        List<ColorsDrag> first = view.combination;
        int time = Integer.parseInt(TestUtil.text(game, R.id.timetxt));

        // Touching the first circle in the right order fills answer slot 0 with that circle's
        // colour.
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 0);
        assertTrue(shows(game.findViewById(R.id.circle_combo_0), first.get(0).getIdColor(), true));
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 1);
        // the finger's line goes on from circle 1 in its colour
        assertEquals(first.get(1).getIdColor(), TestUtil.drawn(view).getDrawnLine(0).paint.getColor());
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 2);
        ShadowCanvas drawn = TestUtil.drawn(view);
        // After three circles, two segments are drawn: circle 0 to 1 and circle 1 to 2.
        assertEquals(2, drawn.getLinePaintHistoryCount());
        for (int i = 0; i < 2; i++) { // circle i joined to i + 1, shading between their colours
            ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
            // Compared as strings so a mismatch shows both pairs of end points in the message.
            assertEquals(at(view, i) + " " + at(view, i + 1), (int) line.startX + "," + (int) line.startY
                    + " " + (int) line.stopX + "," + (int) line.stopY);
            assertTrue(line.paint.getShader() instanceof LinearGradient);
        }
        assertTrue(shows(game.findViewById(R.id.circle_combo_4), first.get(2).getIdColor(), true));
        // 3 circles * 50 + 50 without mistakes + 100 speed bonus
        assertEquals("300", TestUtil.text(game, R.id.scoretxt));
        // Three correct circles in a row give a best combo of 3.
        assertEquals(game.getString(R.string.best_combo_text) + "3", TestUtil.text(game, R.id.combo));

        // One idle lets the reveal of the next combination start before its views are checked.
        TestUtil.idle(); // the reveal timer's first tick
        View reveal = game.findViewById(R.id.combo_holder_newlevel_constraint);
        assertEquals(View.VISIBLE, reveal.getVisibility());
        assertEquals(game.getString(R.string.ready_text), TestUtil.text(game, R.id.readytxt));
        List<ColorsDrag> next = ComboHelperDrag.getInstance(game).combo1C;
        int size = next.size();
        // The next level's combination has 3 or 4 circles; the reveal below waits one second per
        // circle plus one for "go".
        assertTrue(size == 3 || size == 4);
        TestUtil.idle((size + 1) * 1000);
        assertEquals(game.getString(R.string.go), TestUtil.text(game, R.id.readytxt));

        endReveal(game);
        // assertSame: once the reveal ends, the view plays the helper's new list object itself,
        // not a copy.
        assertSame(next, view.combination);
        // 3000 ms for a level without mistakes + 1000 ms speed bonus
        assertEquals(String.valueOf(time + 4), TestUtil.text(game, R.id.timetxt));

        // the new combination plays; finished after 8 s it earns no speed bonus
        TestUtil.idle(8000);
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 0);
        for (int i = 1; i < size; i++) TestUtil.touch(view, MotionEvent.ACTION_MOVE, i);
        // For size 4 this is 300 + 4 * 50 + 50 = 550; 8 s of waiting removes the 100 speed bonus.
        assertEquals(String.valueOf(300 + 50 * size + 50), TestUtil.text(game, R.id.scoretxt));
    }

    @Test
    public void wrongCirclesCountMistakesBreakComboAndCostPoints() throws Exception {
        GamePlay game = TestUtil.startGame(1);
        CustomViewDrag view = game.findViewById(R.id.custom_view_drag);
        ImageView slot0 = game.findViewById(R.id.circle_combo_0);
        int time = Integer.parseInt(TestUtil.text(game, R.id.timetxt));

        // a wrong first touch: a mistake, and the answer slot flashes the mistake image
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 1);
        assertEquals(game.getString(R.string.mistakes_text) + "1", TestUtil.text(game, R.id.mistakes));
        // The mistake image appears at once and is gone within 200 ms.
        assertTrue(shows(slot0, MISTAKE_RED, true));
        TestUtil.idle(200);
        assertFalse(shows(slot0, MISTAKE_RED, false));
        // Lifting the finger ends the wrong touch so the first circle can be touched afresh.
        TestUtil.touch(view, MotionEvent.ACTION_UP, 1);

        // lifting off the first circle without dragging frees it to start again
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 0);
        TestUtil.touch(view, MotionEvent.ACTION_UP, 0);
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 0);
        // dragging over a wrong circle counts once while the finger stays on it
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 2);
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 2);
        // One mistake for the wrong first touch and one for the drag over circle 2 before circle
        // 1.
        assertEquals(game.getString(R.string.mistakes_text) + "2", TestUtil.text(game, R.id.mistakes));
        // Circle 1 then circle 2 in order completes the level despite the earlier mistakes.
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 1);
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 2);

        // 3 * 50 - 50 for mistakes + 100 speed bonus; the broken combo only reached 2
        assertEquals("200", TestUtil.text(game, R.id.scoretxt));
        // The mistake broke the run, so the best combo is only the two circles after it.
        assertEquals(game.getString(R.string.best_combo_text) + "2", TestUtil.text(game, R.id.combo));
        endReveal(game);
        // 1000 ms for a level with mistakes + 1000 ms speed bonus
        assertEquals(String.valueOf(time + 2), TestUtil.text(game, R.id.timetxt));

        // the combo runs on across levels, but a wrong first touch in the next one breaks it
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 1);
        TestUtil.touch(view, MotionEvent.ACTION_UP, 1);
        // The wrong first touch of the new level is the third mistake in the game.
        assertEquals(game.getString(R.string.mistakes_text) + "3", TestUtil.text(game, R.id.mistakes));
        int size = view.combination.size();
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 0);
        for (int i = 1; i < size; i++) TestUtil.touch(view, MotionEvent.ACTION_MOVE, i);
        // Joining all of the new level's circles gives a best combo of size, 3 or 4, above the
        // earlier 2.
        assertEquals(game.getString(R.string.best_combo_text) + size, TestUtil.text(game, R.id.combo));
    }

    /**
     * 7 s before finishing: 3 * 50 + 50 without mistakes = 200, with no 100 speed bonus as in the
     * quick level.
     */
    @Test
    public void slowFirstLevelGetsNoSpeedBonus() {
        GamePlay game = TestUtil.startGame(1);
        CustomViewDrag view = game.findViewById(R.id.custom_view_drag);
        TestUtil.idle(7000);
        TestUtil.touch(view, MotionEvent.ACTION_DOWN, 0);
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 1);
        TestUtil.touch(view, MotionEvent.ACTION_MOVE, 2);
        assertEquals("200", TestUtil.text(game, R.id.scoretxt));
    }

    /** Lets the reveal of the next combination run to its end, when play starts again. */
    private static void endReveal(Activity game) {
        View reveal = game.findViewById(R.id.combo_holder_newlevel_constraint);
        // Polls up to 100 times 100 ms, 10 s in all, stopping as soon as the reveal is gone.
        for (int i = 0; i < 100 && reveal.getVisibility() != View.GONE; i++) TestUtil.idle(100);
        assertEquals(View.GONE, reveal.getVisibility());
    }

    /** The centre of the circle with order i, as "x,y". */
    private static String at(CustomViewDrag view, int i) {
        // Lines are expected between point + half on both axes; for a 700-pixel-wide view, half is
        // 700 / 7 / 2 = 50.
        int half = view.getWidth() / 7 / 2;
        return (view.fields.get(i).point.x + half) + "," + (view.fields.get(i).point.y + half);
    }

    /**
     * Whether the image shows a pixel of the colour, waiting (Glide decodes off the main thread)
     * until that is as wanted.
     */
    private static boolean shows(ImageView image, int colour, boolean wanted) {
        // waitUntil re-runs the check until it matches; the final check is returned so the
        // caller's assert fails if it never did.
        TestUtil.waitUntil(() -> has(image, colour) == wanted);
        return has(image, colour);
    }

    private static boolean has(ImageView image, int colour) {
        // A drawable that is not a bitmap, or none, counts as not showing the colour.
        if (!(image.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Scans every pixel until one matches; an image without it is scanned in full.
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) if (b.getPixel(x, y) == colour) return true;
        }
        return false;
    }
}
