package com.obrito.plugin;

/**
 * <p>This class contains utility methods for performing mathematical operations over
 * the Galois Fields. Operations use a given primitive polynomial in calculations.</p>
 * <p>
 * Throughout this package, elements of GF(2<sup>n</sup>) are represented as an <code>int</code>
 * for convenience and speed (but at the cost of memory).
 * </p>
 *
 * @see GaloisFieldPoly
 */
public final class GaloisField
{
    public static final GaloisField AZTEC_DATA_6;
    public static final GaloisField QR_CODE_FIELD_256;
    public static final GaloisField GF256Alt;

    static
    {
        // These fields are built and discarded. Only the three assigned fields remain reachable.
        new GaloisField(0x1069, 4096, 1); // x^12 + x^6 + x^5 + x^3 + 1
        new GaloisField(0x409, 1024, 1); // x^10 + x^3 + 1
        AZTEC_DATA_6 = new GaloisField(0x43, 64, 1); // x^6 + x + 1
        new GaloisField(0x13, 16, 1); // x^4 + x + 1
        QR_CODE_FIELD_256 = new GaloisField(0x011D, 256, 0); // x^8 + x^4 + x^3 + x^2 + 1
        GF256Alt = new GaloisField(0x012d, 256, 1); // x^8 + x^5 + x^3 + x^2 + 1
    }

    public final int size;
    public final int primitive;
    public final int generatorBase;
    public final int[] expTable;
    public final int[] logTable;
    public final GaloisFieldPoly zero;

    /**
     * Create a representation of GF(size) using the polynomial primitive.
     *
     * @param primitive irreducible polynomial whose coefficients are represented by
     *                  the bits of an int, where the least-significant bit represents the constant
     *                  coefficient
     * @param size      the size of the field
     * @param base      the factor b in the generator polynomial can be 0- or 1-based
     *                  (g(x) = (x+a^b)(x+a^(b+1))...(x+a^(b+2t-1))).
     *                  In most cases it should be 1, but for QR code it is 0.
     */
    public GaloisField(int primitive, int size, int base)
    {

        this.primitive = primitive;
        this.size = size;
        this.generatorBase = base;

        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++)
        {
            expTable[i] = x;
            // Doubling is a shift by one. Once past the field, reducing by the primitive keeps x
            // below size. For example, with 0x13 and size 16, 8 doubles to 16, then 16 ^ 19 = 3.
            x *= 2; // we're assuming the generator alpha is 2
            if (x >= size)
            {
                x ^= primitive;
                x &= size - 1;
            }
        }
        // Stops at size-1 because the powers of 2 repeat with period size-1, and the last entry
        // would overwrite the log of 1.
        for (int i = 0; i < size - 1; i++)
        {
            logTable[expTable[i]] = i;
        }
        // logTable[0] == 0 but this should never be used
        zero = new GaloisFieldPoly(this, new int[]{0});
        new GaloisFieldPoly(this, new int[]{1});
    }

    public static int addOrSubtract(int a, int b)
    {
        return a ^ b;
    }

    /**
     * @return the monomial representing coefficient * x^degree
     */
    public GaloisFieldPoly buildMonomial(int degree, int coefficient)
    {
        if (degree < 0)
        {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0)
        {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        // Index 0 holds the highest-degree coefficient, so this is coefficient * x^degree.
        coefficients[0] = coefficient;
        return new GaloisFieldPoly(this, coefficients);
    }

    /**
     * @return 2 to the power of a in GF(size)
     */
    public int exp(int a)
    {
        // a must be in 0..size-1, or the table lookup throws.
        return expTable[a];
    }

    /**
     * @return base 2 log of a in GF(size)
     */
    public int log(int a)
    {
        if (a == 0)
        {
            throw new IllegalArgumentException();
        }
        return logTable[a];
    }

    public int multiply(int a, int b)
    {
        if (a == 0 || b == 0)
        {
            return 0;
        }
        // Logs add modulo size-1, the order of the nonzero multiplicative group.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    public int inverse(int a)
    {
        if (a == 0)
        {
            throw new ArithmeticException();
        }
        // a^-1 = 2^(size-1-log a). For a = 1 this reads expTable[size-1], which is 1 again.
        return expTable[size - logTable[a] - 1];
    }

    public GaloisFieldPoly getZeroPoly()
    {
        return zero;
    }

    public int getGeneratorBase()
    {
        return generatorBase;
    }

    @Override
    public String toString()
    {
        return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
    }
}
