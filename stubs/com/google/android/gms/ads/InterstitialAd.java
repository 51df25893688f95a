/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves no ads. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The older interstitial: loadAd answers no fill to the listener, so show has nothing to show.
 */
public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(adListener);
    }

    public void show() {
    }
}
