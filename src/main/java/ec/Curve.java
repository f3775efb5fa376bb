package ec;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;

import java.math.BigInteger;

/**
 * An elliptic curve (BouncyCastle's ECCurve) as its point tables use it.
 */
public final class Curve {

    public final ECCurve curve;

    public Curve(ECCurve curve) {
        this.curve = curve;
    }

    public ECFieldElement fromBigInteger(BigInteger value) {
        return curve.fromBigInteger(value);
    }

    /**
     * The point with these affine coordinates, not checked to lie on the curve.
     */
    public Point2 createPoint(ECFieldElement x, ECFieldElement y) {
        return new Point2(curve.createPoint(x.toBigInteger(), y.toBigInteger()));
    }
}
