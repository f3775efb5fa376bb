package providers;

import dagger.internal.Preconditions;

import com.google.firebase.perf.config.RemoteConfigManager;

import javax.inject.Provider;

public final class RemoteConfigProvider implements Provider {
    public final DependencyHolder holder;

    public RemoteConfigProvider(DependencyHolder holder) {
        this.holder = holder;
    }

    /**
     * Returns the process-wide RemoteConfigManager singleton, not a value from holder.
     */
    @Override
    public final Object get() {
        RemoteConfigManager instance = RemoteConfigManager.getInstance();
        Preconditions.checkNotNullFromProvides(instance);
        return instance;
    }
}
