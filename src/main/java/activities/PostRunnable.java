package activities;

/** Hands the recreating activity's token to its callbacks once the main thread gets to it. */
public final class PostRunnable implements Runnable {

    private final ActivityRecreateHelper.RecreateCallbacks callbacks;

    private final Object token;

    public PostRunnable(ActivityRecreateHelper.RecreateCallbacks callbacks, Object token) {
        this.callbacks = callbacks;
        this.token = token;
    }

    @Override
    public void run() {
        callbacks.token = token;
    }
}
