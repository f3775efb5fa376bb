package providers;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import config.ConfigSource;

public final class ConfigProvider implements Provider {
    public final DependencyHolder holder;

    public ConfigProvider(DependencyHolder holder) {
        this.holder = holder;
    }

    /**
     * Hands out the config source stored in the holder.
     */
    @Override
    public final Object get() {
        ConfigSource config = this.holder.config;
        Preconditions.checkNotNullFromProvides(config);
        return config;
    }
}
