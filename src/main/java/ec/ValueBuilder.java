package ec;

/**
 * A value that is built up by adding others to a copy of it.
 */
public interface ValueBuilder {

    ValueBuilder toBuilder();

    ValueBuilder add(ValueBuilder other);
}
