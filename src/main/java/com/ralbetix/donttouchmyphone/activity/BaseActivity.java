/*
 * Holds this app's ad handling: a banner AdView, one rewarded ad and one interstitial ad. Each
 * full-screen ad is loaded into a field, and its FullScreenContentCallback clears that field as
 * soon as the ad shows so it cannot be shown twice; the rewarded ad is loaded again when
 * dismissed. A rewarded load starts in onCreate, while interstitial loads happen only when a
 * caller asks. Subclasses must assign mAdView in their own onCreate, because onPause and onResume
 * dereference it. Premium users get no banner request and a hidden banner view.
 */
package com.ralbetix.donttouchmyphone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ralbetix.donttouchmyphone.R;
import com.ralbetix.donttouchmyphone.util.AppConstant;
import com.ralbetix.donttouchmyphone.util.LogFile;
import com.ralbetix.donttouchmyphone.util.NetworkUtils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null means no rewarded ad is ready; it is set by the load callback and cleared on show or on
     * load failure.
     */
    private RewardedAd mRewardedAd;
    /**
     * Set to false when a rewarded ad is shown; nothing in this class reads it.
     */
    public boolean shouldResumeShowAd;


    /**
     * Null until an interstitial loads, and null again after it has been shown or has failed to
     * load.
     */
    private InterstitialAd mInterstitialAd;
    protected AdView mAdView;

    public boolean isInterstitialAdReady()
    {
        return mInterstitialAd!=null;
    }

    public boolean isRewardedReady()
    {
        return mRewardedAd!=null;
    }

    public void loadInterstitialAd(Activity activity)
    {
        LogFile.write("BaseActivity loadInterstitialAd");

        // Unlike loadRewardedAd, there is no check for an ad already held, so each call sends a
        // new request and a success replaces the current reference.
        InterstitialAd.load(activity,getResources().getString(R.string.interstitial), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Must run after the assignment above, since the setter dereferences
                        // mInterstitialAd.
                        setInterstitialAdFullScreenContentCallback();


                        LogFile.write("loadInterstitialAd onAdLoaded");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogFile.write("loadInterstitialAd onAdFailedToLoad:"+loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });




    }

    public void loadRewardedAd() {
        // Requests a new ad only while none is held, so a loaded but unshown ad is kept rather
        // than replaced.
        if (mRewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(this, getResources().getString(R.string.rewarded_ad_unit),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            setRewardedAdFullScreenContentDelegate();

                            LogFile.write("RewardedAd onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            LogFile.write("onAdFailedToLoad:"+loadAdError.getMessage());

                            mRewardedAd = null;
                        }
                    });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRewardedAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keeps the banner's lifecycle in step with the
        // activity.
        mAdView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the AdView.
        mAdView.resume();

        // Checked on each resume, so a premium state reached while the activity was paused also
        // hides the banner.
        if(AppConstant.isPremiumVersion(this))
        {
            mAdView.setVisibility(View.GONE);
        }
    }


    public void setInterstitialAdFullScreenContentCallback()
    {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                LogFile.write("The ad was dismissed.");
            }



            @Override
            public void onAdFailedToShowFullScreenContent(final AdError adError) {
                // Called when ad fails to show.
                LogFile.write("The ad failed to show.");
            }



            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                LogFile.write("The ad was shown.");
            }
        });
    }


    public void setRewardedAdFullScreenContentDelegate()
    {
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed; load the next one.
                LogFile.write("Ad was dismissed.");
                // Dismissal is the point where the next rewarded ad is requested; mRewardedAd is
                // already null from onAdShowedFullScreenContent, so the null check in
                // loadRewardedAd lets the request through.
                loadRewardedAd();
            }




            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                LogFile.write("Ad failed to show.");
            }




            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                // Set the ad reference to null so you don't show the ad a second time.
                LogFile.write("Ad was shown.");
                mRewardedAd = null;
            }
        });
    }


    public void showBannerAd()
    {
        // No request is made for premium users or without a network connection, which leaves the
        // AdView in whatever visibility its layout gives it.
        if(AppConstant.isPremiumVersion(this))
        {
            return;
        }
        if(NetworkUtils.checkConnection(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner is made visible only once an ad has actually loaded.
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
            mAdView.loadAd(adRequest);
        }

    }

    /**
     * Shows the interstitial only if one is loaded; otherwise it just logs, so callers may check
     * isInterstitialAdReady first or call loadInterstitialAd earlier.
     */
    protected void showInterstitialAd(Activity activity) {
        if (mInterstitialAd != null) {

            mInterstitialAd.show(activity);
        } else {
            LogFile.write("The interstitial ad wasn't ready yet.");
        }
    }


    public void showRewardedAd(){
        if (mRewardedAd != null) {
            shouldResumeShowAd = false;
            // The reward callback only logs; the content callback clears the ad reference once the
            // ad shows.
            mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    LogFile.write("The user earned the reward.");
                }
            });
        } else {
            LogFile.write("The rewarded ad wasn't ready yet.");
        }
    }




}
