package providers;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import component.ComponentProvider;
import events.EventRecord;

public final class EventSinkProvider implements Provider {
    public final DependencyHolder holder;

    public EventSinkProvider(DependencyHolder holder) {
        this.holder = holder;
    }

    /**
     * Hands out the event record provider stored in the holder.
     */
    @Override
    public final Object get() {
        ComponentProvider<EventRecord> eventSink = this.holder.eventSink;
        Preconditions.checkNotNullFromProvides(eventSink);
        return eventSink;
    }
}
