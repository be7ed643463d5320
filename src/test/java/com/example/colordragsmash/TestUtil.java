package com.example.colordragsmash;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.colordragsmash.helper.ComboHelperDrag;
import com.example.colordragsmash.helper.ComboHelperSmash;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;

/** Small steps that the job tests share. */
public final class TestUtil {

    private TestUtil() {
    }

    /**
     * The combination helpers are process-wide singletons that keep the first context they got;
     * each test has a new application, so they are dropped before it.
     */
    public static void dropComboHelpers() throws Exception {
        for (Class<?> helper : new Class<?>[]{ComboHelperDrag.class, ComboHelperSmash.class}) {
            Field singleton = helper.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
    }

    /** Lets the main looper's clock run on, firing the timers due in that time. */
    public static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity that this one started, or null. */
    public static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
