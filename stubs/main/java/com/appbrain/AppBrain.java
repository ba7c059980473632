// Stand-in for the AppBrain ad SDK (an ad service, not rebuilt): the interstitial shows nothing
// and only counts how often it was asked for.
package com.appbrain;

import android.content.Context;

public class AppBrain {

    private static final Ads ADS = new Ads();

    /**
     * This is empty here, while the real AppBrain.initApp sets up the SDK.
     */
    public static void initApp(Context context) {
    }

    public static Ads getAds() {
        return ADS;
    }

    public static class Ads {

        public int interstitialsAsked;

        public boolean showInterstitial(Context context) {
            interstitialsAsked++;
            return false;
        }
    }
}
