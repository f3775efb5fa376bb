package components;

/**
 * What a JsonValueConverter builds its value from.
 */
public interface JsonSource {
}
