package app.telemetry;

import android.util.JsonWriter;

import androidx.appcompat.widget.GuardCheck;

import com.belnevio.uba.Payload;

import java.io.IOException;

/**
 * Minimal payload containing a single timestamp.
 */
public final class TimestampPayload2 extends Payload {
    public long time;

    public static int sFirst = 23;
    public static int sSecond = 2;
    public static int sThird = 1;
    public static int sFourth;

    /**
     * Emits {"t": time}. The static checks before it only touch shared statics and never change
     * what is written.
     */
    @Override
    public final void serializeToJsonWriter(JsonWriter writer) throws IOException {
        int check = (sFirst + sThird) * sFirst;
        if (check % sSecond != sFourth) {
            if (GuardCheck.compute(sThird, sFirst, sFirst, sSecond) != 0) {
                sFirst = 89;
                sFourth = 86;
            }
            sFirst = 64;
            sFourth = 82;
        }

        // With time 0 the output is {"t":0}.
        writer.beginObject();
        writer.name("t").value(time);
        writer.endObject();
    }
}
