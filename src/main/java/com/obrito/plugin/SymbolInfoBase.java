package com.obrito.plugin;

/**
 * Size parameters of one Data Matrix symbol (as in ZXing's SymbolInfo); subclasses give the
 * interleaved Reed-Solomon block layout.
 */
public abstract class SymbolInfoBase {
    public final boolean rectangular;
    public final int dataCapacity;
    public final int errorCodewords;
    public final int matrixWidth;
    public final int matrixHeight;
    public final int dataRegions;
    public final int rsBlockData;
    public final int rsBlockError;

    public SymbolInfoBase(boolean rectangular, int dataCapacity, int errorCodewords, int matrixWidth,
                          int matrixHeight, int dataRegions, int rsBlockData, int rsBlockError) {
        this.rectangular = rectangular;
        this.dataCapacity = dataCapacity;
        this.errorCodewords = errorCodewords;
        this.matrixWidth = matrixWidth;
        this.matrixHeight = matrixHeight;
        this.dataRegions = dataRegions;
        this.rsBlockData = rsBlockData;
        this.rsBlockError = rsBlockError;
    }

    public abstract int getBlockSize(int steps);

    public abstract int getInterleaveCount();
}
