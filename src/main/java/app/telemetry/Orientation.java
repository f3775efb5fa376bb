package app.telemetry;

/**
 * The screen orientation that an ORIENTATION event reports, by its label.
 */
public enum Orientation {
    PORTRAIT("portrait"),
    LANDSCAPE("landscape");

    public final String label;

    Orientation(String label) {
        this.label = label;
    }
}
