package util;

import java.util.Arrays;

/**
 * Hash of an array's contents.
 */
public final class ArrayHashing {

    public static int hash(int[] values) {
        return Arrays.hashCode(values);
    }
}
