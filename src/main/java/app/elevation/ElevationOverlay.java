package app.elevation;

/**
 * Whether a surface's colour is overlaid by its elevation.
 */
public class ElevationOverlay {
    public boolean enabled;

    public ElevationOverlay(boolean enabled) {
        this.enabled = enabled;
    }
}
