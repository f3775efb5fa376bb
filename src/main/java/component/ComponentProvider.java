package component;

/**
 * A deferred component: providers.DependencyHolder holds two and hands them out as they are.
 */
public interface ComponentProvider<T> {
}
