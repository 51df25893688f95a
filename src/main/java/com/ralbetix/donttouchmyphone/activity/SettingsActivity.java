/*
 * Settings screen that mirrors switches, a three-step sensitivity bar and an alarm-delay popup
 * into shared preferences. Each control is first loaded from its preference key and then writes
 * that key back on change; all switch changes go through onCheckedChanged. Turning fingerprint on
 * only starts a biometric prompt, and PRE_FINGERPRINT_USE becomes true only when the prompt
 * succeeds; an error or failure unchecks the switch, which saves false. The flashlight and
 * fingerprint rows are hidden when the device lacks a camera flash or biometric support.
 */
package com.ralbetix.donttouchmyphone.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.listener.BiometricListener;
import com.ralbetix.donttouchmyphone.util.AppBiometricManager;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;
import com.ralbetix.donttouchmyphone.widget.SeekbarWithIntervals;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch aSwitchFlashlight;

    private PopupWindow dialogAlarmDelay;
    /**
     * Stays null when biometrics are unavailable, and also until the end of onCreate; the
     * fingerprint case checks it before prompting.
     */
    private AppBiometricManager appBiometricManager;
    private View layoutFingerprint;
    private Switch aSwitchFingerprint, aSwitchVibrate, aSwitchFullVolume;
    private ImageView imageViewAlarmDelay;
    private SeekbarWithIntervals seekbarWithIntervals;



    /**
     * Labels for the three seekbar positions, in progress order 0, 1, 2; this order must match the
     * progress-to-sensitivity mapping in the listener.
     */
    private List<String> getIntervals() {
        return new ArrayList<String>() {{
            add(getResources().getString(R.string.low));
            add(getResources().getString(R.string.medium));
            add(getResources().getString(R.string.high));
        }};
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Shared by all four switches; the view ID selects which preference key is written.
        switch (buttonView.getId())
        {
            case R.id.flashlight_switch:
            {
                MySharedPreferences.saveBooleanToPreference(this, "PRE_FLASHLIGHT", isChecked);
                break;
            }
            case R.id.vibrate_switch:
            {
                MySharedPreferences.saveBooleanToPreference(this, "PRE_VIBRATE", isChecked);
                break;
            }
            case R.id.full_volume_switch:
            {
                MySharedPreferences.saveBooleanToPreference(this, "PRE_FULL_VOLUME", isChecked);
                break;
            }
            case R.id.fingerprint_switch:
            {

                // Checking saves nothing yet; the preference is written in the BiometricListener's
                // onSucceeded.
                if(isChecked)
                {

                    if(appBiometricManager!=null)
                    {
                        appBiometricManager.promptForBiometric(getString(R.string.biometric_subtitle_enable));
                    }

                }
                else
                {
                    // Unchecking, including the unchecks done by onError and onFailed, saves
                    // false.
                    MySharedPreferences.saveBooleanToPreference(this, "PRE_FINGERPRINT_USE", false);
                }

                break;
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mAdView = findViewById(R.id.adView);

        showBannerAd();

        PackageManager packageManager = getPackageManager();

        // Devices without a camera flash get no flashlight row or divider, but the switch itself
        // is still wired up below.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            findViewById(R.id.layoutDivider).setVisibility(View.GONE);
            findViewById(R.id.layoutFlashlight).setVisibility(View.GONE);
        }

        seekbarWithIntervals = findViewById(R.id.seekbarWithIntervals);
        List<String> intervals = getIntervals();
        seekbarWithIntervals.setIntervals(intervals);
        // Stored values are 2.0, 1.0 or 0.5, and all three are exact in float, so the equality
        // checks against doubles hold.
        double sensitivity = MySharedPreferences.readFloatFromPreference(this, "PRE_MOVEMENT_SENSITIVITY",1.0f);

        // This is the inverse of the listener's mapping: 0.5 gives position 2, 2.0 gives position
        // 0, and the default 1.0 or any other value gives position 1.
        if(sensitivity ==0.5)
        {
            seekbarWithIntervals.setProgress(2);
        }
        else if(sensitivity ==2.0)
        {
            seekbarWithIntervals.setProgress(0);
        }
        else
        {
            seekbarWithIntervals.setProgress(1);
        }


        // The listener is attached after setProgress, so restoring the position does not rewrite
        // the preference.
        seekbarWithIntervals.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.v("tester", "progress="+progress);
                float sensitivity = 1;
                // Position 0 stores 2, position 2 stores 0.5 and anything else stores 1; for
                // example, moving to the first step saves 2.0.
                switch (progress)
                {
                    case 0:
                        sensitivity = 2;
                        break;

                    case 2:
                        sensitivity = .5f;
                        break;
                    default:
                        sensitivity = 1f;
                        break;
                }
                // Saved on every progress change, whether or not it came from the user.
                MySharedPreferences.saveFloatToPreference(SettingsActivity.this, "PRE_MOVEMENT_SENSITIVITY",sensitivity);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });




        layoutFingerprint = findViewById(R.id.layoutFingerprint);

        aSwitchVibrate = findViewById(R.id.vibrate_switch);
        aSwitchFlashlight = findViewById(R.id.flashlight_switch);
        aSwitchFingerprint = findViewById(R.id.fingerprint_switch);
        aSwitchFullVolume = findViewById(R.id.full_volume_switch);

        // Listeners are attached before the switches are restored, so each restore that changes a
        // switch fires onCheckedChanged and rewrites the same value. For fingerprint,
        // appBiometricManager is still null at that point, so no prompt appears.
        aSwitchVibrate.setOnCheckedChangeListener(this);
        aSwitchFlashlight.setOnCheckedChangeListener(this);
        aSwitchFingerprint.setOnCheckedChangeListener(this);
        aSwitchFullVolume.setOnCheckedChangeListener(this);

        imageViewAlarmDelay = findViewById(R.id.imageViewAlarmDelay);
        imageViewAlarmDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlarmDelayOptions(v);
            }
        });


        aSwitchVibrate.setChecked(MySharedPreferences.readBooleanFromPreference(this, "PRE_VIBRATE", false));
        aSwitchFlashlight.setChecked(MySharedPreferences.readBooleanFromPreference(this, "PRE_FLASHLIGHT", false));
        aSwitchFingerprint.setChecked(MySharedPreferences.readBooleanFromPreference(this, "PRE_FINGERPRINT_USE", false));
        aSwitchFullVolume.setChecked(MySharedPreferences.readBooleanFromPreference(this, "PRE_FULL_VOLUME", false));

        // Without biometric support the row is hidden and no manager is created.
        if(!AppBiometricManager.isBiometricAvailable(this))
        {
            layoutFingerprint.setVisibility(View.GONE);
        }
        else
        {

            appBiometricManager = new AppBiometricManager(this, new BiometricListener(){

                @Override
                public void onError(String error) {
                    // Unchecking fires onCheckedChanged with false, which stores
                    // PRE_FINGERPRINT_USE as false.
                    aSwitchFingerprint.setChecked(false);
                }

                @Override
                public void onSucceeded() {

                    MySharedPreferences.saveBooleanToPreference(SettingsActivity.this, "PRE_FINGERPRINT_USE", true);

                    Toasty.success(SettingsActivity.this, getResources().getString(R.string.fingerprint_set_success), Toast.LENGTH_LONG).show();
                    // Update the switch without triggering onCheckedChanged again
                    aSwitchFingerprint.setOnCheckedChangeListener(null);
                    aSwitchFingerprint.setChecked(true);
                    aSwitchFingerprint.setOnCheckedChangeListener(SettingsActivity.this);
                }

                @Override
                public void onFailed() {
                    aSwitchFingerprint.setChecked(false);
                }
            });
        }


    }

    /**
     * Builds and shows a centered, focusable popup for the alarm delay; each call creates a new
     * PopupWindow and replaces dialogAlarmDelay.
     */
    public void showAlarmDelayOptions(View anchorView)
    {
        LayoutInflater inflater = (LayoutInflater)getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.dialog_alarm_delay,null);

        // Defaults to 3, the same value the first radio option saves.
        int delayPeriod = MySharedPreferences.readIntFromPreference(SettingsActivity.this, "PRE_ALARM_DELAY_PERIOD", 3);
        // Initialize a new instance of popup window
        dialogAlarmDelay = new PopupWindow(customView);

        RadioGroup aRadioGroup = customView.findViewById(R.id.radioGroup);

        for(int i=0; i<aRadioGroup.getChildCount(); i++)
        {
            // A button is preselected when its label text starts with the stored number; for
            // example, a stored 10 checks a button whose label begins with "10". The loop does not
            // stop at the first match.
            if(((RadioButton)aRadioGroup.getChildAt(i)).getText().toString().startsWith(delayPeriod+""))
            {
                ((RadioButton)aRadioGroup.getChildAt(i)).setChecked(true);
            }
        }


        // The listener is attached after preselection, so restoring the checked button does not
        // save again; radio0 to radio3 save 3, 5, 10 and 15 respectively.
        aRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radio0:
                    {
                        MySharedPreferences.saveIntToPreference(SettingsActivity.this, "PRE_ALARM_DELAY_PERIOD",3);
                        break;
                    }
                    case R.id.radio1:
                    {
                        MySharedPreferences.saveIntToPreference(SettingsActivity.this, "PRE_ALARM_DELAY_PERIOD",5);
                        break;

                    }
                    case R.id.radio2:
                    {
                        MySharedPreferences.saveIntToPreference(SettingsActivity.this, "PRE_ALARM_DELAY_PERIOD",10);
                        break;

                    }
                    case R.id.radio3:
                    {
                        MySharedPreferences.saveIntToPreference(SettingsActivity.this, "PRE_ALARM_DELAY_PERIOD",15);
                        break;
                    }
                }

            }
        });



        // Choosing an option saves it but leaves the popup open; this view dismisses it.
        View viewCancel = customView.findViewById(R.id.viewCancel);
        // Set a click listener for the popup window close button
        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss the popup window
                dialogAlarmDelay.dismiss();
            }
        });

        // Set content width and height
        dialogAlarmDelay.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogAlarmDelay.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Finally, show the popup window centered
        dialogAlarmDelay.setFocusable(true);
        dialogAlarmDelay.setOutsideTouchable(false);
        // Shown at the window center; the anchor view only supplies the window token.
        dialogAlarmDelay.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }


}
