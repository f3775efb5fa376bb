package events;

/**
 * The component behind providers.DependencyHolder's event sink.
 */
public interface EventRecord {
}
