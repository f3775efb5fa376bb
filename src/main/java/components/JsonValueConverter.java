package components;

/**
 * Builds a value from a JsonSource.
 */
public interface JsonValueConverter {
    Object fromSource(JsonSource source);
}
