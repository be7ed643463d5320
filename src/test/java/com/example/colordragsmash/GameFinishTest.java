/*
 * Robolectric tests that build the results screen with extras from TestUtil.gameResults(score,
 * mistakes, combo, mode, level) and check the records it keeps in the profile preferences, the
 * tokens it pays and the figures it shows. Each mistake takes 10 points from the score, so 450
 * with 3 mistakes becomes 420. A record is replaced only when the new value is higher, and the
 * number of plays grows by one each game. Shown figures are read after a 3500 ms wait, once the
 * animated count has ended.
 */
package com.example.colordragsmash;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.example.colordragsmash.activity.GameFinish;
import com.example.colordragsmash.activity.NewGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The results screen, started with the extras GamePlay puts. */
@RunWith(RobolectricTestRunner.class)
public class GameFinishTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Records for both modes live in this one preferences file, under per-mode keys.
     */
    private final SharedPreferences profile = TestUtil.prefs(R.string.name_profile);

    @Test
    public void mistakesCostTenPointsAndOnlyBetterRecordsAreKept() {
        // Earlier records: high score 300, level 7, combo 2, after 4 plays.
        profile.edit().putInt(app.getString(R.string.high_score_drag), 300)
                .putInt(app.getString(R.string.level_drag), 7)
                .putInt(app.getString(R.string.best_combo_drag), 2)
                .putInt(app.getString(R.string.num_of_plays_drag), 4).commit();
        TestUtil.setTokens(40);

        // Score 450, 3 mistakes, combo 4, mode 1 (drag), level 5.
        GameFinish finish = results(450, 3, 4, 1, 5);
        assertEquals(44, TestUtil.tokens());
        // 450 - 3 * 10 = 420 beats 300; level 5 is below 7 so 7 stays; combo 4 beats 2; plays go
        // from 4 to 5.
        assertEquals(420, stored(R.string.high_score_drag));
        assertEquals(7, stored(R.string.level_drag));
        assertEquals(4, stored(R.string.best_combo_drag));
        assertEquals(5, stored(R.string.num_of_plays_drag));
        // The high score shown is the earlier record, 300, not the new 420.
        assertEquals("300", TestUtil.text(finish, R.id.sethighscore));
        assertEquals("4", TestUtil.text(finish, R.id.setcombo));

        // 3500 ms lets the animated figures finish before they are read.
        TestUtil.idle(3500);
        int red = ContextCompat.getColor(app, R.color.Red);
        assertEquals("3", TestUtil.text(finish, R.id.setmistakes));
        assertEquals(red, ((TextView) finish.findViewById(R.id.setmistakes)).getCurrentTextColor());
        assertEquals("-30", TestUtil.text(finish, R.id.setnegativescore));
        assertEquals(red, ((TextView) finish.findViewById(R.id.setnegativescore)).getCurrentTextColor());
        assertEquals("420", TestUtil.text(finish, R.id.scoretxt));
        assertEquals("+4", TestUtil.text(finish, R.id.settokens));
    }

    @Test
    public void firstGameOfEachModeSavesItsRecordsAndRestartKeepsTheMode() {
        // Keys per mode: row 0 for drag (mode 1), row 1 for smash (mode 2).
        int[][] keys = {
                {R.string.level_drag, R.string.best_combo_drag, R.string.high_score_drag, R.string.num_of_plays_drag},
                {R.string.level_smash, R.string.best_combo_smash, R.string.high_score_smash, R.string.num_of_plays_smash}};
        int green = ContextCompat.getColor(app, R.color.Green);
        for (int mode = 1; mode <= 2; mode++) {
            // Score 250, no mistakes, combo 3, level 2, with no records yet for this mode.
            GameFinish finish = results(250, 0, 3, mode, 2);
            int[] key = keys[mode - 1];
            assertEquals(2, stored(key[0]));
            assertEquals(3, stored(key[1]));
            assertEquals(250, stored(key[2]));
            assertEquals(1, stored(key[3]));
            // Tokens carry over between the two passes: 100 + 2 after mode 1, 100 + 4 after mode
            // 2.
            assertEquals(100 + 2 * mode, TestUtil.tokens());
            // With no earlier record, the shown high score is 0.
            assertEquals("0", TestUtil.text(finish, R.id.sethighscore));

            TestUtil.idle(3500);
            assertEquals("0", TestUtil.text(finish, R.id.setmistakes));
            assertEquals(green, ((TextView) finish.findViewById(R.id.setmistakes)).getCurrentTextColor());
            // No mistakes still shows a minus sign, "-0", in green.
            assertEquals("-0", TestUtil.text(finish, R.id.setnegativescore));
            assertEquals(green, ((TextView) finish.findViewById(R.id.setnegativescore)).getCurrentTextColor());
            assertEquals("250", TestUtil.text(finish, R.id.scoretxt));
            assertEquals("+2", TestUtil.text(finish, R.id.settokens));

            finish.findViewById(R.id.btn_restart).performClick();
            // Restart sends the same mode back to the preview.
            assertEquals(mode, TestUtil.expectStarted(finish, NewGameActivity.class).getIntExtra("mode", 0));
            assertTrue(finish.isFinishing());
        }
    }

    @Test
    public void scoreEatenByPenaltyEarnsNothingAndHomeGoesBack() {
        // 30 - 3 * 10 = 0 points: no high score is stored, no tokens are paid, yet the play is
        // counted.
        GameFinish finish = results(30, 3, 0, 2, 1);
        assertEquals(100, TestUtil.tokens());
        assertFalse(profile.contains(app.getString(R.string.high_score_smash)));
        assertEquals(1, stored(R.string.num_of_plays_smash));
        assertEquals("0", TestUtil.text(finish, R.id.scoretxt));

        TestUtil.idle(3500);
        assertEquals("-30", TestUtil.text(finish, R.id.setnegativescore));
        assertEquals("0", TestUtil.text(finish, R.id.scoretxt));
        assertEquals("0", TestUtil.text(finish, R.id.settokens));

        finish.findViewById(R.id.btn_home).performClick();
        assertTrue(finish.isFinishing());
        // Home closes the screen without starting another activity.
        assertNull(TestUtil.next(finish));
    }

    @Test
    public void shownScoreEndsAtTheScoreItselfOffTheTensAndBelowZero() {
        // The count ends at 455 itself, though 455 is not a multiple of ten.
        GameFinish finish = results(455, 0, 3, 1, 2);
        TestUtil.idle(3500);
        assertEquals("455", TestUtil.text(finish, R.id.scoretxt));

        // 20 - 3 * 10 = -10, shown as is, below zero.
        finish = results(20, 3, 0, 1, 1);
        TestUtil.idle(3500);
        assertEquals("-10", TestUtil.text(finish, R.id.scoretxt));
    }

    private static GameFinish results(int score, int mistakes, int combo, int mode, int level) {
        return Robolectric.buildActivity(GameFinish.class,
                TestUtil.gameResults(score, mistakes, combo, mode, level)).setup().get();
    }

    private int stored(int key) {
        // -1 tells a missing key apart from a stored 0.
        return profile.getInt(app.getString(key), -1);
    }
}
