/*
 * Plays smash mode through Robolectric by touching the CustomViewSmash board directly. Private
 * fields read by reflection give the shape and holder lists, the row flag and each cell's top-left
 * point. From these a test finds the cell showing a shape and the cell of its matching holder, and
 * sends a down/up touch pair between them. The combination to place is read from the smash
 * combination helper, whose singleton setUp drops before each test. Tests check the score, best
 * combo and mistake texts, and idle the main looper past each level's reveal before playing on.
 */
package com.example.colordragsmash;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.example.colordragsmash.activity.GamePlay;
import com.example.colordragsmash.activity.ModePicker;
import com.example.colordragsmash.activity.NewGameActivity;
import com.example.colordragsmash.customView.CustomViewSmash;
import com.example.colordragsmash.helper.BitmapHelperSmash;
import com.example.colordragsmash.helper.ComboHelperSmash;
import com.example.colordragsmash.helper.ShapesSmash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Smash mode: the picker opens the preview and GamePlay in mode 2, where shapes are dropped on holders. */
@RunWith(RobolectricTestRunner.class)
public class SmashGameTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.dropComboHelpers();
    }

    @Test
    public void smashHolderPreviewsShapesThenStartsGamePlayInModeTwo() {
        ModePicker picker = Robolectric.buildActivity(ModePicker.class).setup().get();
        picker.findViewById(R.id.game_2_Holder).performClick();
        Intent preview = TestUtil.expectStarted(picker, NewGameActivity.class);
        assertEquals(2, preview.getIntExtra("mode", 0));
        // The picker finishes itself once it has started the preview with mode 2.
        assertTrue(picker.isFinishing());

        NewGameActivity newGame = Robolectric.buildActivity(NewGameActivity.class, preview).setup().get();
        // After 1.1 s the preview shows its first combination circle, and the first combination
        // has three shapes.
        TestUtil.idle(1100);
        assertEquals(View.VISIBLE, newGame.findViewById(R.id.circle_combo_0).getVisibility());
        assertEquals(3, combo().size());
        // 5 s more (6.1 s in all) and the preview starts GamePlay, passing mode 2 on.
        TestUtil.idle(5000);
        Intent play = TestUtil.expectStarted(newGame, GamePlay.class);
        assertEquals(2, play.getIntExtra("mode", 0));

        GamePlay game = Robolectric.buildActivity(GamePlay.class, play).setup().get();
        // In mode 2 only the smash board is visible; circle 4 is shown and circle 6 hidden.
        assertEquals(View.VISIBLE, game.findViewById(R.id.custom_view_smash).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.custom_view_drag).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.circle_combo_4).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.circle_combo_6).getVisibility());
    }

    @Test
    public void placingTheWholeCombinationEndsLevelAndRevealsNextOne() throws Exception {
        GamePlay game = TestUtil.startGame(2);
        CustomViewSmash view = game.findViewById(R.id.custom_view_smash);
        List<ShapesSmash> first = combo();
        for (ShapesSmash shape : first) place(view, shape);

        // Three correct drops give 300 and a best combo of 3, and end the level with the new-level
        // reveal showing.
        assertEquals("300", TestUtil.text(game, R.id.scoretxt));
        assertEquals(game.getString(R.string.best_combo_text) + "3", TestUtil.text(game, R.id.combo));
        assertEquals(View.VISIBLE, game.findViewById(R.id.combo_holder_newlevel_constraint).getVisibility());
        List<ShapesSmash> second = combo();
        // The helper holds a new list for the next level, of three or four shapes.
        assertNotSame(first, second);
        assertTrue(second.size() == 3 || second.size() == 4);
        // The reveal is waited out at one second per shape plus 3.1 s: three shapes means idling
        // 6.1 s.
        TestUtil.idle(second.size() * 1000L + 3100);
        assertEquals(View.GONE, game.findViewById(R.id.combo_holder_newlevel_constraint).getVisibility());

        for (ShapesSmash shape : second) place(view, shape);
        // The second level adds 50 per shape plus 150: 600 after three shapes, 650 after four.
        assertEquals(String.valueOf(300 + second.size() * 50 + 150), TestUtil.text(game, R.id.scoretxt));
    }

    @Test
    public void wrongDropsCountMistakesAndBreakTheCombo() throws Exception {
        GamePlay game = TestUtil.startGame(2);
        CustomViewSmash view = game.findViewById(R.id.custom_view_smash);
        String mistakes = game.getString(R.string.mistakes_text);
        String best = game.getString(R.string.best_combo_text);
        List<ShapesSmash> c = combo();

        place(view, c.get(0));
        assertEquals(best + "1", TestUtil.text(game, R.id.combo));
        // Dropping shape 1 on shape 2's holder counts as a mistake.
        drag(view, shapeCell(view, c.get(1)), holderCell(view, c.get(2)));
        assertEquals(mistakes + "1", TestUtil.text(game, R.id.mistakes));
        place(view, c.get(2));
        assertEquals("own holder, out of order", mistakes + "2", TestUtil.text(game, R.id.mistakes));
        int shape = shapeCell(view, c.get(1));
        // shape − shape % 3 + (shape + 1) % 3 is the next cell in the same row, wrapping (cell 4 →
        // 5, cell 5 → 3); shapes fill one row and holders the other, so this lands on a shape cell
        // and is not counted.
        drag(view, shape, shape - shape % 3 + (shape + 1) % 3);
        assertEquals("dropped beside the holders", mistakes + "2", TestUtil.text(game, R.id.mistakes));

        place(view, c.get(1));
        place(view, c.get(2));
        assertEquals("100 for the level plus the speed bonus", "200", TestUtil.text(game, R.id.scoretxt));
        // The best combo now reads 2, the two correct drops that follow the mistakes.
        assertEquals(best + "2", TestUtil.text(game, R.id.combo));
        drag(view, shapeCell(view, c.get(0)), holderCell(view, c.get(1)));
        assertEquals("ignored while the next level is revealed", mistakes + "2", TestUtil.text(game, R.id.mistakes));
    }

    /** Every right drop shows the new best combo, also on the top-left holder with the rows swapped. */
    @Test
    public void everyCorrectDropShowsTheNewBestCombo() throws Exception {
        GamePlay game = TestUtil.startGame(2);
        CustomViewSmash view = game.findViewById(R.id.custom_view_smash);
        String best = game.getString(R.string.best_combo_text);
        int placed = 0;
        boolean topLeftHolderChecked = false;
        // Plays up to 40 levels, stopping once a drop on holder cell 0 that is not the level's
        // last drop has been checked.
        for (int level = 0; level < 40 && !topLeftHolderChecked; level++) {
            List<ShapesSmash> c = combo();
            for (int i = 0; i < c.size(); i++) {
                // holderCell returns 0 only when reverse is false and the matching holder is first
                // in the holder list.
                boolean topLeft = holderCell(view, c.get(i)) == 0;
                place(view, c.get(i));
                placed++;
                // No mistakes are made, so the best combo grows with every drop across levels:
                // after a 3-shape and a 4-shape level it reads 7.
                assertEquals("drop on holder cell " + (topLeft ? 0 : "other"), best + placed,
                        TestUtil.text(game, R.id.combo));
                // The level's last drop is left out, because it also ends the level.
                topLeftHolderChecked |= topLeft && i < c.size() - 1;
            }
            // combo() now returns the next level's list, whose size sets the reveal time waited
            // out.
            TestUtil.idle(combo().size() * 1000L + 3100);
        }
        assertTrue(topLeftHolderChecked);
    }

    // ---- helpers ----

    private static List<ShapesSmash> combo() {
        // The combination the current level asks for, in the order it must be placed.
        return ComboHelperSmash.getInstance(null).comboToGuess;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(CustomViewSmash view, String name) throws Exception {
        // Reads a private field of the board by reflection; the cast to the caller's type is
        // unchecked, so a wrong type fails only where the value is used.
        Field f = CustomViewSmash.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(view);
    }

    /** The board cell (0..2 first row, 3..5 second row) showing this shape. */
    private static int shapeCell(CustomViewSmash view, ShapesSmash shape) throws Exception {
        // Searches the shape list for the bitmap whose returnID equals the shape's returnShape,
        // with no bound, so a missing shape throws; reverse puts shapes in the first row (0) or
        // the second (3), e.g. reverse false and index 1 give cell 4.
        List<BitmapHelperSmash> shapes = field(view, "shapes");
        int i = 0;
        while (shapes.get(i).returnID() != shape.returnShape()) i++;
        return ((Boolean) field(view, "reverse") ? 0 : 3) + i;
    }

    /** The board cell showing this shape's holder. */
    private static int holderCell(CustomViewSmash view, ShapesSmash shape) throws Exception {
        List<BitmapHelperSmash> shapes = field(view, "shapes");
        List<BitmapHelperSmash> holders = field(view, "holders");
        // The shape's column (cell % 3) gives its match value, and the holder with the same match
        // is searched for; holders take the row the shapes do not, so reverse false and holder
        // index 2 give cell 2.
        int match = shapes.get(shapeCell(view, shape) % 3).returnMatch();
        int i = 0;
        while (holders.get(i).returnMatch() != match) i++;
        return ((Boolean) field(view, "reverse") ? 3 : 0) + i;
    }

    private static void place(CustomViewSmash view, ShapesSmash shape) throws Exception {
        drag(view, shapeCell(view, shape), holderCell(view, shape));
    }

    /** Touches down on one cell and up on another, then lets a possible reshuffle (350 ms) run. */
    private static void drag(CustomViewSmash view, int from, int to) throws Exception {
        touchCell(view, MotionEvent.ACTION_DOWN, from);
        touchCell(view, MotionEvent.ACTION_UP, to);
        TestUtil.idle(360);
    }

    private static void touchCell(CustomViewSmash view, int action, int cell) throws Exception {
        // point0 to point5 hold each cell's top-left corner; adding half of bitmapSize touches the
        // middle of the cell.
        Point p = field(view, "point" + cell);
        int half = (Integer) field(view, "bitmapSize") / 2;
        MotionEvent e = MotionEvent.obtain(0, 0, action, p.x + half, p.y + half, 0);
        view.dispatchTouchEvent(e);
        // recycle hands the dispatched event back to MotionEvent's pool.
        e.recycle();
    }
}
