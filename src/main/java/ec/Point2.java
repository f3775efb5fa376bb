package ec;

import org.bouncycastle.math.ec.ECPoint;

/**
 * A point of a Curve.
 */
public final class Point2 {

    public final ECPoint point;

    public Point2(ECPoint point) {
        this.point = point;
    }
}
