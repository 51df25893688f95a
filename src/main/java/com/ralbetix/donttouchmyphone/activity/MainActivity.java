/*
 * Runs the home screen's protection control. Pressing while off starts a one-second countdown on a
 * handler; at zero it starts AlarmService as a foreground service and writes PRE_PROTECTION_ON as
 * true. Pressing while on either asks for a fingerprint through AppBiometricManager, whose success
 * callback stops the service, or stops it at once. The on/off state lives only in preferences and
 * is read back on every refresh, while secondsLeft and isAlarmSounding belong to this instance. A
 * local broadcast from AlarmService marks the alarm as sounding, and the two battery switches
 * write their state straight to preferences.
 */
package com.ralbetix.donttouchmyphone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.listener.BiometricListener;
import com.ralbetix.donttouchmyphone.service.AlarmService;
import com.ralbetix.donttouchmyphone.util.AppBiometricManager;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

/**
 * Home: turns protection on after the alarm delay and off again, behind the fingerprint when it
 * is in use, and holds the two battery alarm switches.
 */
public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView textViewStatus;
    private Button buttonProtection;
    private AppBiometricManager appBiometricManager;
    /**
     * Handler built with no looper argument binds to the thread that creates the activity, the
     * main thread, so countdown ticks run there and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before protection starts, or -1 when no count is running.
     */
    private int secondsLeft = -1;
    /**
     * Set only by the alarm-fire broadcast and cleared only by stopProtection. While it is true,
     * the status shows the alarm text whatever the saved flag says.
     */
    private boolean isAlarmSounding;

    /**
     * Each run shows the count, decrements it and posts itself one second later. With a delay of 5
     * the screen shows 5, 4, 3, 2, 1 at 0 to 4 s, and the sixth run, at 5 s, starts protection.
     */
    private Runnable runnableCountdown = new Runnable() {
        @Override
        public void run() {
            // Zero is tested before anything is shown, so 0 never appears. Resetting to -1 first
            // marks the count as over before startProtection refreshes the views.
            if (secondsLeft == 0) {
                secondsLeft = -1;
                startProtection();
                return;
            }
            textViewStatus.setText(getString(R.string.protection_starts_in, secondsLeft));
            secondsLeft--;
            // Reposting this same instance is what lets removeCallbacks(runnableCountdown) in
            // onProtectionPressed and onDestroy cancel the pending tick.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Registered with the local broadcast manager in onCreate, which delivers on the main thread,
     * so the views can be updated directly.
     */
    private BroadcastReceiver alarmFireReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isAlarmSounding = true;
            updateProtectionViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAdView = findViewById(R.id.adView);
        showBannerAd();
        loadInterstitialAd(this);

        textViewStatus = findViewById(R.id.textViewStatus);
        buttonProtection = findViewById(R.id.buttonProtection);
        buttonProtection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProtectionPressed();
            }
        });

        Switch aSwitchCharging = findViewById(R.id.charging_alarm_switch);
        Switch aSwitchFullCharged = findViewById(R.id.full_charged_alarm_switch);
        // The switches are restored before their listener is attached, so restoring them does not
        // call onCheckedChanged and write the same values back.
        aSwitchCharging.setChecked(MySharedPreferences.readBooleanFromPreference(this, "PRE_CHARGING_ALARM", false));
        aSwitchFullCharged.setChecked(MySharedPreferences.readBooleanFromPreference(this, "PRE_FULL_CHARGED_ALARM", false));
        aSwitchCharging.setOnCheckedChangeListener(this);
        aSwitchFullCharged.setOnCheckedChangeListener(this);

        // Only a success stops protection. Errors, including a cancel, and rejected fingers leave
        // it running, as the fingerprint test checks.
        appBiometricManager = new AppBiometricManager(this, new BiometricListener() {
            @Override
            public void onSucceeded() {
                stopProtection();
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFailed() {
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(alarmFireReceiver, new IntentFilter(AlarmService.ACTION_ON_ALARM_FIRE));
        // Restores the labels from the saved flag, so a screen reopened while protection is on
        // shows the on state.
        updateProtectionViews();
    }

    @Override
    protected void onDestroy() {
        // Dropping a pending tick keeps the countdown from calling startProtection after the
        // screen is gone.
        handler.removeCallbacks(runnableCountdown);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmFireReceiver);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any switch other than the charging one is treated as the full-charge switch. Only these
        // two switches are given this listener.
        if (buttonView.getId() == R.id.charging_alarm_switch) {
            MySharedPreferences.saveBooleanToPreference(this, "PRE_CHARGING_ALARM", isChecked);
        } else {
            MySharedPreferences.saveBooleanToPreference(this, "PRE_FULL_CHARGED_ALARM", isChecked);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_sounds:
                startActivity(new Intent(this, AppSoundActivity.class));
                return true;
            case R.id.action_intro:
                startActivity(new Intent(this, IntroActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Off: counts down the alarm delay, or cancels a count that runs. On: stops protection, after
     * the fingerprint when it is in use.
     */
    private void onProtectionPressed() {
        // Branch order matters. A running count is checked first, so a press during the delay
        // cancels it; the saved flag is still false at that point.
        if (secondsLeft != -1) {
            handler.removeCallbacks(runnableCountdown);
            secondsLeft = -1;
            updateProtectionViews();
        } else if (!isProtectionOn()) {
            // Delay in seconds, 3 when never saved. A saved 0 starts protection on this very
            // press, because the first run already sees zero.
            secondsLeft = MySharedPreferences.readIntFromPreference(this, "PRE_ALARM_DELAY_PERIOD", 3);
            buttonProtection.setText(R.string.cancel);
            // The first tick runs synchronously, so the count appears at once rather than one
            // second later.
            runnableCountdown.run();
        } else if (MySharedPreferences.readBooleanFromPreference(this, "PRE_FINGERPRINT_USE", false)
                && AppBiometricManager.isBiometricAvailable(this)) {
            // Reached only when the fingerprint preference is on and the device can authenticate.
            // stopProtection then runs from the success callback set up in onCreate.
            appBiometricManager.promptForBiometric(getString(R.string.biometric_subtitle_disable));
        } else {
            // Without a usable fingerprint, protection stops at once.
            stopProtection();
        }
    }

    private boolean isProtectionOn() {
        return MySharedPreferences.readBooleanFromPreference(this, "PRE_PROTECTION_ON", false);
    }

    private void startProtection() {
        // The service is started before the flag is written. A service started this way must
        // promote itself to the foreground soon after it starts.
        ContextCompat.startForegroundService(this, new Intent(this, AlarmService.class));
        MySharedPreferences.saveBooleanToPreference(this, "PRE_PROTECTION_ON", true);
        updateProtectionViews();
    }

    private void stopProtection() {
        stopService(new Intent(this, AlarmService.class));
        MySharedPreferences.saveBooleanToPreference(this, "PRE_PROTECTION_ON", false);
        // Clearing the sounding flag lets the status fall back to the off text.
        isAlarmSounding = false;
        updateProtectionViews();
        // The interstitial follows every stop, including one confirmed by fingerprint.
        showInterstitialAd(this);
    }

    private void updateProtectionViews() {
        boolean protectionOn = isProtectionOn();
        // The sounding text takes precedence over on/off. The button follows only the saved flag.
        textViewStatus.setText(isAlarmSounding ? R.string.alarm_sounding : protectionOn ? R.string.protection_on : R.string.protection_off);
        buttonProtection.setText(protectionOn ? R.string.turn_off : R.string.turn_on);
    }
}
