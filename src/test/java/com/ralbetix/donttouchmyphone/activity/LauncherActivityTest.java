/*
 * Robolectric tests of the first screens: the launcher sends a first run to the intro and later
 * runs to home, and premium skips the wait for an ad. Activities are followed through the shadow's
 * record of started intents, and intro pages are found by their visible text in the window. The
 * first-run test steps through all five slides with Next, checking each title, description and
 * picture. It then checks that back is ignored and that Done saves the intro flag and opens home.
 */
package com.ralbetix.donttouchmyphone.activity;

import static com.ralbetix.donttouchmyphone.Screens.app;
import static com.ralbetix.donttouchmyphone.Screens.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Searches the whole window for views whose text contains the string and returns the first
     * match, or null, which lets a test assert that a button is absent.
     */
    private static View viewWithText(IntroActivity intro, String text) {
        ArrayList<View> views = new ArrayList<>();
        intro.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    @Test
    public void firstRunShowsFiveIntroSlidesAndDoneOpensHome() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        IntroActivity intro = (IntroActivity) openNext(launcher);
        assertTrue(launcher.isFinishing());
        // A first run offers no Skip button.
        assertNull(viewWithText(intro, "Skip"));

        int[] titles = {R.string.motion_alarm, R.string.disconnect_alarm, R.string.battery_full_alarm, R.string.child_touch_alarm, R.string.anti_thief_alarm};
        int[] descriptions = {R.string.motion_alarm_desc, R.string.disconnect_alarm_desc, R.string.battery_full_alarm_desc, R.string.child_touch_alarm_desc, R.string.anti_thief_alarm_desc};
        int[] pictures = {R.drawable.intro_bg_1, R.drawable.intro_bg_2, R.drawable.intro_bg_3, R.drawable.intro_bg_4, R.drawable.intro_bg_5};
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                viewWithText(intro, "Next").performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The page is the title view's parent, so the description and picture are looked up on
            // that same slide rather than on a neighbour the pager keeps loaded.
            View page = (View) viewWithText(intro, intro.getString(titles[i])).getParent();
            assertEquals(intro.getString(descriptions[i]), ((TextView) page.findViewById(R.id.textViewDescription)).getText().toString());
            assertEquals(pictures[i], shadowOf(((ImageView) page.findViewById(R.id.imageViewIntro)).getDrawable()).getCreatedFromResId());
        }
        // Back on the intro must not finish it, so the intro is left only through Done.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());

        viewWithText(intro, "Done").performClick();
        assertTrue(intro.isFinishing());
        assertTrue(MySharedPreferences.readBooleanFromPreference(app(), "PRE_INTRO_DONE", false));
        assertTrue(openNext(intro) instanceof MainActivity);
    }

    @Test
    public void introOpenedAgainOnlyFinishes() throws Exception {
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_INTRO_DONE", true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Done on an intro reopened after it was completed finishes it without starting another
        // screen.
        intro.onDonePressed(null);
        assertTrue(intro.isFinishing());
        assertNull(openNext(intro));
    }

    @Test
    public void withoutAnAdHomeOpensOnceTheAdAnswersAndTheFallbackIsCancelled() throws Exception {
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_INTRO_DONE", true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Home is already started before any time passes, because the ad request answers at once
        // here.
        assertTrue(openNext(launcher) instanceof MainActivity);
        // Waiting six seconds lets any pending fallback fire; none does, so home was started only
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(openNext(launcher));
    }

    @Test
    public void premiumOpensHomeAtOnce() throws Exception {
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_INTRO_DONE", true);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_PREMIUM_PURCHASED", true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Premium finishes the launcher during setup, with no wait for an ad.
        assertTrue(launcher.isFinishing());
        assertTrue(openNext(launcher) instanceof MainActivity);
    }
}
