package app.telemetry;

import android.util.JsonWriter;

import com.belnevio.uba.SerializeToJson;

import java.io.IOException;

/**
 * <pre>
 *     Collects the statistics of a single gesture.
 *     The .start method initialises the x, y, position and pressure values along with the timestamp,
 *     .addPoint updates them for every intermediate point and .end finishes the gesture.
 * </pre>
 */
public final class GestureData implements SerializeToJson {
    // state for the GuardCheck.compute parity checks of ExpandedTouchDelegate
    public static int guardSeed;
    public static int guardTarget;

    /**
     * Set by start and end from the caller's timestamps; serialized as "st" and "et" with no unit
     * conversion.
     */
    public long startTime;
    public long endTime;

    public float startX;
    public float startY;

    public float endX;
    public float endY;

    /**
     * Holds minX, minY, maxX, maxY in that order, but is filled only in end, so it stays all zero
     * until end runs.
     */
    public float[] bounds = new float[4];

    public float minPos;
    public float maxPos;
    public float avgPos;
    /**
     * Running sum of positions, divided by pointCount only in end to give avgPos.
     */
    public float sumH;

    public float minF;
    public float maxF;
    public float avgF;
    public float sumF;

    /**
     * Segment statistics measure the Euclidean distance between consecutive points, so a gesture
     * of n points has n - 1 segments.
     */
    public float minSegment;
    public float maxSegment;
    public float avgSegment;

    /**
     * Counts start, each addPoint and end, so a gesture with no moves ends with a count of 2.
     */
    public long pointCount;

    public float lastX;
    public float lastY;

    public float minX;
    public float minY;

    public float maxX;
    public float maxY;

    public float straightLength;
    public float totalLength;

    /**
     * This method initialise the coordinates of the touch down as the gesture starts.
     * It also keeps track of the position and forces.
     * The following attributes are initialised to initial x and y coordinates.
     *  1. minX
     *  2. minY
     *  3. maxX
     *  4. maxY
     *  5. lastX
     *  6. lastY
     * @param x x coordinate of the first point
     * @param y y coordinate of the first point
     * @param position position value of the first point
     * @param pressure pressure value of the first point
     * @param timestamp start time of the gesture
     */
    public final void start(float x, float y, float position, float pressure, long timestamp) {

        // start adds to pointCount, sumH and sumF instead of resetting them, so reusing an
        // instance carries the previous gesture's totals into the averages.
        pointCount++ ;

        startTime = timestamp;
        /* Keeps track of the minimum position from touch start to touch end.
           "minPos" is initialised to value of the position at touch start.*/
        minPos = position;

        /* Keeps track of maximum position  */
        maxPos = position;

        /* Start average position. */
        avgPos = position;

        // Helps in keeping track of sum of the individual positions.
        sumH += position;

        /* Keeps track of the minimum pressure from touch start to touch end.
           "minF" is initialised to value of the pressure at touch start.*/
        minF = pressure;

        /* Keeps track of maximum pressure  */
        maxF = pressure;

        /* Start average pressure. */
        avgF = pressure;

        // Helps in keeping track of sum of the individual pressures.
        sumF += pressure;

        /* Start x and y values to record the initial coordinates on touch down.*/
        startX = x;
        startY = y;

        /* Segment extremes start at values that the first segment replaces. */
        minSegment = Float.MAX_VALUE;
        // A segment length is never negative, so the first real segment always replaces -1; if end
        // is the only call after start, it still supplies one segment.
        maxSegment = -1f;

        /*Values of XY coordinates of where the gesture begins*/
        minX = x;
        minY = y;

        maxX = x;
        maxY = y;

        lastX = x;
        lastY = y;
    }

    /**
     * This method keeps track of the coordinates for a touch move events.
     * It also keeps track of the position and forces.
     * The following attributes are updated for intermediate x and y coordinates.
     *  1. minX and maxX
     *  2. minY and maxY
     * @param x x coordinate of the point
     * @param y y coordinate of the point
     * @param position position value of the point
     * @param pressure pressure value of the point
     *
     */
    public final void addPoint(float x, float y, float position, float pressure) {

        // addPoint assumes start has already run, because min/max and segment lengths compare
        // against values that start sets.
        pointCount++ ;

        /* Keeps track of the minimum position from touch start to touch end */
        minPos = Math.min(minPos, position);

        /* Keeps track of maximum position  */
        maxPos = Math.max(maxPos, position);

        // Helps in keeping track of sum of the individual position.
        sumH += position;

        /*
           keeps track of the minimum force/pressure from touch start to touch end.
           "minF" is initialised to value of the pressure at touch start.*/
        minF = Math.min(minF, pressure);

        /* Keeps track of maximum force  */
        maxF = Math.max(maxF, pressure);

        // Helps in keeping track of sum of the individual pressures.
        sumF += pressure;

        /*
         * Helps in keeping track of sum of the individual segments of a gesture.
         * These are continuous small contributions to the gesture
         * segment.
         */
        totalLength += Math.sqrt(Math.pow(Math.abs((x - lastX)), 2.0) + Math.pow(Math.abs((y - lastY)), 2.0));

        // Minimum segment.
        minSegment = (float) Math.min(minSegment, Math.sqrt(Math.pow(Math.abs((x - lastX)), 2.0) + Math.pow(Math.abs((y - lastY)), 2.0)));

        // Maximum segment.
        maxSegment = (float) Math.max(maxSegment, Math.sqrt(Math.pow(Math.abs((x - lastX)), 2.0) + Math.pow(Math.abs((y - lastY)), 2.0)));

        /* Expanding bounds to fit the gesture segments.
         * It helps to capture the extreme points of a gesture.
         */
        minX = Math.min(minX, x);
        // Bounds are kept incrementally so end can copy them into bounds without scanning the
        // points again.
        minY = Math.min(minY, y);

        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);

        // Remembers, for the next store, where we last were, so we can
        // calculate lengths
        lastX = x;
        // Must be updated after the segment lengths are computed, since those measure from the
        // previous point.
        lastY = y;
    }

    /**
     * This method keeps track of the coordinates for a touch up events.
     * It also keeps track of the position and forces.
     * The following attributes are updated for final x and y coordinates.
     *  1. minX and maxX
     *  2. minY and maxY
     * @param x x coordinate of the last point
     * @param y y coordinate of the last point
     * @param position position value of the last point
     * @param pressure pressure value of the last point
     * @param timestamp end time of the gesture
     */
    public final void end(float x, float y, float position, float pressure, long timestamp) {
        // end must be called once, last; it is the only place the averages, straightLength and
        // bounds are computed.
        pointCount++ ;

        endTime = timestamp;

        /* Keeps track of the minimum position from touch start to touch end */
        minPos = Math.min(minPos, position);

        /* Keeps track of maximum position  */
        maxPos = Math.max(maxPos, position);

//      Helps in calculating average of all position
        avgPos = (sumH += position) / (pointCount);

        /* Keeps track of the minimum pressure from touch start to touch end */
        minF = Math.min(minF, pressure);

        /* Keeps track of maximum pressure  */
        maxF = Math.max(maxF, pressure);

        // Helps in calculating average of all pressures
        avgF = (sumF += pressure) / (pointCount);

        // The last segment runs from the previous point to the touch-up point and is included in
        // totalLength.
        totalLength += Math.sqrt(Math.pow(Math.abs((x - lastX)), 2.0) + Math.pow(Math.abs((y - lastY)), 2.0));

        // Minimum segment.
        minSegment = (float) Math.min(minSegment, Math.sqrt(Math.pow(Math.abs((x - lastX)), 2.0) + Math.pow(Math.abs((y - lastY)), 2.0)));

        // Maximum segment.
        maxSegment = (float) Math.max(maxSegment, Math.sqrt(Math.pow(Math.abs((x - lastX)), 2.0) + Math.pow(Math.abs((y - lastY)), 2.0)));

        // Helps in calculating average of all segments.
        avgSegment = totalLength / (pointCount - 1);

        /* Final x and y values */
        endX = x;
        // straightLength below depends on endX and endY being set first.
        endY = y;

        /* Finds the straight line distance between initial and final coordinates of the gesture */
        straightLength = (float) Math.sqrt(Math.pow(Math.abs(startX - endX), 2.0) + Math.pow(Math.abs(startY - endY), 2.0));
        /* Expanding bounds to fit the gesture segments.
         * It helps to capture the extreme points of a gesture.
         */
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);

        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);

        // Copied only here, so the serialized "bb" array reflects the gesture only after end.
        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = maxX;
        bounds[3] = maxY;
    }

    @Override
    public final void serializeToJsonWriter(JsonWriter writer) throws IOException {
        writer.beginObject();

        writer.name("st").value(startTime);
        writer.name("et").value(endTime);

        /* Values of XY coordinates of where the gesture begins. */
        writer.name("sx").value(startX);
        writer.name("sy").value(startY);

        // Values of XY coordinates of where the gesture ends
        writer.name("ex").value(endX);
        writer.name("ey").value(endY);

        writer.name("bb");
        writer.beginArray();
        writer.value(bounds[0]);
        writer.value(bounds[1]);
        writer.value(bounds[2]);
        writer.value(bounds[3]);
        writer.endArray();

        writer.name("mnp").value(minPos);
        writer.name("mxp").value(maxPos);
        writer.name("ap").value(avgPos);
        writer.name("mnf").value(minF);
        writer.name("mxf").value(maxF);
        writer.name("af").value(avgF);

        writer.name("mn").value(minSegment);
        writer.name("mx").value(maxSegment);
        writer.name("a").value(avgSegment);
        writer.name("fd").value(totalLength);
        writer.name("sd").value(straightLength);
        writer.name("c").value(pointCount);

        writer.endObject();
    }

}
