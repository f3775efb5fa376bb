package state;

/**
 * The one session state of the process.
 */
public final class SessionState {

    private static volatile SessionState instance;

    private SessionState() {
    }

    public static synchronized SessionState getInstance() {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }
}
