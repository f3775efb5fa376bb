package util;

/**
 * Int codes numbered from 1, as the code's name tables use them.
 */
public final class IntArrays {

    /**
     * The codes 1 to count, in order.
     */
    public static int[] values(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /**
     * The zero-based position of a code numbered from 1.
     */
    public static int ordinal(int code) {
        return code - 1;
    }
}
