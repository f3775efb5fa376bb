package activities;

/** Flags of k_2's activity recreate. */
public final class RecreateFlags {

    public static final int ENABLED = 1;

    private RecreateFlags() {
    }
}
