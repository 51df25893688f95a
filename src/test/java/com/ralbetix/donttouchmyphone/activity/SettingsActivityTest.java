/*
 * Robolectric tests that drive the settings screen through its views and check what lands in
 * MySharedPreferences. Each switch, the three-step sensitivity bar and the alarm-delay popup save
 * at once, and saved values come back when the screen is reopened. The flashlight and fingerprint
 * rows hide when the device has no flash or no biometrics. Every test builds the activity with
 * open() and reads preferences through app(). The fingerprint test idles the main looper between
 * clicks and the shadow biometric prompt's results, so callbacks run before each assertion.
 */
package com.ralbetix.donttouchmyphone.activity;

import static com.ralbetix.donttouchmyphone.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Runs the full create, start and resume lifecycle. It then idles the main looper so work
     * posted during setup has run before a test reads the views.
     */
    private static SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * The seek bar is taken as the first child of the seekbarWithIntervals container, so these
     * tests depend on that layout order.
     */
    private static SeekBar sensitivityBar(SettingsActivity settings) {
        return (SeekBar) ((ViewGroup) settings.findViewById(R.id.seekbarWithIntervals)).getChildAt(0);
    }

    /**
     * The default of -1 makes a missing key fail the assertions instead of passing as a plausible
     * value.
     */
    private static float sensitivity() {
        return MySharedPreferences.readFloatFromPreference(app(), "PRE_MOVEMENT_SENSITIVITY", -1);
    }

    @Test
    public void switchesSensitivityAndDelayAreSavedAtOnce() {
        // The flash feature is declared before open(), because the flashlight row is expected to
        // be visible straight after setup.
        shadowOf(app().getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        SettingsActivity settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutFlashlight).getVisibility());
        settings.findViewById(R.id.flashlight_switch).performClick();
        settings.findViewById(R.id.vibrate_switch).performClick();
        settings.findViewById(R.id.full_volume_switch).performClick();
        assertTrue(MySharedPreferences.readBooleanFromPreference(app(), "PRE_FLASHLIGHT", false));
        assertTrue(MySharedPreferences.readBooleanFromPreference(app(), "PRE_VIBRATE", false));
        assertTrue(MySharedPreferences.readBooleanFromPreference(app(), "PRE_FULL_VOLUME", false));

        // The bar has three positions, starting at 1. Traced below: position 0 saves 2, position 2
        // saves 0.5 and position 1 saves 1, so a higher position stores a smaller value.
        SeekBar bar = sensitivityBar(settings);
        assertEquals(2, bar.getMax());
        assertEquals(1, bar.getProgress());
        bar.setProgress(0);
        assertEquals(2f, sensitivity(), 0);
        bar.setProgress(2);
        assertEquals(0.5f, sensitivity(), 0);
        bar.setProgress(1);
        assertEquals(1f, sensitivity(), 0);

        // The delay choices open in a popup window. With nothing saved, radio0 is checked;
        // clicking radio2 saves 10 and radio3 saves 15.
        settings.findViewById(R.id.imageViewAlarmDelay).performClick();
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertTrue(((RadioButton) popup.findViewById(R.id.radio0)).isChecked());
        popup.findViewById(R.id.radio2).performClick();
        assertEquals(10, MySharedPreferences.readIntFromPreference(app(), "PRE_ALARM_DELAY_PERIOD", -1));
        popup.findViewById(R.id.radio3).performClick();
        assertEquals(15, MySharedPreferences.readIntFromPreference(app(), "PRE_ALARM_DELAY_PERIOD", -1));
    }

    @Test
    public void savedValuesAreShownAgainAndFlashlightRowHidesWithoutFlash() {
        // Preferences are written before open() so the activity reads them during setup.
        MySharedPreferences.saveFloatToPreference(app(), "PRE_MOVEMENT_SENSITIVITY", 0.5f);
        MySharedPreferences.saveIntToPreference(app(), "PRE_ALARM_DELAY_PERIOD", 5);
        MySharedPreferences.saveBooleanToPreference(app(), "PRE_VIBRATE", true);
        SettingsActivity settings = open();
        // No flash feature is declared in this test, so both the flashlight row and its divider
        // are expected to be GONE.
        assertEquals(View.GONE, settings.findViewById(R.id.layoutFlashlight).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layoutDivider).getVisibility());
        assertTrue(((Switch) settings.findViewById(R.id.vibrate_switch)).isChecked());
        // A saved 0.5 shows as position 2, the reverse of the mapping checked in the first test.
        assertEquals(2, sensitivityBar(settings).getProgress());
        MySharedPreferences.saveFloatToPreference(app(), "PRE_MOVEMENT_SENSITIVITY", 2f);
        // Reopening after saving 2 gives position 0, which shows the bar is set from the saved
        // value on each open.
        assertEquals(0, sensitivityBar(open()).getProgress());

        // For a saved 5, radio1 is checked. Only opening the popup leaves the saved delay
        // unchanged.
        settings.findViewById(R.id.imageViewAlarmDelay).performClick();
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertTrue(((RadioButton) popup.findViewById(R.id.radio1)).isChecked());
        assertEquals(5, MySharedPreferences.readIntFromPreference(app(), "PRE_ALARM_DELAY_PERIOD", -1));
    }

    @Test
    public void fingerprintIsSavedOnlyAfterASuccessfulPrompt() {
        SettingsActivity settings = open();
        Switch fingerprint = settings.findViewById(R.id.fingerprint_switch);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutFingerprint).getVisibility());

        // The click only starts a biometric prompt; nothing is saved until the prompt reports
        // back.
        fingerprint.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MySharedPreferences.readBooleanFromPreference(app(), "PRE_FINGERPRINT_USE", false));
        // A canceled session must leave the switch unchecked again.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(5, "Canceled");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fingerprint.isChecked());

        fingerprint.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a successful session the switch is checked, PRE_FINGERPRINT_USE is saved and the
        // fingerprint_set_success toast is shown.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fingerprint.isChecked());
        assertTrue(MySharedPreferences.readBooleanFromPreference(app(), "PRE_FINGERPRINT_USE", false));
        assertEquals(settings.getString(R.string.fingerprint_set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fingerprintRowIsHiddenWithoutBiometrics() {
        ((ShadowBiometricManager) Shadow.extract(app().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // The shadow BiometricManager is told it cannot authenticate before open(), and that alone
        // is expected to hide the fingerprint row.
        assertEquals(View.GONE, open().findViewById(R.id.layoutFingerprint).getVisibility());
    }
}
