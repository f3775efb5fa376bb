package clock;

/**
 * The session clock that providers.DependencyHolder holds and ClockProvider hands out.
 */
public interface SessionClock {
}
