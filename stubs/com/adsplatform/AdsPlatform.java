/*
 * Stand-in for the ad service. There is no ad network here: an interstitial is reported closed at
 * once by running the callback.
 */
package com.adsplatform;

public class AdsPlatform {

    public static void showInterstitial(Runnable onClosed) {
        onClosed.run();
    }
}
