/*
 * Drives the shop screens through Robolectric. Each test opens the profile and taps a holder to
 * start the upgrade or items screen, then buys with a token balance written straight into
 * SharedPreferences. It checks the balance, the shown prices and levels, the lock icons and the
 * stored flags. Purchases go through clicks on price holders, or on a grid row followed by the
 * dialog's buy button. Timers are advanced with TestUtil.idle so the animated balance and later
 * screens can be checked, and setUp drops the combination singletons so a game started in a test
 * builds its combinations for this test's application.
 */
package com.example.colordragsmash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.colordragsmash.activity.GamePlay;
import com.example.colordragsmash.activity.ItemsActivity;
import com.example.colordragsmash.activity.NewGameActivity;
import com.example.colordragsmash.activity.UpgradeActivity;
import com.example.colordragsmash.helper.ColorsDrag;
import com.example.colordragsmash.helper.ComboHelperDrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shop: upgrades and items bought with tokens from the profile, and what they change. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The Robolectric application, used to resolve the preference names and keys kept as string
     * resources.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestUtil.dropComboHelpers();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void upgradesChargeRaiseLevelAndPriceAndLengthenTheNextRound() {
        // 500 tokens cover all three purchases: 500 − 150 for game time leaves 350, then 100 and
        // 20 for the two helps leave 230.
        TestUtil.setTokens(500);
        ActivityController<UpgradeActivity> shop = Robolectric.buildActivity(UpgradeActivity.class,
                TestUtil.expectStarted(TestUtil.tapInProfile(R.id.upgradesHolder), UpgradeActivity.class)).setup();
        UpgradeActivity up = shop.get();
        // Before any purchase, tokens_txt shows the game-time price.
        assertEquals("150", TestUtil.text(up, R.id.tokens_txt));

        up.findViewById(R.id.gameTimePriceHolder).performClick();
        assertEquals(350, TestUtil.tokens());
        assertEquals("1", TestUtil.text(up, R.id.textUpgrade1));
        // After one purchase the game-time level reads 1 and its price rises from 150 to 180.
        assertEquals("180", TestUtil.text(up, R.id.tokens_txt));
        // The main balance does not jump to 350: one second in, it is expected to show a value
        // strictly between the old 500 and the new 350.
        TestUtil.idle(1000);
        int shown = Integer.parseInt(TestUtil.text(up, R.id.tokens_txt_main));
        assertTrue("counting down, shows " + shown, shown > 350 && shown < 500);
        // Another 15.2 s (16.2 s in all) is enough for the count to reach the stored balance.
        TestUtil.idle(15200);
        assertEquals("350", TestUtil.text(up, R.id.tokens_txt_main));

        // At level 0 the first help costs 100 and the second 20, the price
        // upgradesNeedTheWholePrice pays with exactly 20 tokens, so 350 − 120 = 230.
        up.findViewById(R.id.help_1_PriceHolder).performClick();
        up.findViewById(R.id.help_2_PriceHolder).performClick();
        assertEquals(230, TestUtil.tokens());
        // Each help's price rises after one purchase: 100 to 120 and 20 to 30.
        assertEquals("1", TestUtil.text(up, R.id.textUpgrade2));
        assertEquals("120", TestUtil.text(up, R.id.tokens_txt_help_1));
        assertEquals("1", TestUtil.text(up, R.id.textUpgrade3));
        assertEquals("30", TestUtil.text(up, R.id.tokens_txt_help_2));
        // Pausing the screen must leave the main balance showing the stored 230 without any
        // idling, although the count-down from 350 has had no time to run.
        shop.pause();
        assertEquals("230", TestUtil.text(up, R.id.tokens_txt_main));
        assertEquals(100, TestUtil.prefs(R.string.name_helpers).getInt(app.getString(R.string.help_next), 0));

        // A new drag round starts at 21 s plus the 1 s start bonus (shows 21, just under 22 s
        // left; 20 without the bonus); time help adds 1 s plus its 1 s bonus.
        GamePlay game = TestUtil.startGame(1);
        assertEquals("21", TestUtil.text(game, R.id.timetxt));
        game.findViewById(R.id.btn_help_time).performClick();
        // idle(0) runs what the click posted without moving the clock, so no second of the round
        // passes before the time is read.
        TestUtil.idle(0);
        assertEquals("23", TestUtil.text(game, R.id.timetxt));
    }

    @Test
    public void upgradesNeedTheWholePrice() {
        // 20 tokens are below the game-time price (150) and the first help's (100) but equal to
        // the second help's price.
        TestUtil.setTokens(20);
        UpgradeActivity up = TestUtil.follow(TestUtil.tapInProfile(R.id.upgradesHolder), UpgradeActivity.class);
        up.findViewById(R.id.gameTimePriceHolder).performClick();
        up.findViewById(R.id.help_1_PriceHolder).performClick();
        // Both refused clicks leave the balance, the levels and the prices untouched.
        assertEquals(20, TestUtil.tokens());
        assertEquals("0", TestUtil.text(up, R.id.textUpgrade1));
        assertEquals("0", TestUtil.text(up, R.id.textUpgrade2));
        assertEquals("150", TestUtil.text(up, R.id.tokens_txt));
        assertEquals("100", TestUtil.text(up, R.id.tokens_txt_help_1));

        up.findViewById(R.id.help_2_PriceHolder).performClick(); // exactly the price
        assertEquals(0, TestUtil.tokens());
        up.findViewById(R.id.help_2_PriceHolder).performClick(); // now 0 < 30
        assertEquals(0, TestUtil.tokens());
        // The one successful help purchase shows level 1 and the raised price 30.
        assertEquals("1", TestUtil.text(up, R.id.textUpgrade3));
        assertEquals("30", TestUtil.text(up, R.id.tokens_txt_help_2));
        // The refused game-time purchase leaves start_time unstored, so the 0 default is read.
        assertEquals(0, TestUtil.prefs(R.string.name_helpers).getInt(app.getString(R.string.start_time), 0));
    }

    @Test
    public void boughtDragItemIsUnlockedAndJoinsTheGamesCombinations() {
        // A player who owns only drag 0 and 1 buys drag 8 with the default 100 tokens.
        SharedPreferences.Editor drag = TestUtil.prefs(R.string.name_items_drag).edit();
        // A true flag under key_drag_ plus the index marks an item locked, as the false read back
        // after a purchase shows; commit writes synchronously, so the items screen opened next
        // sees these flags.
        for (int i = 2; i < 8; i++) drag.putBoolean(app.getString(R.string.key_drag_) + i, true);
        drag.commit();
        ItemsActivity items = openItems();
        RecyclerView grid = items.findViewById(R.id.recycler_drag);
        // The drag grid lists ten items, indexes 0 to 9.
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, lock(grid, 1));
        assertEquals(View.VISIBLE, lock(grid, 8));

        // Item 8 costs the whole default balance of 100, leaving 0.
        buy(grid, 8);

        assertFalse(TestUtil.prefs(R.string.name_items_drag).getBoolean(app.getString(R.string.key_drag_) + 8, true));
        assertEquals(0, TestUtil.tokens());
        assertEquals(View.GONE, lock(grid, 8));
        assertEquals(View.VISIBLE, lock(grid, 9));
        // 10.2 s lets the main balance finish counting down to 0.
        TestUtil.idle(10200);
        assertEquals("0", TestUtil.text(items, R.id.tokens_txt_main));

        // a new drag round as the mode picker starts it; its preview draws the combination
        Robolectric.buildActivity(NewGameActivity.class,
                new Intent(app, NewGameActivity.class).putExtra("mode", 1)).setup();
        List<Integer> drawn = new ArrayList<>();
        // With only items 0, 1 and 8 unlocked, the bought item's drawable is expected among the
        // colors the preview drew.
        for (ColorsDrag c : ComboHelperDrag.getInstance(app).combo1C) drawn.add(c.getIdRes());
        assertTrue(drawn.toString(), drawn.contains(R.drawable.drag_8));
    }

    @Test
    public void lockedItemIsNotSoldForTooFewTokens() {
        // 99 is one token short of item 9's price of 100.
        TestUtil.setTokens(99);
        ItemsActivity items = openItems();
        RecyclerView grid = items.findViewById(R.id.recycler_drag);
        // Tapping a locked row opens a dialog that shows the item's price.
        row(grid, 9).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertEquals("100", ((TextView) lock.findViewById(R.id.tokens_txt)).getText().toString());
        // The buy click is refused: after 100 ms the dialog is still open and the flag, the
        // balance and the lock icon are unchanged.
        lock.findViewById(R.id.buyBtn).performClick();
        TestUtil.idle(100);

        assertTrue(lock.isShowing());
        assertTrue(TestUtil.prefs(R.string.name_items_drag).getBoolean(app.getString(R.string.key_drag_) + 9, true));
        assertEquals(99, TestUtil.tokens());
        assertEquals("99", TestUtil.text(items, R.id.tokens_txt_main));
        assertEquals(View.VISIBLE, lock(grid, 9));
    }

    @Test
    public void smashPageButtonShowsSmashItemsThatCanBeBought() {
        ItemsActivity items = openItems();
        ViewPager pager = items.findViewById(R.id.viewpager);
        // smash_small turns the pager to page 1 and shows the smash header; 500 ms of timers run
        // before the page is checked.
        items.findViewById(R.id.smash_small).performClick();
        TestUtil.idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, items.findViewById(R.id.smashBigHolder).getVisibility());
        assertEquals(View.GONE, items.findViewById(R.id.dragBigHolder).getVisibility());

        RecyclerView grid = items.findViewById(R.id.recycler_smash);
        // The smash grid has six items; 0 to 2 start unlocked and 3 locked, as StartTest reads
        // from the preferences.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, lock(grid, 2));
        assertEquals(View.VISIBLE, lock(grid, 3));
        // No balance is set, so the purchase uses the new player's 100 tokens, which item 3 costs
        // in full.
        buy(grid, 3);
        assertFalse(TestUtil.prefs(R.string.name_items_smash).getBoolean(app.getString(R.string.key_smash_) + 3, true));
        assertEquals(0, TestUtil.tokens());
        assertEquals(View.GONE, lock(grid, 3));

        // drag_small turns back to page 0 and the drag header.
        items.findViewById(R.id.drag_small).performClick();
        TestUtil.idle(500);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, items.findViewById(R.id.dragBigHolder).getVisibility());
    }

    /**
     * Starts the items screen from the profile's itemsHolder, then idles 100 ms so work it posts
     * on start has run before rows are read.
     */
    private static ItemsActivity openItems() {
        ItemsActivity items = TestUtil.follow(TestUtil.tapInProfile(R.id.itemsHolder), ItemsActivity.class);
        TestUtil.idle(100);
        return items;
    }

    /**
     * Opens the row's dialog, which must be showing, taps buy and requires the dialog to close, as
     * a completed purchase does; the 100 ms idle lets posted updates run before the caller checks
     * the rows.
     */
    private static void buy(RecyclerView grid, int position) {
        row(grid, position).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        lock.findViewById(R.id.buyBtn).performClick();
        assertFalse(lock.isShowing());
        TestUtil.idle(100);
    }

    /**
     * Visibility of the row's lock icon: the tests expect GONE for an unlocked item and VISIBLE
     * for a locked one.
     */
    private static int lock(RecyclerView grid, int position) {
        return row(grid, position).findViewById(R.id.lock).getVisibility();
    }

    /**
     * Both the drag and the smash grids use item_drag as the row's clickable view;
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
     * position must be on screen.
     */
    private static View row(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_drag);
    }
}
