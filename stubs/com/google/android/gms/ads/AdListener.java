/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves no ads. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /**
     * Every load of a banner or of the older interstitial answers no fill, on the main thread.
     */
    static void postNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
