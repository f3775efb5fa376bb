package providers;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import state.SessionState;

public final class SessionStateProvider implements Provider {
    public final DependencyHolder holder;

    public SessionStateProvider(DependencyHolder holder) {
        this.holder = holder;
    }

    /**
     * Returns the shared SessionState instance; holder is not consulted.
     */
    @Override
    public final Object get() {
        SessionState sessionState = SessionState.getInstance();
        Preconditions.checkNotNullFromProvides(sessionState);
        return sessionState;
    }
}
