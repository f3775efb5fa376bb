package app.telemetry;

/**
 * <pre>
 *      Codec class is an abstract class having 2 abstract methods, encode and decode.
 *      The implementation classes of this class have to implement both the methods.
 * </pre>
 */
public abstract class Codec {

    public static final ModularIntCodec primaryCodec;
    public static final ModularIntCodec secondaryCodec;
    public static final PassThroughCodec passThroughCodec;

    static {
        primaryCodec = new ModularIntCodec(1);
        secondaryCodec = new ModularIntCodec(0);
        passThroughCodec = new PassThroughCodec();
    }

    /**
     * Bit checks are ordered by precedence: any bit from 11 to 15 selects pass-through even when
     * bits 7 to 10 are also set. For example, 0x880 has bits 7 and 11 set and gives
     * passThroughCodec.
     */
    public static Codec forFlags(int flags) {
        if (flags == 0) {
            return secondaryCodec;
        }
        // Any of bits 11 to 15 set
        if (((0b11111 << 11) & flags) != 0) {
            return passThroughCodec;
        }
        // Any of bits 7 to 10 set
        if ((flags & (0b1111 << 7)) != 0) {
            return secondaryCodec;
        }
        // Reached when flags is non-zero but only bits outside 7 to 15 are set, such as 0x1 or
        // 0x10000.
        return primaryCodec;
    }

    public abstract int encode(int value);

    public abstract int decode(int value);

}
