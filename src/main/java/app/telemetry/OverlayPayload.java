/*
 * Serializes an overlay report as one JSON object with keys t, c and overlay_detected. When
 * providerEvents is non-empty, the object also holds a tp object that maps each provider key to an
 * array of its ProviderEvent objects. The map is walked while holding the class-wide static lock.
 * The guard fields touched in the static block and during writing do not change the output.
 */
package app.telemetry;

import android.util.JsonWriter;

import androidx.appcompat.widget.GuardCheck;

import com.belnevio.uba.Payload;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class OverlayPayload extends Payload {
    public HashMap providerEvents = new HashMap<>();
    /**
     * Static, so one monitor covers the provider maps of every instance.
     */
    public static final Object lock = new Object();
    public boolean overlayDetected = false;

    /**
     * volatile, so the value written as c is the latest one stored by any thread.
     */
    public volatile int count;
    public long timestamp;
    public static int guardValue = 40;
    public static int guardParity;
    
    static {
        int parity = guardParity;
        if (parity != 0) {
            int value = guardValue;
            if (GuardCheck.compute(value, 1, value, 2) != parity) {
                guardValue = 85;
                guardParity = 85;
            }
            guardParity = 85;
        }
    }
    
    @Override
    public final void serializeToJsonWriter(final JsonWriter writer) throws IOException {
        writer.beginObject()
        .name("t").value(timestamp)
        .name("c").value(count);
        {
            int value = guardValue;
            if (GuardCheck.compute(value, 1, value, 2) != 0) {
                guardValue = 85;
                guardParity = 85;
            }
        }
        writer.name("overlay_detected").value(overlayDetected);
        
        // Null and empty both skip tp, so a report without provider events has no tp key at all.
        if(providerEvents != null && !providerEvents.isEmpty()){
            writer.name("tp").beginObject();
           {
                int value = guardValue;
                if (GuardCheck.compute(value, 1, value, 2) != guardParity) {
                    guardValue = 85;
                    guardParity = 85;
                }
            }
        
            // Keys must be Strings and values Vectors of ProviderEvent, or the casts throw
            // ClassCastException partway through writing.
            // Writers add under lock, so the map is read under it too.
            synchronized (lock) {
                for (Map.Entry entry : (Set<Map.Entry>) providerEvents.entrySet()) {
                    writer.name((String) entry.getKey()).beginArray();
                    for (ProviderEvent event : (Vector<ProviderEvent>) entry.getValue()) {
                        event.serializeToJsonWriter(writer);
                    }
                    writer.endArray();
                }
            }        
            writer.endObject();
        }
        // Closes the outer object opened at the top, after tp if tp was written.
        writer.endObject();        
    }
    
}
