/*
 * Records a bit sequence as one byte per bit (0 or 1), fills it in order from a running position,
 * and can stretch it by repeating each entry.
 */
package com.obrito.plugin;

public final class BitWriter {

    public final byte[] bits;
    public int position;

    public BitWriter(int length) {
        bits = new byte[length];
        position = 0;
    }

    public void setBit(int index, boolean value) {
        bits[index] = (byte) (value ? 1 : 0);
    }

    /**
     * Writes value length times starting at position, which advances past each write; writing past
     * the array end throws.
     */
    public void writeBits(boolean value, int length) {
        for (int i = 0; i < length; i++) {
            setBit(position++, value);
        }
    }

    /**
     * Each entry is repeated factor times: bits {1,0} with factor 3 gives {1,1,1,0,0,0}.
     */
    public byte[] expand(int factor) {
        int length = bits.length * factor;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = bits[i / factor];
        }
        return result;
    }
}
