/*
 * Splash screen that routes each launch. It goes to IntroActivity when the intro is not done and
 * straight to MainActivity for premium users. Otherwise it goes to MainActivity after an
 * interstitial load, a load failure or a 5-second timeout, whichever comes first. Every path to
 * home calls openAppHome, which cancels the pending timer through isTimerSet.
 */
package com.ralbetix.donttouchmyphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.util.AppConstant;
import com.ralbetix.donttouchmyphone.util.MySharedPreferences;

public class LauncherActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;


    private Handler handler = new Handler();
    private Runnable runnableGoHome;
    /**
     * True only while runnableGoHome is posted, so openAppHome removes the callback at most once.
     */
    private boolean isTimerSet = false;


    /**
     * Back is ignored so the splash cannot be left before routing completes.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hide Status Bar and make window full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);


        boolean isIntroDone = MySharedPreferences.readBooleanFromPreference(this, "PRE_INTRO_DONE", false);
        if(!isIntroDone)
        {
            Intent intent = new Intent(this, IntroActivity.class);
            this.startActivity(intent);
            finish();
            // Returns so that no timer or ad request is set up for an activity that is already
            // finishing.
            return;
        }

        if(AppConstant.isPremiumVersion(this))
        {
            openAppHome();
            return;
        }

        isTimerSet = true;
        runnableGoHome = new Runnable() {
            @Override
            public void run() {
                openAppHome();
            }
        };

        // Fallback: if the ad has neither loaded nor failed within 5000 ms, home opens anyway.
        handler.postDelayed(runnableGoHome, 5000);


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(this);
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial));

        AdRequest adRequest = new AdRequest.Builder().build();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load sends the user home at once instead of waiting out the timer.
                openAppHome();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                openAppHome();
                // openAppHome runs first, cancelling the timer and starting MainActivity, and only
                // then is the ad shown.
                mInterstitialAd.show();

            }
        });
        mInterstitialAd.loadAd(adRequest);

    }


    public void openAppHome()
    {

        if(isTimerSet) {
            isTimerSet = false;
            handler.removeCallbacks(runnableGoHome);
        }

        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);


        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        finish();


    }


}
