package providers;

import dagger.internal.Preconditions;

import com.google.android.datatransport.TransportFactory;

import javax.inject.Provider;

import component.ComponentProvider;

public final class TransportFactoryProvider implements Provider {
    public final DependencyHolder holder;

    public TransportFactoryProvider(DependencyHolder holder) {
        this.holder = holder;
    }

    /**
     * Hands out the TransportFactory provider from the holder, not a factory itself.
     */
    @Override
    public final Object get() {
        ComponentProvider<TransportFactory> transportFactories = this.holder.transportFactories;
        Preconditions.checkNotNullFromProvides(transportFactories);
        return transportFactories;
    }
}
