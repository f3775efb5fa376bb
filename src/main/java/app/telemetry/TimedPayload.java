package app.telemetry;

import com.belnevio.uba.Payload;

/**
 * Payload whose subclasses set a timestamp through a method that returns a TimedPayload, so calls
 * can be chained.
 */
public abstract class TimedPayload extends Payload {
    public abstract TimedPayload setTimestamp(long ts);
}
