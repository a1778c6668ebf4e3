package app.prefs2;

/**
 * Process-wide ad state held in statics, reset whenever the process restarts.
 */
public class AdState {
    public static int adCounter = 0;
    public static boolean adLoaded = false;
    public static boolean adShown = false;
    // The slow tier of the speed test (64 KB files); differs from -1, 1 and 2.
    public static int slowConnectionType = 0;
}
