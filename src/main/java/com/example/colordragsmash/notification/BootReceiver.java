/*
 * Runs when the broadcast arrives (the log tag names it a boot receiver) and schedules the reward
 * notification again. It takes the saved remaining time and the time it was saved, and subtracts
 * the time that has passed since then.
 */
package com.example.colordragsmash.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.colordragsmash.R;
import com.example.colordragsmash.activity.ApplicationClass;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("BOOT_RECEIVER", "BootReceiverOnReceive");

        SharedPreferences preferences = context.getSharedPreferences("REWARDTIME", Context.MODE_PRIVATE);
        long lastTime = preferences.getLong("lastTime", 0);
        // Saved 60000 ms left, saved 20000 ms ago, gives 40000. If nothing was saved, both values
        // are 0 and the result goes negative.
        long timeLeft = preferences.getLong("timeLeft", 0) - (System.currentTimeMillis() - lastTime);
        // A negative result means the reward time has already passed, so the notification is
        // scheduled with no delay.
        if (timeLeft < 0) {
            timeLeft = 0;
        }
        ApplicationClass.sendNotification(context.getString(R.string.collect_time_reward_text), timeLeft, ApplicationClass.REWARD_NOTIFICATION_CODE, false);
    }
}
