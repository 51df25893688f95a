package com.ralbetix.donttouchmyphone;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: opens the launcher activity in Robolectric, the app's host, as Android
 * would, follows each activity that is started and prints each screen that opens.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = Screens.app();
        Activity activity = Screens.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        while (activity != null) {
            System.out.println(activity.getClass().getSimpleName() + ": " + activity.getTitle());
            Screens.idleFor(5000);
            activity = Screens.openNext(activity);
        }
    }
}
