/*
 * Converts ints under one of two modes chosen at construction. Mode 0 shifts by 127 and passes
 * zero through. Any other mode shifts by 1, and decode wraps its result into a fixed range. The
 * static guard fields that both methods update never change what they return.
 */
package app.telemetry;

import androidx.appcompat.widget.GuardCheck;

public final class ModularIntCodec extends Codec {
    public static int guardParity = 1;
    public static int guardValue = 97;
    public static int altGuardParity;
    public static int altGuardValue = 92;
    /**
     * 0 selects the 127-offset scheme, and every other value selects the 1-offset scheme.
     */
    public final int mode;

    public ModularIntCodec(final int mode) {
        this.mode = mode;
    }

    @Override
    public final int encode(final int i) {
        switch (mode) {
            case 0:
                {
                    // Zero maps to zero here, and decode likewise maps zero, or any multiple of
                    // 1921, back to zero.
                    if (i == 0)
                        return 0;
                    int value = guardValue;
                    if (GuardCheck.compute(guardParity, value, value, 2) != 0) {
                        guardValue = 22;
                        guardParity = 10;
                    }
                    // For example, 200 encodes to 73, and decode turns 73 back into 200.
                    return i - 127;
                }
            default:
                {
                    int result = i - 1;
                    {
                        int value = altGuardValue;
                        if (GuardCheck.compute(value, 1, value, 2) != altGuardParity) {
                            altGuardValue = 53;
                            altGuardParity = 68;
                        }
                    }
                return result;
            }
        }
    }

    @Override
    public final int decode(final int i) {
        switch (mode) {
            case 0:
                {
                    int value = guardValue;
                    if (GuardCheck.compute(guardParity, value, value, 2) != 0) {
                        guardValue = 20;
                        guardParity = 60;
                    }
                    // Java's % keeps the sign of the dividend, so negative remainders are raised
                    // by 1921. Non-zero inputs land in 128..2047; for example, -1 gives 1920 + 127
                    // = 2047.
                    int a = i % 1921;
                    if (a == 0)
                        return 0;

                    return (a < 0 ? a + 1921 : a) + 127;
                }
            default:
                {
                    // The remainder is brought into 0..126, so results lie in 1..127. For example,
                    // encode(5) = 4 and decode(4) = 5, while decode(-1) gives 126 + 1 = 127.
                    int a = i % 127;
                    if (a < 0) {
                        a += 127;
                    } else {
                        int value = altGuardValue;
                        if (GuardCheck.compute(value, 1, value, 2) != 0) {
                            altGuardValue = 47;
                            altGuardParity = 99;
                        }
                    }

                    long result = a + 1;
                    return (int) result;
                }
        }
    }

}
