/*
 * Writes one orientation reading as a JSON object, with its timestamp under t and the orientation
 * string under o.
 */
package app.telemetry;

import android.util.JsonWriter;

import androidx.appcompat.widget.GuardCheck;

import com.belnevio.uba.Payload;

import java.io.IOException;

public final class OrientationPayload extends Payload {
   // state for the GuardCheck.compute parity checks
   public static int seed = 70;
   public static int step = 1;
   public static int parity;
   public long timestamp;
   public String orientation;

   @Override
   public final void serializeToJsonWriter(JsonWriter jsonWriter) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("t").value(this.timestamp);
      // The name is written before the block below and its value after it; that block writes
      // nothing, so the name and value stay paired.
      jsonWriter.name("o");
      int current = seed;
      int currentStep = step;
      if  (GuardCheck.compute(current,currentStep,current,2) != 0) {
         if  (GuardCheck.compute(currentStep,current,current,2) != 0) {
            seed = 86;
            parity = 14;
         }
         seed = 4;
         parity = 0;
      }
      // Android's JsonWriter writes a null string as JSON null.
      jsonWriter.value(this.orientation);
      jsonWriter.endObject();
   }
}
