/*
 * Checks the settings reached from the main screen's button. Share and rate start their intents,
 * the privacy policy shows its texts and closes, and the language picker marks, saves and applies
 * a choice. The choice is kept under "Language" in the "Locale" preferences. Only confirming
 * writes it and restarts MainActivity in a cleared new task; leaving by either back path keeps the
 * old one. marks() turns the select marks of the three language rows into a string of 0s and 1s.
 * The default locale is put back after every test.
 */
package com.example.colordragsmash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.colordragsmash.activity.LanguageActivity;
import com.example.colordragsmash.activity.MainActivity;
import com.example.colordragsmash.activity.PrivacyPolicyActivity;
import com.example.colordragsmash.activity.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings: share, rate, privacy policy and the language picker with its restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit builds a new instance per test, so this captures the locale before each test runs.
     */
    private final Locale original = Locale.getDefault();

    @After
    public void restoreLocale() {
        // LocaleHelper.wrap sets the JVM default locale; other tests must not inherit it.
        Locale.setDefault(original);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences localePrefs() {
        return app().getSharedPreferences("Locale", 0);
    }

    private static SettingsActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button2holder).performClick();
        return TestUtil.follow(main, SettingsActivity.class);
    }

    private static LanguageActivity language() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.language_btn_holder).performClick();
        LanguageActivity language = TestUtil.follow(settings, LanguageActivity.class);
        // The short idle lets the language list lay out so its view holders exist.
        TestUtil.idle(100);
        return language;
    }

    private static View row(Activity language, int position) {
        RecyclerView grid = language.findViewById(R.id.rV_lenguage);
        // Looks up a laid-out row. findViewHolderForAdapterPosition returns null for rows that are
        // not bound.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Which rows show the select mark, e.g. "100". */
    private static String marks(Activity language) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // '1' marks a visible select mark, so "010" means only the second row is marked.
            marks.append(row(language, i).findViewById(R.id.img_select).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return marks.toString();
    }

    private static void pick(Activity language, int position) {
        row(language, position).findViewById(R.id.lng_holder).performClick();
        TestUtil.idle(100);
    }

    private static String collectText(Activity main) {
        // The collect button's label is the first child of its holder.
        return ((TextView) ((ViewGroup) main.findViewById(R.id.collectHolder)).getChildAt(0)).getText().toString();
    }

    @Test
    public void shareAndRateStartTheirIntents() {
        SettingsActivity settings = settings();

        settings.findViewById(R.id.share_btn_holder).performClick();
        // Sharing goes through a chooser that wraps the ACTION_SEND intent.
        Intent chooser = TestUtil.next(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_TITLE is stored as a CharSequence, hence the toString.
        assertEquals(app().getString(R.string.shareLinkText), chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app().getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app().getString(R.string.rateLink), share.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.rate_btn_holder).performClick();
        Intent rate = TestUtil.next(settings);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(app().getString(R.string.rateLink), rate.getDataString());
        // Rating opens the store link but leaves settings open.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void privacyPolicyOpensAndCloses() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.privacy_policy_holder).performClick();
        Activity policy = TestUtil.follow(settings, PrivacyPolicyActivity.class);
        assertEquals(app().getString(R.string.privacy_policy_body), TestUtil.text(policy, R.id.txtPrivacyPolicyBody));
        assertEquals(app().getString(R.string.privacy_policy_link), TestUtil.text(policy, R.id.txtPrivacyPolicyLink));
        assertFalse(policy.isFinishing());

        policy.findViewById(R.id.discardBtn).performClick();
        assertTrue(policy.isFinishing());
        // Closing the policy only finishes it and starts nothing.
        assertNull(TestUtil.next(policy));
    }

    @Test
    public void confirmedLanguageIsSavedAndRestartsMainInIt() {
        LanguageActivity language = language();
        View confirm = language.findViewById(R.id.btn_confirm_language);
        assertEquals(3, ((RecyclerView) language.findViewById(R.id.rV_lenguage)).getAdapter().getItemCount());
        // With no stored language, the first row is marked.
        assertEquals("100", marks(language));
        // The confirm button stays hidden until a pick is made.
        assertEquals(View.INVISIBLE, confirm.getVisibility());

        pick(language, 1);
        assertEquals("010", marks(language));
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // Picking alone stores nothing.
        assertNull(localePrefs().getString("Language", null));

        confirm.performClick();
        // Row 1 is German, stored as "de".
        assertEquals("de", localePrefs().getString("Language", null));
        assertTrue(language.isFinishing());
        Intent restart = TestUtil.expectStarted(language, MainActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Only these two flag bits are checked; the intent may carry others.
        assertEquals(flags, restart.getFlags() & flags);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // A main screen built from the restart intent already shows German text.
        assertEquals("50 Tokens abholen", collectText(main));
        main.findViewById(R.id.button2holder).performClick();
        Activity settings = TestUtil.follow(main, SettingsActivity.class);
        // Screens opened afterwards also resolve their strings in German.
        assertEquals("Teilen mit", settings.getString(R.string.shareLinkText));
    }

    @Test
    public void backWithoutConfirmKeepsTheLanguage() {
        LanguageActivity language = language();
        pick(language, 2);
        // The screen's own back button, checked here, and the system back below must both leave
        // without saving.
        language.findViewById(R.id.btn_back_language).performClick();
        assertTrue(language.isFinishing());
        assertNull(TestUtil.next(language));
        assertNull(localePrefs().getString("Language", null));

        language = language();
        pick(language, 1);
        language.onBackPressed();
        assertTrue(language.isFinishing());
        assertNull(TestUtil.next(language));
        assertNull(localePrefs().getString("Language", null));
        // A fresh main screen still shows English.
        assertEquals("Collect 50 tokens", collectText(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void storedLanguageIsMarkedAndTheLastPickIsSaved() {
        // commit writes synchronously, so the value is stored before the screen reads it.
        localePrefs().edit().putString("Language", "fr").commit();
        LanguageActivity language = language();
        // "fr" is row 2, and the screen's own title is already French.
        assertEquals("001", marks(language));
        assertEquals("Langue", TestUtil.text(language, R.id.title));

        pick(language, 0);
        // Only the last pick stays marked and is saved on confirm.
        pick(language, 1);
        assertEquals("010", marks(language));
        language.findViewById(R.id.btn_confirm_language).performClick();
        assertEquals("de", localePrefs().getString("Language", null));

        // A code not in languagesProgrammer falls back to marking the first row.
        localePrefs().edit().putString("Language", "xx").commit();
        assertEquals("100", marks(language()));
    }
}
