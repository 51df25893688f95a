package com.ralbetix.donttouchmyphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralbetix.donttouchmyphone.activity.LauncherActivity;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Opens screens the way the app does: from the launcher, following each started activity.
 */
public final class Screens {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Builds the activity that the intent names, as Android would, or returns null for no intent. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Builds the activity that the given one started last, or returns null when it started none. */
    public static Activity openNext(Activity from) throws ClassNotFoundException {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Starts the app with the intro done and returns the home screen that the launcher opens. */
    public static Activity openHome() throws ClassNotFoundException {
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_INTRO_DONE", true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return openNext(launcher);
    }
}
