/*
 * Robolectric tests of the home screen, each starting from openHome with the intro marked done.
 * They drive the countdown with looper time, check service starts and stops through the
 * application's shadow, feed a fake accelerometer event to the alarm service and script the
 * outcome of the fingerprint prompt. They also check that the battery switches are saved, follow
 * the toolbar items to their screens and read the ad logs by tag.
 */
package com.ralbetix.donttouchmyphone.activity;

import static com.ralbetix.donttouchmyphone.Screens.app;
import static com.ralbetix.donttouchmyphone.Screens.idleFor;
import static com.ralbetix.donttouchmyphone.Screens.openHome;
import static com.ralbetix.donttouchmyphone.Screens.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.service.AlarmService;
import com.ralbetix.donttouchmyphone.util.LogFile;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String status(Activity home) {
        return ((TextView) home.findViewById(R.id.textViewStatus)).getText().toString();
    }

    private static Intent nextService() {
        // Returns and removes the next recorded service start, or null when none is left, so each
        // start is seen only once.
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void protectionStartsAfterTheDelayAndAJoltSoundsTheAlarmUntilItIsTurnedOff() throws Exception {
        // The accelerometer is added to the shadow sensor manager before the service is built, so
        // it exists when the service looks for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app().getSystemService(SensorManager.class)).addSensor(accelerometer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_VIBRATE", true);
        // A 5 s delay means the service must not start at 4999 ms and must start at 5000 ms.
        MySharedPreferences.saveIntToPreference(app(), "PRE_ALARM_DELAY_PERIOD", 5);
        Activity home = openHome();
        assertEquals("Protection is off", status(home));

        home.findViewById(R.id.buttonProtection).performClick();
        assertEquals("Protection starts in 5 s", status(home));
        idleFor(4999);
        assertNull(nextService());
        idleFor(1);
        Intent started = nextService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals("Protection is on", status(home));

        // The recorded intent is replayed on a service built by hand, because Robolectric records
        // starts without running the service.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        // 15 on the z axis, well above the 9.8 of gravity at rest, stands for a jolt.
        shadowOf(app().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 15}).setTimestamp(1).build());
        // Idling zero time runs the alarm broadcast and other posted work without moving the
        // clock.
        idleFor(0);
        assertEquals("Alarm is sounding!", status(home));
        assertTrue(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());

        // A press while the alarm sounds stops the service at once, since the fingerprint
        // preference is unset here.
        home.findViewById(R.id.buttonProtection).performClick();
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("Protection is off", status(home));
    }

    @Test
    public void pressingDuringTheCountCancelsIt() throws Exception {
        Activity home = openHome();
        home.findViewById(R.id.buttonProtection).performClick();
        // One second into the default 3 s delay the count is still running. The second press
        // cancels it, and ten more seconds show that no tick is left.
        idleFor(1000);
        home.findViewById(R.id.buttonProtection).performClick();
        idleFor(10000);
        assertNull(nextService());
        assertEquals("Protection is off", status(home));
    }

    @Test
    public void withFingerprintProtectionStopsOnlyAfterASuccessfulPrompt() throws Exception {
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_FINGERPRINT_USE", true);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_PROTECTION_ON", true);
        Activity home = openHome();
        assertEquals("Protection is on", status(home));

        home.findViewById(R.id.buttonProtection).performClick();
        // Idling lets the prompt appear before its session is scripted.
        idleFor(0);
        // A rejected finger followed by a cancel error both leave protection on, since only a
        // success reaches stopProtection.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(5, "Canceled");
        idleFor(0);
        assertNull(shadowOf(app()).getNextStoppedService());
        assertEquals("Protection is on", status(home));

        home.findViewById(R.id.buttonProtection).performClick();
        idleFor(0);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idleFor(0);
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("Protection is off", status(home));
    }

    @Test
    public void batterySwitchesAreSavedAndToolbarOpensTheOtherScreens() throws Exception {
        Activity home = openHome();
        // Each click toggles a switch from its saved false to true, and each change is written at
        // once.
        home.findViewById(R.id.charging_alarm_switch).performClick();
        home.findViewById(R.id.full_charged_alarm_switch).performClick();
        assertTrue(MySharedPreferences.readBooleanFromPreference(app(), "PRE_CHARGING_ALARM", false));
        assertTrue(MySharedPreferences.readBooleanFromPreference(app(), "PRE_FULL_CHARGED_ALARM", false));

        shadowOf(home).clickMenuItem(R.id.action_settings);
        // openNext pops the latest started activity, so each menu item is checked against its own
        // start.
        assertTrue(openNext(home) instanceof SettingsActivity);
        shadowOf(home).clickMenuItem(R.id.action_sounds);
        assertTrue(openNext(home) instanceof AppSoundActivity);
        shadowOf(home).clickMenuItem(R.id.action_intro);
        assertTrue(openNext(home) instanceof IntroActivity);
    }

    @Test
    public void adsAreRequestedAndTheirNoFillLoggedWhileTheBannerStaysGone() throws Exception {
        Activity home = openHome();
        idleFor(0);
        // With no ad served the banner stays gone, and the failures of both the interstitial and
        // the banner are logged under the LogFile tag.
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        List<String> log = ShadowLog.getLogsForTag(LogFile.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
        assertTrue(log.toString(), log.containsAll(Arrays.asList("loadInterstitialAd onAdFailedToLoad:No fill.", "onAdFailedToLoad:No fill.")));
    }
}
