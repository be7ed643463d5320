/*
 * Robolectric tests of the main menu's timed reward. Collecting adds 50 tokens to the 100 a fresh
 * profile starts with, hides the collect button, shows a three-hour countdown and schedules an
 * RTC_WAKEUP alarm for AlarmReceiver. The reward preferences keep the last time and time left, so
 * a reopened menu or a boot broadcast works out what remains. The alarm posts notification 45,
 * whose tap opens LoadingActivity. Every menu opened is kept in opened so closeMenus destroys it
 * after each test and its countdown stops.
 */
package com.example.colordragsmash;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.example.colordragsmash.activity.LoadingActivity;
import com.example.colordragsmash.activity.MainActivity;
import com.example.colordragsmash.notification.AlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's timed token reward, its notification, and the more-apps button. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * 3 * 60 * 60 * 1000 ms.
     */
    private static final long THREE_HOURS = 10800000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @Test
    public void collectCreditsTokensStartsCountdownAndSchedulesAlarm() throws Exception {
        MainActivity main = open();
        assertEquals(View.VISIBLE, TestUtil.visibility(main, R.id.collectHolder));
        assertEquals(View.INVISIBLE, TestUtil.visibility(main, R.id.timerHolder));

        // The time taken on each side of the click bounds the alarm's trigger time.
        long before = System.currentTimeMillis();
        main.findViewById(R.id.collectHolder).performClick();
        long after = System.currentTimeMillis();
        // A second click during the countdown must not pay again, so tokens stay at 150, not 200.
        main.findViewById(R.id.collectHolder).performClick();
        TestUtil.idle(6000);

        assertEquals(150, TestUtil.tokens());
        assertEquals("150", TestUtil.text(main, R.id.tokens_txt));
        assertEquals(View.INVISIBLE, TestUtil.visibility(main, R.id.collectHolder));
        assertEquals(View.VISIBLE, TestUtil.visibility(main, R.id.timerHolder));
        // The countdown text fills in only after the first tick, so it is awaited before being
        // read.
        TestUtil.waitUntil(() -> !TestUtil.text(main, R.id.time_left).isEmpty());
        assertTrue(TestUtil.text(main, R.id.time_left), TestUtil.text(main, R.id.time_left).startsWith("02:59:"));

        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time must lie three hours after the click, between before and after.
        assertTrue(alarm.getTriggerAtMs() >= before + THREE_HOURS && alarm.getTriggerAtMs() <= after + THREE_HOURS);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(app.getString(R.string.collect_time_reward_text), fired.getStringExtra("alarm_message"));
    }

    @Test
    public void reopenedMenuKeepsCountingFromSavedTimeAndRefusesEarlyCollect() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(first);
        first.get().findViewById(R.id.collectHolder).performClick();
        // The first menu is closed before the stored time is moved, so it cannot overwrite it.
        first.pause().stop().destroy();
        shiftLastTime(-3600000L); // an hour away from the menu

        MainActivity main = open();
        assertEquals(View.VISIBLE, TestUtil.visibility(main, R.id.timerHolder));
        assertEquals(View.INVISIBLE, TestUtil.visibility(main, R.id.collectHolder));
        TestUtil.waitUntil(() -> !TestUtil.text(main, R.id.time_left).isEmpty());
        // Three hours less the hour away, and a moment more, leaves 01:59:xx.
        assertTrue(TestUtil.text(main, R.id.time_left), TestUtil.text(main, R.id.time_left).startsWith("01:59:"));

        // An early click pays nothing and shows a toast with the time left.
        main.findViewById(R.id.collectHolder).performClick();
        assertEquals(150, TestUtil.tokens());
        assertEquals(app.getString(R.string.come_back_in) + " " + TestUtil.text(main, R.id.time_left),
                ShadowToast.getTextOfLatestToast());

        // Index 1 is the menu opened above; index 0 was already destroyed.
        opened.get(1).pause().stop().destroy();
        // With two more hours away, three in all have passed and collect is offered again.
        shiftLastTime(-2 * 3600000L); // the rest has run out while away
        MainActivity later = open();
        assertEquals(View.VISIBLE, TestUtil.visibility(later, R.id.collectHolder));
        assertEquals(View.INVISIBLE, TestUtil.visibility(later, R.id.timerHolder));
    }

    @Test
    public void countdownRunningOutBringsBackCollect() throws Exception {
        // Only 1500 ms left, so the countdown runs out within the wait below.
        reward().edit().putLong(app.getString(R.string.key_lastTime), System.currentTimeMillis())
                .putLong(app.getString(R.string.key_timeLeft), 1500).commit();
        MainActivity main = open();
        TestUtil.waitUntil(() -> TestUtil.visibility(main, R.id.collectHolder) == View.VISIBLE);
        assertEquals(View.INVISIBLE, TestUtil.visibility(main, R.id.timerHolder));
        main.findViewById(R.id.collectHolder).performClick();
        assertEquals(150, TestUtil.tokens());
    }

    @Test
    public void closedMenuStopsItsCountdown() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.collectHolder).performClick();
        TestUtil.waitUntil(() -> !TestUtil.text(main, R.id.time_left).isEmpty());
        opened.get(0).pause().stop().destroy();
        // Gives any tick already under way time to finish before the text is noted.
        Thread.sleep(100);
        TestUtil.idle();
        String shown = TestUtil.text(main, R.id.time_left);
        Thread.sleep(1500);
        TestUtil.idle();
        // Unchanged after 1.5 s: the destroyed menu no longer counts down.
        assertEquals(shown, TestUtil.text(main, R.id.time_left));
    }

    @Test
    public void alarmPostsNotificationWhoseTapOpensLoading() throws Exception {
        open().findViewById(R.id.collectHolder).performClick();
        // Fires the alarm's PendingIntent as if its time had come.
        alarms().peekNextScheduledAlarm().operation.send();
        TestUtil.idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(45);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.collect_time_reward_text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification opens LoadingActivity.
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootSchedulesAlarmForTimeThatWasLeft() {
        long now = System.currentTimeMillis();
        // 60 s were left 20 s ago, so the alarm must be set 40 s from now.
        reward().edit().putLong(app.getString(R.string.key_lastTime), now - 20000)
                .putLong(app.getString(R.string.key_timeLeft), 60000).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestUtil.idle();
        long at = alarms().peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at + " vs " + now, at >= now + 40000 && at <= System.currentTimeMillis() + 40000);

        // Run out while the device was off: the alarm is due now, not in the past, and replaces the old one.
        reward().edit().putLong(app.getString(R.string.key_lastTime), now - 120000).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestUtil.idle();
        // Still one alarm: the new schedule replaces the earlier one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        at = alarms().peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at >= now && at <= System.currentTimeMillis());
    }

    @Test
    public void appsButtonOpensMoreAppsLink() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.apps).performClick();
        Intent view = TestUtil.next(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(app.getString(R.string.moreAppsLink)), view.getData());
    }

    @After
    public void closeMenus() {
        for (ActivityController<MainActivity> controller : opened) {
            // Some tests destroy a menu themselves, so only those still alive are closed here.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    private MainActivity open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    private void shiftLastTime(long by) {
        String key = app.getString(R.string.key_lastTime);
        // Moves the stored last time by the given milliseconds; a negative value makes the menu
        // look closed for that long.
        reward().edit().putLong(key, reward().getLong(key, 0) + by).commit();
    }

    private static SharedPreferences reward() {
        return TestUtil.prefs(R.string.name_reward_time);
    }

    private org.robolectric.shadows.ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }
}
