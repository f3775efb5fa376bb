package android.support.v4.media;

/**
 * Lookup table of curve points: the point at an index, and the number of points.
 */
public abstract class c_2 {

    public abstract ec.Point2 C0(int index);

    public abstract int g0();
}
