package providers;

import androidx.activity.n_2;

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
        n_2.i(instance);
        return instance;
    }
}
