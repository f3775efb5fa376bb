package app.auth;

import app.steps.StepLogger;

/**
 * Step logger that remembers its creation time and the time the flow may take.
 */
public final class TimedLogger implements StepLogger, LogSink {

    static {
        new TimedLogger(0L);
    }

    /**
     * Zero or negative disables the deadline check in AuthFlow.executeStep.
     */
    public final long timeoutMillis;
    /**
     * The deadline is measured from construction, so each flow run creates a fresh logger.
     */
    public final long startTime = System.currentTimeMillis();
    public final LogSink parentLogger = null;


    public TimedLogger(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }


    @Override
    public void log(String message) {
        if (parentLogger != null) {
            parentLogger.log(message);
        }
    }
}
