/*
 * Hands out a fixed set of BitWriter buffers one at a time and later expands them into output
 * blocks. The index starts before the first buffer, so advance() must run before current().
 */
package com.obrito.plugin;

public final class BlockPool {

    public final BitWriter[] buffers;
    public final int blockSize;
    public final int count;

    public int index;


    public BlockPool(int bufferCount, int blockCount) {
        buffers = new BitWriter[bufferCount];
        for (int i = 0; i < bufferCount; i++) {
            buffers[i] = new BitWriter((blockCount + 4) * 17 + 1);
        }
        blockSize = blockCount * 17;
        count = bufferCount;
        // Starting at -1 means the first advance() selects buffers[0].
        index = -1;
    }

    public BitWriter current() {
        return buffers[this.index];
    }

    public void advance() {
        index++;
    }

    public byte[][] createBlocks(int blockIndex, int blocksPerBuffer) {
        int outputBlockCount = count * blocksPerBuffer;
        int outputSize = blockSize * blockIndex;
        byte[][] output = new byte[outputBlockCount][outputSize];
        for (int dst = 0; dst < outputBlockCount; dst++) {
            // Consecutive destinations share a buffer: with count 2 and blocksPerBuffer 3, dst 0
            // to 2 read buffer 0 and land in slots 5, 4 and 3.
            int src = dst / blocksPerBuffer;
            // blocks in the block output are in reversed order
            output[outputBlockCount - dst - 1] = buffers[src].expand(blockIndex);
        }
        return output;
    }

}
