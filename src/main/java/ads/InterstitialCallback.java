package ads;

import app.prefs2.AdState;

/**
 * Called when an interstitial has been shown and closed.
 */
public class InterstitialCallback {

    public static void onInterstitialFinished() {
        AdState.adCounter++;
    }
}
