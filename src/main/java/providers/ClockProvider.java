package providers;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import clock.SessionClock;

public final class ClockProvider implements Provider {
    public final DependencyHolder holder;

    public ClockProvider(DependencyHolder holder) {
        this.holder = holder;
    }

    /**
     * Hands out the session clock stored in the holder.
     */
    @Override
    public final Object get() {
        SessionClock clock = this.holder.clock;
        Preconditions.checkNotNullFromProvides(clock);
        return clock;
    }
}
