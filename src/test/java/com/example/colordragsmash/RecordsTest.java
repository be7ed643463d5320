/*
 * Records finished games by running GameFinish with game results through its whole lifecycle, then
 * opens the statistics and achievements screens from the profile. Records saved by one finishGame
 * stay for later games and screens within the same test, so the screens reflect every game played
 * before them. Statistics is checked page by page, with its indicators and big holders.
 * Achievements is checked row by row for progress, goal text and the one-time token reward with
 * its counting balance.
 */
package com.example.colordragsmash;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.colordragsmash.activity.AchievementsActivity;
import com.example.colordragsmash.activity.GameFinish;
import com.example.colordragsmash.activity.StatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The records GameFinish saves, shown as statistics and achievements from the profile. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void statisticsPagesShowEachModesRecordsAndButtonsSwitchPage() {
        // Mode 1 is drag and mode 2 is smash. The drag score is expected as 420 from 450 with 3
        // mistakes, 10 per mistake.
        finishGame(450, 3, 7, 1, 4);    // drag: 420 after the penalty
        finishGame(1230, 0, 12, 2, 6);  // smash
        // This game's lower figures must not replace the smash bests shown on page 1.
        finishGame(300, 0, 5, 2, 2);    // smash again, below the records
        StatisticsActivity stats = open(R.id.statisticHolder, StatisticsActivity.class);
        ViewPager pager = stats.findViewById(R.id.viewpager);

        // page() finds a page by its left offset, since the pager's child order is not relied on.
        assertEquals("420 7 1 4", figures(page(pager, 0)));
        assertEquals("1230 12 2 6", figures(page(pager, 1)));
        assertOnPage(stats, 0);

        // idle lets the pager finish scrolling before the page is checked.
        stats.findViewById(R.id.smash_small).performClick();
        TestUtil.idle();
        assertOnPage(stats, 1);

        stats.findViewById(R.id.drag_small).performClick();
        TestUtil.idle();
        assertOnPage(stats, 0);
    }

    @Test
    public void achievementRowsShowTheirGoalAndProgressFromTheRecords() {
        finishGame(450, 3, 7, 1, 10);   // drag: level 10, combo 7, score 420, +4 tokens
        finishGame(0, 0, 0, 2, 3);      // smash: level 3
        AchievementsActivity screen = open(R.id.achievementHolder, AchievementsActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // 22 rows: 6 level, 6 combo, 6 score and 4 plays, as the comment below lays out.
        assertEquals(22, list.getAdapter().getItemCount());

        // level 0-5, combo 6-11, score 12-17, plays 18-21; even rows drag, odd rows smash
        int[] progress = {100, 30, 20, 6, 10, 3, 35, 0, 14, 0, 7, 0, 8, 0, 4, 0, 2, 0, 2, 2, 1, 1};
        // Progress is a percentage of each goal. Drag level 10 of goal 10 gives 100, smash level 3
        // of goal 10 gives 30, and one smash game of 100 plays gives 1.
        for (int i = 0; i < 22; i++) {
            ProgressBar bar = row(list, i).findViewById(R.id.progress_circular);
            assertEquals("row " + i, progress[i], bar.getProgress());
        }
        assertEquals("Play Smash 100 times", TestUtil.text(row(list, 21), R.id.upgrade_1_Txt));
        assertEquals("Reach level 10 in Drag", TestUtil.text(row(list, 0), R.id.upgrade_1_Txt));
        // Row 0's reward is 100 tokens.
        assertEquals("100", TestUtil.text(row(list, 0), R.id.tokens_txt));
    }

    @Test
    public void aReachedGoalPaysItsRewardOnceAndOnlyOnce() {
        finishGame(450, 3, 7, 1, 10);   // drag level 10 reaches row 0; balance 104
        finishGame(0, 0, 0, 2, 3);      // smash level 3 of 10 (row 1)
        AchievementsActivity screen = open(R.id.achievementHolder, AchievementsActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        TextView balance = screen.findViewById(R.id.tokens_txt);
        // The balance already includes the 4 tokens from the drag game.
        assertEquals("104", balance.getText().toString());

        // A goal that is not reached pays nothing when tapped.
        row(list, 1).findViewById(R.id.gameTimePriceHolder).performClick();  // 3 of 10: nothing
        assertEquals(104, TestUtil.tokens());

        View reward = row(list, 0).findViewById(R.id.gameTimePriceHolder);
        // The stored token count jumps to 204 at once, while the shown balance counts up to it
        // over time.
        reward.performClick();
        assertEquals(204, TestUtil.tokens());
        // One second in, the count has started but not finished.
        TestUtil.idle(1000);
        int shown = Integer.parseInt(balance.getText().toString());
        assertTrue("counting up: " + shown, shown > 104 && shown < 204);
        TestUtil.idle(10000);
        assertEquals("204", balance.getText().toString());
        // A collected row hides its reward text and icon.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tokens_txt).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tokens_img).getVisibility());

        // Other rows keep their reward in sight, also when they reuse the collected row's view;
        // back at the paid row, a second tap gives nothing.
        for (int i = 1; i < 22; i++) {
            assertEquals("row " + i, View.VISIBLE, row(list, i).findViewById(R.id.tokens_txt).getVisibility());
        }
        // The second tap on the paid row is given more time than the count takes, to show no
        // second payment starts.
        row(list, 0).findViewById(R.id.gameTimePriceHolder).performClick();
        TestUtil.idle(11000);
        assertEquals(204, TestUtil.tokens());
        assertEquals("204", balance.getText().toString());

        // Reopened, the goal stays paid.
        screen = open(R.id.achievementHolder, AchievementsActivity.class);
        // The reopened screen reads the paid state from storage, not from the previous screen.
        list = screen.findViewById(R.id.recycler);
        assertEquals("204", TestUtil.text(screen, R.id.tokens_txt));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tokens_txt).getVisibility());
        row(list, 0).findViewById(R.id.gameTimePriceHolder).performClick();
        assertEquals(204, TestUtil.tokens());
    }

    /** Ends a game as GamePlay does, so GameFinish saves the records. */
    private static void finishGame(int score, int mistakes, int combo, int mode, int level) {
        // Pause, stop and destroy run the end of GameFinish's lifecycle, so its saving is done by
        // the time this returns.
        Robolectric.buildActivity(GameFinish.class, TestUtil.gameResults(score, mistakes, combo, mode, level))
                .setup().pause().stop().destroy();
    }

    /** Taps the holder in the profile and follows into the screen it starts. */
    private static <T extends Activity> T open(int holder, Class<T> screen) {
        // tapInProfile opens a profile and taps the holder, and follow builds the screen that tap
        // started.
        T opened = TestUtil.follow(TestUtil.tapInProfile(holder), screen);
        TestUtil.idle();
        return opened;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView only binds rows near the visible area. Without the scroll and idle,
        // findViewHolderForAdapterPosition returns null for far rows.
        list.scrollToPosition(position);
        TestUtil.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so page n starts at n times the pager width; page 1 of a
            // 1080-pixel pager starts at 1080.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + position);
    }

    private static String figures(View page) {
        // Joins the page's four record texts with single spaces, matching strings like "420 7 1
        // 4".
        return TestUtil.text(page, R.id.hs) + " " + TestUtil.text(page, R.id.bc) + " "
                + TestUtil.text(page, R.id.nup) + " " + TestUtil.text(page, R.id.ml);
    }

    private static void assertOnPage(StatisticsActivity stats, int page) {
        int on = stats.getResources().getColor(R.color.indicator_color_on);
        int off = stats.getResources().getColor(R.color.indicator_color_off);
        // Page 0 lights the first indicator and shows the drag holder, and page 1 does the
        // reverse.
        assertEquals(page, ((ViewPager) stats.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(page == 0 ? on : off, drawnColor(stats.findViewById(R.id.indicator_1)));
        assertEquals(page == 0 ? off : on, drawnColor(stats.findViewById(R.id.indicator_2)));
        assertEquals(page == 0 ? View.VISIBLE : View.GONE, stats.findViewById(R.id.dragBigHolder).getVisibility());
        assertEquals(page == 0 ? View.GONE : View.VISIBLE, stats.findViewById(R.id.smashBigHolder).getVisibility());
    }

    /** The colour of the circle the indicator draws. */
    private static int drawnColor(View indicator) {
        // Reads the paint of the first circle the indicator drew, as Robolectric's canvas shadow
        // records it.
        return TestUtil.drawn(indicator).getDrawnCircle(0).paint.getColor();
    }
}
