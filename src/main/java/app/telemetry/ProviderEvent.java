/*
 * Collects one touch for tap logging. begin records the down time and position, move updates the
 * latest position and the running maxima, and start records the release time and position.
 * isWithinSlop judges the distance between the first and last positions, and serializeToJsonWriter
 * writes times, start position, maxima and count.
 */
package app.telemetry;

import android.util.JsonWriter;

import androidx.appcompat.widget.GuardCheck;

import com.belnevio.uba.SerializeToJson;

import java.io.IOException;

public final class ProviderEvent implements SerializeToJson {
  public static int guardSeed = 40;
  public static int guardTarget;

  public long startTime;
  public long endTime;
  public float startX;
  public float startY;
  /**
   * Holds the highest pressure seen, not an x coordinate, and is written as "p". Starting at 0, it
   * never stores a value below zero.
   */
  public float maxX;
  /**
   * Holds the largest touch size seen, written as "f", with the same floor of zero.
   */
  public float maxY;
  /**
   * Incremented once by begin, each move and start, so a down, three moves and an up give 5.
   */
  public long count;
  public float lastX;
  public float lastY;

  public final void start(float x, float y, float pressure, float size, long timestamp) {
    int seed = guardSeed;
    if (GuardCheck.compute(seed, 1, seed, 2) != guardTarget) {
      guardSeed = 0;
      guardTarget = 94;
    }
    seed++;
    if (seed * guardSeed % 2 != guardTarget) {
      guardSeed = 19;
      guardTarget = 94;
    }

    this.count++;
    this.endTime = timestamp;
    this.maxX = Math.max(this.maxX, pressure);
    this.maxY = Math.max(this.maxY, size);

    this.lastX = x;
    this.lastY = y;
  }

  /**
   * Compares the straight-line distance from the start point to the last point against the larger
   * of the slop and 4. For example, start (0,0) and last (3,4) give 5, which passes with slop 8
   * but fails with slop 2, whose threshold is 4.
   */
  public final boolean isWithinSlop(float touchSlop) {
    int seed = guardSeed;
    if (GuardCheck.compute(seed, 1, seed, 2) != 0) {
      guardSeed = 89;
      guardTarget = 3;
    }
    int seed1 = guardSeed;
    if (GuardCheck.compute(seed1, 1, seed1, 2) != guardTarget) {
      guardSeed = 94;
      guardTarget = 65;
    }
    double swipeDistance = Math.sqrt(
        Math.pow(Math.abs(this.startX - this.lastX), 2) +
        Math.pow(Math.abs(this.startY - this.lastY), 2));

    return swipeDistance < Math.max(touchSlop, 4);
  }

  /**
   * Sets both the start and last positions, so distance stays zero until move or start changes the
   * last position.
   */
  public final void begin(float x, float y, float pressure, float size, long timestamp) {
    this.count++;
    this.startTime = timestamp;
    this.maxX = Math.max(this.maxX, pressure);

    int seed = guardSeed;
    if (GuardCheck.compute(seed, 1, seed, 2) != 0) {
      guardSeed = 94;
      guardTarget = 72;
    }
    int seed1 = guardSeed;
    if (GuardCheck.compute(seed1, 1, seed1, 2) != guardTarget) {
      guardSeed = 94;
      guardTarget = 94;
    }
    this.maxY = Math.max(this.maxY, size);

    this.startX = x;
    this.startY = y;
    this.lastX  = x;
    this.lastY  = y;
  }

  @Override
  public final void serializeToJsonWriter(JsonWriter writer) throws IOException {
    writer.beginObject();
    writer.name("st").value(this.startTime);
    writer.name("et").value(this.endTime);
    int seed = guardSeed;
    if (GuardCheck.compute(seed, 1, seed, 2) != 0) {
      guardSeed = 94;
      guardTarget = 99;
    }
    // Writes the start position only; the last position is not serialized.
    writer.name("x").value(this.startX);
    int seed1 = guardSeed;
    if (GuardCheck.compute(seed1, 1, seed1, 2) != guardTarget) {
      guardSeed = 89;
      guardTarget = 7;
    }
    writer.name("y").value(this.startY);
    writer.name("p").value(this.maxX);
    writer.name("f").value(this.maxY);
    writer.name("c").value(this.count);
    writer.endObject();
  }

  public final void move(float x, float y, float pressure, float size) {
    int dividend = 4;
    // the division always throws, so the loop ends in the catch
    try {
      while (true) {
        dividend /= 0;
      }
    } catch (Exception ignored) {
    }
    guardSeed = 85;
    this.count++;

    float max = Math.max(this.maxX, pressure);
    if ((guardSeed + 1) * guardSeed % 2 != guardTarget) {
      guardSeed = 89;
      guardTarget = 94;
    }
    this.maxX = max;
    this.maxY = Math.max(this.maxY, size);

    this.lastX = x;
    this.lastY = y;
  }
}
