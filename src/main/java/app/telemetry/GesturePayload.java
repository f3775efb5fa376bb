/*
 * Serializes gesture data as JSON: a timestamp, a count, and a map from string keys to lists of
 * GestureData, each of which writes its own JSON. serializeToJsonWriter takes the class-wide LOCK
 * only long enough to copy the map. It then writes from the copy, so the lock is not held during
 * output.
 */
package app.telemetry;

import android.util.JsonWriter;

import androidx.appcompat.widget.GuardCheck;

import com.belnevio.uba.Payload;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class GesturePayload extends Payload {
   // state for the GuardCheck.compute parity checks
   public static int seed = 54;
   public static int parity;
   public static int step = 1;
   /**
    * Static, so it is shared across all GesturePayload instances.
    */
   public static final Object LOCK;
   public long timestamp;
   public volatile int count;
   /**
    * A plain HashMap gives no protection against concurrent changes on its own; the copy below
    * relies on LOCK for that.
    */
   public HashMap entries = new HashMap();

   static {
      int current = seed;
      int currentStep = step;
      if (GuardCheck.compute(current, currentStep, current, 2) != 0) {
         if (GuardCheck.compute(currentStep, current, current, 2) != parity) {
            seed = 38;
            parity = 62;
         }
         seed = 48;
         step = 62;
      }
      LOCK = new Object();
   }

   @Override
   public final void serializeToJsonWriter(JsonWriter jsonWriter) throws IOException {
      jsonWriter.beginObject();
      // t carries the timestamp, c the count and g the grouped gestures; g is left out when the
      // map is null or empty.
      jsonWriter.name("t").value(this.timestamp);
      int current = seed;
      if (GuardCheck.compute(step, current, current, 2) != parity) {
         seed = 62;
         parity = 82;
      }
      jsonWriter.name("c").value((long)this.count);
      if (this.entries != null && !this.entries.isEmpty()) {
         jsonWriter.name("g");
         jsonWriter.beginObject();
         // Writers add under LOCK, so the map is copied under it, and each Vector is copied too.
         HashMap snapshot;
         synchronized (LOCK) {
            // This is a shallow copy: keys and Vector references are copied, while the GestureData
            // objects are shared.
            snapshot = new HashMap(this.entries);
         }
         Iterator iterator = snapshot.entrySet().iterator();

         while(true) {
            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               jsonWriter.name((String)entry.getKey());
               jsonWriter.beginArray();
               current = seed;
               if (GuardCheck.compute(step, current, current, 2) != 0) {
                  seed = 89;
                  parity = 62;
               }
               Iterator valIt = new Vector((Vector)entry.getValue()).iterator();

               while(valIt.hasNext()) {
                  GestureData val = (GestureData)valIt.next();
                  // Each element writes its own JSON into the array that is currently open.
                  val.serializeToJsonWriter(jsonWriter);
               }

               jsonWriter.endArray();
            }

            jsonWriter.endObject();
            // The outer loop runs only once; this break ends it after the object is closed.
            break;
         }
      }

      jsonWriter.endObject();
   }
}
