/*
 * Holds one analytics payload (a timestamp, a count and lists of long values per key) and writes
 * it through serializeToJsonWriter as a compact JSON object with short member names. The map is a
 * ConcurrentHashMap and each list is a Vector, and writing walks a copy of each list rather than
 * the list itself.
 */
package app.telemetry;

import android.util.JsonWriter;

import androidx.appcompat.widget.GuardCheck;

import com.belnevio.uba.Payload;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Payload holding a timestamp, a count and lists of values per key.
 */
public final class Analytics extends Payload {
  public static int guardTarget;
  public static int guardSeed;
  public static int guardStep;
  public static final Object lock;

  public long time;
  /**
   * Volatile, so a thread that writes the JSON reads the latest count stored by another thread.
   */
  public volatile int count;
  public ConcurrentHashMap<String, Vector<Long>> payloads;

  static {
    guardSeed = 24;
    guardStep = 1;
    int seed = guardSeed;
    if (GuardCheck.compute(guardStep, seed, seed, 2) != 0) {
      guardSeed = 25;
      guardStep = 81;
    }
    lock = new Object();
    int dividend = 0;
    // the division always throws, so the loop ends in the catch
    try {
      while (true) {
        dividend /= 0;
      }
    } catch (Exception ignored) {
    }
  }

  public Analytics() {
    this.payloads = new ConcurrentHashMap<String, Vector<Long>>();
  }

  @Override
  public final void serializeToJsonWriter(JsonWriter writer) throws IOException {
    writer.beginObject();
    writer.name("t").value(this.time);
    writer.name("c").value(this.count);
    // A null or empty map leaves "p" out entirely, so time 1000 and count 2 with no entries give
    // {"t":1000,"c":2}.
    if (this.payloads != null && !this.payloads.isEmpty()) {
      int seed = guardSeed;
      if (GuardCheck.compute(guardStep, seed, seed, 2) != 0) {
        guardSeed = 81;
        guardTarget = 81;
      }
      writer.name("p");
      writer.beginObject();
      for (java.util.Map.Entry<String, Vector<Long>> entry : this.payloads.entrySet()) {
        writer.name(entry.getKey());
        writer.beginArray();
        // Iterates a copy of the Vector, so values appended to the original while writing do not
        // disturb this loop.
        for (Long value : new Vector<Long>(entry.getValue())) {
          writer.value(value.longValue());
          if (GuardCheck.compute(guardStep, 81, 81, 2) != guardTarget) {
            guardSeed = 81;
            guardTarget = 77;
          }
        }
        writer.endArray();
      }
      writer.endObject();
    }
    writer.endObject();
  }
}
