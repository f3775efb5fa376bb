/*
 * Growable bit sequence stored in 32-bit int words, with bit i at word i/32, position i mod 32
 * counted from the least significant end. size counts the bits in use, while the array may hold
 * spare capacity that stays zero. appendBits takes values most significant bit first, and
 * writeBytes packs bits back into bytes in that same order, so written values read back unchanged.
 * ensureCapacity only ever enlarges the array.
 */
package com.obrito.plugin;

import java.util.Arrays;

/**
 * Collection of bits (zeros and ones), which can be appended incrementally or accessed randomly.
 */
public class BitVector implements Cloneable {

    public int size;
    public int[] bits;

    public BitVector() {
        this.size = 0;
        this.bits = new int[1];
    }

    /**
     * @param bit bit to get
     * @return true iff the bit is set
     */
    public boolean getBit(int bit) {
        // For non-negative indexes, bit & 0x1F equals bit % 32; e.g. bit 37 reads word 1 with mask
        // 1 << 5.
        return (bits[bit / 32] & (1 << (bit & 0x1F))) != 0;
    }

    public int getSize() {
        return size;
    }

    public int getByteLength() {
        // Rounds up to whole bytes, e.g. 9 bits gives 2 bytes and 0 bits gives 0.
        return (size + 7) / 8;
    }


    public final void ensureCapacity(int newSize) {
        // Grows to exactly the words needed rather than doubling, e.g. one word and newSize 33
        // becomes two words; old words are copied and new ones start at zero.
        if (newSize > bits.length * 32) {
            int[] newBits = wordsFor(newSize);
            System.arraycopy(bits, 0, newBits, 0, bits.length);
            bits = newBits;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitVector)) {
            return false;
        }
        BitVector other = (BitVector) o;
        // Whole word arrays are compared, so two vectors with equal bits but different capacity
        // are not equal.
        return size == other.size && java.util.Arrays.equals(bits, other.bits);
    }

    @Override
    public int hashCode() {
        return 31 * size + java.util.Arrays.hashCode(bits);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            // A space is inserted before every group of 8 bits, so the text begins with a space;
            // 10 bits render as " XXXXXXXX XX"-style groups of 8 then 2.
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(getBit(i) ? 'X' : '.');
        }
        return result.toString();
    }

    public static int[] wordsFor(int n) {
        // Ceiling division by 32, e.g. 33 bits need 2 words and 0 bits need none.
        return new int[(n + 31) / 32];
    }

    public void xorWith(BitVector other) {
        // Compares word-array lengths, not size, so vectors of different bit counts can still be
        // combined if their capacities match.
        if (bits.length != other.bits.length) {
            throw new IllegalArgumentException("Sizes don't match");
        }
        for (int i = 0; i < bits.length; i++) {
            bits[i] ^= other.bits[i];
        }
    }

    /**
     * Uses the given array as storage directly; size must not exceed bits.length * 32.
     */
    public BitVector(int[] bits, int size) {
        this.bits = bits;
        this.size = size;
    }

    public void addBit(boolean bit) {
        // Capacity is ensured before writing; new words are zero, so only a set bit needs an OR.
        ensureCapacity(size + 1);
        if (bit) {
            bits[size / 32] |= 1 << (size & 0x1F);
        }
        size++;
    }

    public void appendBits(int value, int numBits) {
        if (numBits < 0 || numBits > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        ensureCapacity(size + numBits);
        // Walks from the highest of the numBits down, e.g. value 5 with numBits 3 appends 1, 0, 1.
        for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
            addBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
        }
    }

    public void append(BitVector other) {
        int otherSize = other.size;
        // Sizing once up front means the per-bit addBit calls below never need to grow the array.
        ensureCapacity(size + otherSize);
        for (int i = 0; i < otherSize; i++) {
            addBit(other.getBit(i));
        }
    }

    public void writeBytes(int offset, byte[] output, int outOffset, int numBytes) {
        for (int i = 0; i < numBytes; i++) {
            int theByte = 0;
            for (int j = 0; j < 8; j++) {
                if (getBit(offset)) {
                    // The first bit read becomes the byte's highest bit; offset advances by 8 bits
                    // per output byte.
                    theByte |= 1 << (7 - j);
                }
                offset++;
            }
            output[outOffset + i] = (byte) theByte;
        }
    }

    @Override
    public BitVector clone() {
        // The word array is cloned, so the copy never shares storage with this vector.
        return new BitVector(bits.clone(), size);
    }

}
