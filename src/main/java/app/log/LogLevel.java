package app.log;

/**
 * A lower priority is more severe; a line is emitted when its priority does not exceed the
 * configured level's.
 */
public enum LogLevel {
    WARN(2),
    INFO(3),
    DEBUG(4),
    TRACE(5);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
