/*
 * Checks the app's start with Robolectric: the splash screen hands over to the main menu once its
 * timer runs. By the time a test reads them, the application has already written the starting lock
 * flags and built the drawable lists.
 */
package com.example.colordragsmash;

import android.content.SharedPreferences;

import com.example.colordragsmash.activity.LoadingActivity;
import com.example.colordragsmash.activity.MainActivity;
import com.example.colordragsmash.helper.ResourcesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: the splash runs out into the main menu, and the Application has set up the items. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainMenuWithNewPlayersTokens() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Nothing is started before the splash timer runs.
        assertNull(TestUtil.next(loading));

        // 3.1 s lets the splash timer fire and start the main menu.
        TestUtil.idle(3100);

        MainActivity main = TestUtil.follow(loading, MainActivity.class);
        assertTrue(loading.isFinishing());
        // A new player's menu shows a balance of 100 tokens.
        assertEquals("100", TestUtil.text(main, R.id.tokens_txt));
    }

    @Test
    public void applicationUnlocksStarterItemsAndListsDrawables() {
        SharedPreferences drag = TestUtil.prefs(R.string.name_items_drag);
        SharedPreferences smash = TestUtil.prefs(R.string.name_items_smash);
        // A false flag means unlocked: drag items 0 to 7 and smash items 0 to 2 start unlocked,
        // while drag 8 and smash 3 start locked.
        for (int i = 0; i < 8; i++) assertFalse(drag.getBoolean("key_drag_" + i, true));
        assertTrue(drag.getBoolean("key_drag_8", true));
        for (int i = 0; i < 3; i++) assertFalse(smash.getBoolean("key_smash_" + i, true));
        assertTrue(smash.getBoolean("key_smash_3", true));

        ResourcesHelper resources = ResourcesHelper.getInstance();
        assertEquals(10, resources.colors.size());
        assertEquals(6, resources.shapes.size());
        assertEquals(6, resources.holders.size());
        assertTrue(resources.colors.contains(R.drawable.drag_9));
        assertTrue(resources.shapes.contains(R.drawable.smash_5));
        // The smash_empty drawables are holder images, kept out of the shape list.
        assertFalse(resources.shapes.contains(R.drawable.smash_empty_0));
        assertTrue(resources.holders.contains(R.drawable.smash_empty_5));
    }
}
