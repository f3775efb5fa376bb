package providers;

import com.google.android.datatransport.TransportFactory;

import clock.SessionClock;
import component.ComponentProvider;
import config.ConfigSource;
import events.EventRecord;

/**
 * Holds the shared dependencies that the provider classes hand out.
 */
public final class DependencyHolder {
    public final ConfigSource config;
    public final SessionClock clock;
    public final ComponentProvider<EventRecord> eventSink;
    public final ComponentProvider<TransportFactory> transportFactories;

    public DependencyHolder(ConfigSource configSource,
                            SessionClock sessionClock,
                            ComponentProvider<EventRecord> eventSink,
                            ComponentProvider<TransportFactory> transportFactoryProvider) {
        this.config = configSource;
        this.clock = sessionClock;
        this.eventSink = eventSink;
        this.transportFactories = transportFactoryProvider;
    }
}
