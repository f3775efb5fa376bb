/*
 * Serializes a single timestamp as a JSON object with key t. The static guard fields adjusted
 * between opening and closing the object do not affect what is written.
 */
package app.telemetry;

import android.util.JsonWriter;

import androidx.appcompat.widget.GuardCheck;

import com.belnevio.uba.Payload;

import java.io.IOException;

public final class TimestampPayload extends Payload {
    public long timestamp;

    public static int guardValue = 41;
    public static int guardParity;

    @Override
    public final void serializeToJsonWriter(final JsonWriter writer) throws IOException {
        writer.beginObject()
                .name("t").value(timestamp);
        {
            int value = guardValue;
            if (GuardCheck.compute(value, 1, value, 2) != guardParity) {
                guardValue = 48;
                guardParity = 75;
            }
        }
        writer.endObject();
    }
}
