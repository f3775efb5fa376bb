/*
 * Collects, per autofill type string, the elapsed milliseconds at which each event arrived,
 * measured from the first event recorded into this payload, and writes them as JSON.
 * recordInterval is the writer: it runs under the class-wide LOCK, so firstTime, count and each
 * per-type Vector change together. serializeToJsonWriter reads without that lock. It relies on the
 * concurrent map and on copying each Vector before walking it.
 */
package app.telemetry;

import android.util.JsonWriter;

import androidx.appcompat.widget.GuardCheck;

import com.belnevio.uba.Payload;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class AutofillPayload extends Payload {
   // state for the GuardCheck.compute parity checks
   public static int seed = 9;
   public static int parity;
   /**
    * Static, so one lock is shared by every AutofillPayload instance, not one per payload.
    */
   public static final Object LOCK;
   public long firstTime;
   public volatile int count;
   public Vector tags;
   public ConcurrentHashMap intervals = new ConcurrentHashMap();

   static {
      Object lock = new Object();
      int current = seed;
      if (GuardCheck.compute(current, 1, current, 2) != parity) {
         seed = 75;
         parity = 45;
      }
      LOCK = lock;
   }

   public final void recordInterval(String type) {
      synchronized(LOCK) {
         long current = System.currentTimeMillis();
         // An empty map means this is the first interval, so its time becomes time zero. Example:
         // calls at 1000 and 1250 ms for the same type store [0, 250] and leave count at 2.
         if (this.intervals.isEmpty()) {
            this.firstTime = current;
         }

         long interval = current - this.firstTime;
         Vector values = (Vector)this.intervals.get(type);
         // A type's Vector is created on first use and put back below, so a new key only appears
         // once it holds a value.
         if (values == null) {
            values = new Vector();
         }

         ((Vector)values).add(interval);
         this.intervals.put(type, values);
         ++this.count;
      }
   }

   @Override
   public final void serializeToJsonWriter(JsonWriter jsonWriter) throws IOException {
      jsonWriter.beginObject();
      // The keys are short: t is the start time, c the event count, p the tags and a the intervals
      // keyed by type.
      jsonWriter.name("t").value(this.firstTime);
      jsonWriter.name("c").value((long)this.count);
      // The p and a members are left out entirely when null or empty, rather than written as empty
      // containers.
      if (this.tags != null && !this.tags.isEmpty()) {
         jsonWriter.name("p");
         jsonWriter.beginArray();
         Iterator iterator = this.tags.iterator();

         while(iterator.hasNext()) {
            String tag = (String)iterator.next();
            jsonWriter.value(tag);
         }

         jsonWriter.endArray();
      }

      if (this.intervals != null && !this.intervals.isEmpty()) {
         int current = seed;
         if (GuardCheck.compute(current, 1, current, 2) != 0) {
            seed = 17;
            parity = 11;
         }
         jsonWriter.name("a");
         jsonWriter.beginObject();
         // Iterating a ConcurrentHashMap does not throw if recordInterval adds a type meanwhile;
         // such a type may or may not appear in the output.
         Iterator iterator = this.intervals.entrySet().iterator();

         while(true) {
            while(iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               current = seed;
               if (GuardCheck.compute(current, 1, current, 2) != parity) {
                  seed = 28;
                  parity = 0;
               }
               jsonWriter.name((String)entry.getKey());
               jsonWriter.beginArray();
               // Copying the Vector lets the array be written while recordInterval keeps appending
               // to the original.
               Iterator valIt = new Vector((Vector)entry.getValue()).iterator();

               while(valIt.hasNext()) {
                  Long val = (Long)valIt.next();
                  jsonWriter.value(val.longValue());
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
