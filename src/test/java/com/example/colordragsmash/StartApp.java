/*
 * Finds the activity the manifest declares for the launcher category, starts it and runs the
 * looper for 10 s. It follows at most one activity that screen started. It then prints the
 * screen's class, its token balance if the screen has a tokens_txt view, and the text of each
 * visible non-empty TextView.
 */
package com.example.colordragsmash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the manifest's launcher activity
 * in Robolectric, lets the splash run out, and prints the screen the app reaches and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(first).setup().get();
        System.out.println("Started " + first.getSimpleName());
        TestUtil.idle(10000);
        // Only the first started activity is followed; if none was started, the first screen is
        // printed.
        Intent next = TestUtil.next(screen);
        if (next != null) {
            Class<? extends Activity> reached = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(reached, next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // findViewById gives null when the screen has no tokens_txt, and the balance line is then
        // skipped.
        TextView balance = screen.findViewById(R.id.tokens_txt);
        if (balance != null) System.out.println("Token balance: " + balance.getText());
        System.out.println("Shows:");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children, so text inside a
        // hidden parent is not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
