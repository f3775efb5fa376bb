/*
 * Fixed symbol layout handed to SymbolInfoBase: block size 156 for steps up to 8, 155 above, with
 * 10 interleaved blocks.
 */
package com.obrito.plugin;

public final class DataMatrixSymbolInfo extends SymbolInfoBase {

    public DataMatrixSymbolInfo() {
        super(false, 1558, 620, 22, 22, 36, -1, 62);
    }

    @Override
    public int getBlockSize(int steps) {
        return steps > 8 ? 155 : 156;
    }

    @Override
    public int getInterleaveCount() {
        return 10;
    }
}
