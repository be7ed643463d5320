/*
 * Runs once per process start. It caches the screen's pixel size in static fields and keeps the
 * application context in a static field. It fills the ResourcesHelper singleton with the raw
 * resource ids of smash shapes, smash holders and drag colors. On the first launch it stores false
 * for the 8 drag item keys and the 3 smash item keys. sendNotification schedules an exact wake-up
 * alarm that delivers a message to AlarmReceiver, and it depends on onCreate having set appContext
 * first. Glide's memory cache is trimmed or cleared when the system reports memory pressure.
 */
package com.example.colordragsmash.activity;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.helper.ResourcesHelper;
import com.example.colordragsmash.notification.AlarmReceiver;

import java.util.ArrayList;

public class ApplicationClass extends Application {

    public static final int REWARD_NOTIFICATION_CODE = 45;

    /**
     * Filled by screenConfiguration in pixels of the default display; both getters refresh them
     * before returning, so later size changes are picked up.
     */
    public static int deviceScreenWidth, deviceScreenHeight;

    //Instant Notification Data
    private static ApplicationClass aInstance;
    /**
     * Set in onCreate. The static sendNotification and the first-use setup both read resources and
     * services through it.
     */
    public static Context appContext;
    static SharedPreferences sharedPref, sp_app;

    public void onCreate() {
        super.onCreate();

        sp_app = getSharedPreferences("Locale", 0);
        aInstance = this;
        aInstance.initializeInstance();
        appContext = getApplicationContext();
        String packageName = appContext.getPackageName();
        sharedPref = appContext.getSharedPreferences(packageName + "NOTIFICATION_DRAGSMASH", 0);
        loadCountNum();

        firstUseUnlockItems();
    }

    /**
     * "FirstUse" reads as true when the key is absent, so each block runs only until it has
     * written false; later launches leave the stored item flags untouched.
     */
    private void firstUseUnlockItems() {
        SharedPreferences spi_drag = appContext.getSharedPreferences(appContext.getResources().getString(R.string.name_items_drag), 0);
        SharedPreferences spi_smash = appContext.getSharedPreferences(appContext.getResources().getString(R.string.name_items_smash), 0);

        if (spi_drag.getBoolean("FirstUse", true)) {     //defaultValue = true
            SharedPreferences.Editor editor = spi_drag.edit();

            editor.putBoolean("FirstUse", false);  //set to false
            //Set All target items drawables status as false
            for (int i = 0; i < 8; i++) {
                // Keys are the key_drag_ string followed by the index, for example the prefix +
                // "0" through the prefix + "7".
                String keyTarget = appContext.getResources().getString(R.string.key_drag_) + String.valueOf(i);
                editor.putBoolean(keyTarget, false);
            }

            editor.apply();
        }

        if (spi_smash.getBoolean("FirstUse", true)) {     //defaultValue = true
            SharedPreferences.Editor editor = spi_smash.edit();

            editor.putBoolean("FirstUse", false);  //set to false
            //Set All target items drawables status as false
            for (int i = 0; i < 3; i++) {
                String keyTarget = appContext.getResources().getString(R.string.key_smash_) + String.valueOf(i);
                editor.putBoolean(keyTarget, false);
            }

            editor.apply();
        }
    }

    private void initializeInstance() {
        screenConfiguration();
    }

    public int getDeviceScreenWidth() {
        screenConfiguration();
        return deviceScreenWidth;
    }

    public int getDeviceScreenHeight() {
        screenConfiguration();
        return deviceScreenHeight;
    }

    /**
     * Three lists are built by name prefix and assigned to the singleton on each start, replacing
     * any earlier lists.
     */
    private void loadCountNum() {
        final ArrayList<Integer> listShapes = new ArrayList<>();
        ResourcesHelper.getInstance().listRawSmash("smash_", appContext, listShapes);
        ResourcesHelper.getInstance().shapes = listShapes;

        final ArrayList<Integer> listHolders = new ArrayList<>();
        ResourcesHelper.getInstance().listRawSmash("smash_empty_", appContext, listHolders);
        ResourcesHelper.getInstance().holders = listHolders;

        final ArrayList<Integer> listColors = new ArrayList<>();
        ResourcesHelper.getInstance().listRawDrag("drag_", appContext, listColors);
        ResourcesHelper.getInstance().colors = listColors;
    }

    /**
     * Reads widthPixels and heightPixels from the default display's current metrics.
     */
    public void screenConfiguration() {
        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics m = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(m);
        deviceScreenWidth = m.widthPixels;
        deviceScreenHeight = m.heightPixels;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The system is short of memory, so Glide drops its in-memory image cache; onTrimMemory
        // passes the system's level on instead.
        GlideApp.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GlideApp.get(this).trimMemory(level);
    }

    /**
     * The alarm goes off delayMillis from now. The request code is notificationId, so alarms with
     * the same id share one PendingIntent and FLAG_UPDATE_CURRENT replaces its extras.
     */
    public static void sendNotification(String message, long delayMillis, int notificationId, boolean isCancel) {
        AlarmManager am = null;
        Uri action = Uri.parse("");
        Intent alarmIntent = new Intent("notification", action,  appContext, AlarmReceiver.class);
        alarmIntent.putExtra("app_name", appContext.getString(R.string.app_name));
        alarmIntent.putExtra("alarm_message", message);
        alarmIntent.putExtra("idNotification", notificationId);
        am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With isCancel, the alarm already pending for this id is cancelled first, and the same
        // intent is then scheduled again below.
        if (isCancel && am != null) {
            am.cancel(pendingIntent);
            am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        }
        if (am != null) {
            // The trigger time is the current wall-clock time plus delayMillis; for example,
            // 3600000 fires one hour after the call. set() is exact only below KitKat, setExact
            // keeps it exact from KitKat on, and from M setExactAndAllowWhileIdle also lets it
            // fire in idle mode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                am.set(AlarmManager.RTC_WAKEUP, delayMillis + System.currentTimeMillis(), pendingIntent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, delayMillis + System.currentTimeMillis(), pendingIntent);
                } else {
                    am.setExact(AlarmManager.RTC_WAKEUP, delayMillis + System.currentTimeMillis(), pendingIntent);
                }
            }
        }
    }
}
