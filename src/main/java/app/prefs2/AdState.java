package app.prefs2;

/**
 * Process-wide ad state held in statics, reset whenever the process restarts.
 */
public class AdState {
    public static int adCounter = 0;
    public static boolean adLoaded = false;
    public static boolean adShown = false;
}
