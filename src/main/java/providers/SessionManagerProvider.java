package providers;

import dagger.internal.Preconditions;

import com.google.firebase.perf.session.SessionManager;

import javax.inject.Provider;

public final class SessionManagerProvider implements Provider {
    public final DependencyHolder holder;

    public SessionManagerProvider(DependencyHolder holder) {
        this.holder = holder;
    }

    /**
     * Returns the process-wide SessionManager singleton, not a value from holder.
     */
    @Override
    public final Object get() {
        SessionManager instance = SessionManager.getInstance();
        Preconditions.checkNotNullFromProvides(instance);
        return instance;
    }
}
