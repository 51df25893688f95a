/*
 * Shows a five-slide intro with no Skip button and vibration at intensity 30, then opens
 * MainActivity. Finishing the intro records PRE_INTRO_DONE, so LauncherActivity stops sending the
 * user here. openAppHome checks that flag before it is written, which is what makes the home
 * screen open on the first completion.
 */
package com.ralbetix.donttouchmyphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.fragment.Intro1Fragment;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

public class IntroActivity extends AppIntro2

{


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hide Status Bar and make window full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature only takes effect before any content is set, so both window calls
        // precede super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        addSlide(Intro1Fragment.newInstance(getResources().getString(R.string.motion_alarm), getResources().getString(R.string.motion_alarm_desc), R.drawable.intro_bg_1, 0));
        addSlide(Intro1Fragment.newInstance(getResources().getString(R.string.disconnect_alarm), getResources().getString(R.string.disconnect_alarm_desc), R.drawable.intro_bg_2, 0));
        addSlide(Intro1Fragment.newInstance(getResources().getString(R.string.battery_full_alarm), getResources().getString(R.string.battery_full_alarm_desc), R.drawable.intro_bg_3, 0));
        addSlide(Intro1Fragment.newInstance(getResources().getString(R.string.child_touch_alarm), getResources().getString(R.string.child_touch_alarm_desc), R.drawable.intro_bg_4, 0));
        // Only the last slide passes 1 as the final argument; the others pass 0.
        addSlide(Intro1Fragment.newInstance(getResources().getString(R.string.anti_thief_alarm), getResources().getString(R.string.anti_thief_alarm_desc), R.drawable.intro_bg_5, 1));


        // Hide the SKIP button
        showSkipButton(false);

        showProgressButton(true);


        // We turn vibration ON and set intensity of vibration to 30
        setVibrate(true);
        setVibrateIntensity(30);



    }



    // Opens the home screen on the first run and remembers that the intro was done

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        // Must run before the flag is saved, because openAppHome starts MainActivity only while
        // PRE_INTRO_DONE is still false.
        openAppHome();

        MySharedPreferences.saveBooleanToPreference(this, "PRE_INTRO_DONE",true);


    }

    public void showProgressButton(boolean progressButtonEnabled)
    {
        setProgressButtonEnabled(progressButtonEnabled);
    }





    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Skipping opens home but does not save PRE_INTRO_DONE, so the intro will be shown again
        // on the next launch.
        super.onSkipPressed(currentFragment);

        openAppHome();

    }




    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

    }


    // Back is ignored while the intro is showing
    @Override
    public void onBackPressed() {
    }


    public void openAppHome()
    {

        // Once PRE_INTRO_DONE is true, no new activity is started, and finish only returns to the
        // activity beneath, if any.
        if(!MySharedPreferences.readBooleanFromPreference(this, "PRE_INTRO_DONE", false))
        {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
        }

        finish();


    }



}
