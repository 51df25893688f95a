package com.ralbetix.donttouchmyphone.util;

import android.content.Context;

public class AppConstant {

    /**
     * The purchase check: true only once a purchase has been recorded under PRE_PREMIUM_PURCHASED.
     * The app holds no purchase flow, so nothing in it records one.
     */
    public static boolean isPremiumVersion(Context context) {
        return MySharedPreferences.readBooleanFromPreference(context, "PRE_PREMIUM_PURCHASED", false);
    }
}
