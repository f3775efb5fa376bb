/*
 * Holds the QR code version table: for each of the 40 versions, the symbol size and how its
 * codewords split into data and error-correction blocks at each of four correction levels. The
 * table is built once into VERSIONS when the class loads. getVersionForNumber maps a 1-based
 * version number to its entry, and ecBlocksFor picks the block layout for a level by that level's
 * ordinal. Each EcBlockGroup lists runs of same-sized blocks (EcBlock) that share one
 * error-correction codeword count, and the totals an encoder needs are summed from them.
 */
package com.obrito.plugin;

public final class QrVersion {

    /**
     * Built once during class initialisation and ordered so that index i holds version i + 1;
     * getVersionForNumber depends on that order.
     */
    public static final QrVersion[] VERSIONS = buildVersions();

    /**
     * Runs from 1 to 40 across the table; getDimension and toString are derived from it.
     */
    public final int versionNumber;
    /**
     * One group per error-correction level, indexed by the level's ordinal; every entry in the
     * table has four.
     */
    public final EcBlockGroup[] ecBlockGroups;
    /**
     * Total codewords in the symbol, data plus error correction. This is the same at every level,
     * so it is computed once, from the first group.
     */
    public final int totalCodewords;

    /**
     * The first group must exist, or ecBlockGroup[0] throws ArrayIndexOutOfBoundsException. Only
     * that group feeds totalCodewords, which works because in this table every group of a version
     * sums to the same total.
     */
    public QrVersion(int versionNumber, int[] alignmentPatternCenters, EcBlockGroup... ecBlockGroup) {
        this.versionNumber = versionNumber;
        this.ecBlockGroups = ecBlockGroup;
        int total = 0;
        int ecCodewords = ecBlockGroup[0].getEcCodewordsPerBlock();
        EcBlock[] ecBlocks = ecBlockGroup[0].getEcBlocks();

        for (EcBlock ecBlock : ecBlocks) {
            // Each run contributes count blocks, and each block carries its own data codewords
            // plus the group's error-correction codewords. Version 1, first group: 1 × (19 + 7) =
            // 26. Version 10, first group: 2 × (68 + 18) + 2 × (69 + 18) = 172 + 174 = 346.
            total += ecBlock.getCount() * (ecBlock.getDataCodewordsPerBlock() + ecCodewords);
        }
        this.totalCodewords = total;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    /**
     * Side length in modules: each version adds 4 to a base of 17, so version 1 is 21 × 21 and
     * version 40 is 177 × 177.
     */
    public int getDimension() {
        return 17 + 4 * versionNumber;
    }

    /**
     * The same at every level; subtracting a group's getTotalEcCodewords gives that level's data
     * capacity. For example, version 1 with its last group has 26 − 17 = 9 data codewords.
     */
    public int getTotalCodewords() {
        return totalCodewords;
    }

    /**
     * In the table the groups run from the most data codewords to the fewest, so
     * ErrorCorrectionLevel's declaration order must match that order. An ordinal of 4 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public EcBlockGroup ecBlocksFor(ErrorCorrectionLevel ecLevel) {
        return ecBlockGroups[ecLevel.ordinal()];
    }

    @Override
    public String toString() {
        // Only the number, such as "7" for version 7, so the string says nothing about a level.
        return String.valueOf(versionNumber);
    }

    /**
     * Version numbers are 1-based while VERSIONS is 0-based: version 1 is VERSIONS[0] and version
     * 40 is VERSIONS[39].
     */
    public static QrVersion getVersionForNumber(int versionNumber) {
        // Out-of-range numbers, such as 0 or 41, throw IllegalArgumentException with no message
        // rather than an index error.
        if (versionNumber < 1 || versionNumber > 40) {
            throw new IllegalArgumentException();
        }
        return VERSIONS[versionNumber - 1];
    }

    public static QrVersion[] buildVersions() {
        // Each entry gives the version number, an int array, and then four groups in ecBlocksFor
        // order. Each group is its error-correction codewords per block, followed by one or two
        // runs of blocks written as (count, data codewords per block). Within a version the groups
        // trade data for correction at a fixed total: all four of version 5's groups hold 134
        // codewords, from 1 × 108 data in the first to 46 data with 88 correction in the last.
        return new QrVersion[]{
                new QrVersion(1, new int[0],
                        new EcBlockGroup(7, new EcBlock(1, 19)),
                        new EcBlockGroup(10, new EcBlock(1, 16)),
                        new EcBlockGroup(13, new EcBlock(1, 13)),
                        new EcBlockGroup(17, new EcBlock(1, 9))),
                new QrVersion(2, new int[]{6, 18},
                        new EcBlockGroup(10, new EcBlock(1, 34)),
                        new EcBlockGroup(16, new EcBlock(1, 28)),
                        new EcBlockGroup(22, new EcBlock(1, 22)),
                        new EcBlockGroup(28, new EcBlock(1, 16))),
                new QrVersion(3, new int[]{6, 22},
                        new EcBlockGroup(15, new EcBlock(1, 55)),
                        new EcBlockGroup(26, new EcBlock(1, 44)),
                        new EcBlockGroup(18, new EcBlock(2, 17)),
                        new EcBlockGroup(22, new EcBlock(2, 13))),
                new QrVersion(4, new int[]{6, 26},
                        new EcBlockGroup(20, new EcBlock(1, 80)),
                        new EcBlockGroup(18, new EcBlock(2, 32)),
                        new EcBlockGroup(26, new EcBlock(2, 24)),
                        new EcBlockGroup(16, new EcBlock(4, 9))),
                new QrVersion(5, new int[]{6, 30},
                        new EcBlockGroup(26, new EcBlock(1, 108)),
                        new EcBlockGroup(24, new EcBlock(2, 43)),
                        new EcBlockGroup(18, new EcBlock(2, 15), new EcBlock(2, 16)),
                        new EcBlockGroup(22, new EcBlock(2, 11), new EcBlock(2, 12))),
                new QrVersion(6, new int[]{6, 34},
                        new EcBlockGroup(18, new EcBlock(2, 68)),
                        new EcBlockGroup(16, new EcBlock(4, 27)),
                        new EcBlockGroup(24, new EcBlock(4, 19)),
                        new EcBlockGroup(28, new EcBlock(4, 15))),
                new QrVersion(7, new int[]{6, 22, 38},
                        new EcBlockGroup(20, new EcBlock(2, 78)),
                        new EcBlockGroup(18, new EcBlock(4, 31)),
                        new EcBlockGroup(18, new EcBlock(2, 14), new EcBlock(4, 15)),
                        new EcBlockGroup(26, new EcBlock(4, 13), new EcBlock(1, 14))),
                new QrVersion(8, new int[]{6, 24, 42},
                        new EcBlockGroup(24, new EcBlock(2, 97)),
                        new EcBlockGroup(22, new EcBlock(2, 38), new EcBlock(2, 39)),
                        new EcBlockGroup(22, new EcBlock(4, 18), new EcBlock(2, 19)),
                        new EcBlockGroup(26, new EcBlock(4, 14), new EcBlock(2, 15))),
                new QrVersion(9, new int[]{6, 26, 46},
                        new EcBlockGroup(30, new EcBlock(2, 116)),
                        new EcBlockGroup(22, new EcBlock(3, 36), new EcBlock(2, 37)),
                        new EcBlockGroup(20, new EcBlock(4, 16), new EcBlock(4, 17)),
                        new EcBlockGroup(24, new EcBlock(4, 12), new EcBlock(4, 13))),
                new QrVersion(10, new int[]{6, 28, 50},
                        new EcBlockGroup(18, new EcBlock(2, 68), new EcBlock(2, 69)),
                        new EcBlockGroup(26, new EcBlock(4, 43), new EcBlock(1, 44)),
                        new EcBlockGroup(24, new EcBlock(6, 19), new EcBlock(2, 20)),
                        new EcBlockGroup(28, new EcBlock(6, 15), new EcBlock(2, 16))),
                new QrVersion(11, new int[]{6, 30, 54},
                        new EcBlockGroup(20, new EcBlock(4, 81)),
                        new EcBlockGroup(30, new EcBlock(1, 50), new EcBlock(4, 51)),
                        new EcBlockGroup(28, new EcBlock(4, 22), new EcBlock(4, 23)),
                        new EcBlockGroup(24, new EcBlock(3, 12), new EcBlock(8, 13))),
                new QrVersion(12, new int[]{6, 32, 58},
                        new EcBlockGroup(24, new EcBlock(2, 92), new EcBlock(2, 93)),
                        new EcBlockGroup(22, new EcBlock(6, 36), new EcBlock(2, 37)),
                        new EcBlockGroup(26, new EcBlock(4, 20), new EcBlock(6, 21)),
                        new EcBlockGroup(28, new EcBlock(7, 14), new EcBlock(4, 15))),
                new QrVersion(13, new int[]{6, 34, 62},
                        new EcBlockGroup(26, new EcBlock(4, 107)),
                        new EcBlockGroup(22, new EcBlock(8, 37), new EcBlock(1, 38)),
                        new EcBlockGroup(24, new EcBlock(8, 20), new EcBlock(4, 21)),
                        new EcBlockGroup(22, new EcBlock(12, 11), new EcBlock(4, 12))),
                new QrVersion(14, new int[]{6, 26, 46, 66},
                        new EcBlockGroup(30, new EcBlock(3, 115), new EcBlock(1, 116)),
                        new EcBlockGroup(24, new EcBlock(4, 40), new EcBlock(5, 41)),
                        new EcBlockGroup(20, new EcBlock(11, 16), new EcBlock(5, 17)),
                        new EcBlockGroup(24, new EcBlock(11, 12), new EcBlock(5, 13))),
                new QrVersion(15, new int[]{6, 26, 48, 70},
                        new EcBlockGroup(22, new EcBlock(5, 87), new EcBlock(1, 88)),
                        new EcBlockGroup(24, new EcBlock(5, 41), new EcBlock(5, 42)),
                        new EcBlockGroup(30, new EcBlock(5, 24), new EcBlock(7, 25)),
                        new EcBlockGroup(24, new EcBlock(11, 12), new EcBlock(7, 13))),
                new QrVersion(16, new int[]{6, 26, 50, 74},
                        new EcBlockGroup(24, new EcBlock(5, 98), new EcBlock(1, 99)),
                        new EcBlockGroup(28, new EcBlock(7, 45), new EcBlock(3, 46)),
                        new EcBlockGroup(24, new EcBlock(15, 19), new EcBlock(2, 20)),
                        new EcBlockGroup(30, new EcBlock(3, 15), new EcBlock(13, 16))),
                new QrVersion(17, new int[]{6, 30, 54, 78},
                        new EcBlockGroup(28, new EcBlock(1, 107), new EcBlock(5, 108)),
                        new EcBlockGroup(28, new EcBlock(10, 46), new EcBlock(1, 47)),
                        new EcBlockGroup(28, new EcBlock(1, 22), new EcBlock(15, 23)),
                        new EcBlockGroup(28, new EcBlock(2, 14), new EcBlock(17, 15))),
                new QrVersion(18, new int[]{6, 30, 56, 82},
                        new EcBlockGroup(30, new EcBlock(5, 120), new EcBlock(1, 121)),
                        new EcBlockGroup(26, new EcBlock(9, 43), new EcBlock(4, 44)),
                        new EcBlockGroup(28, new EcBlock(17, 22), new EcBlock(1, 23)),
                        new EcBlockGroup(28, new EcBlock(2, 14), new EcBlock(19, 15))),
                new QrVersion(19, new int[]{6, 30, 58, 86},
                        new EcBlockGroup(28, new EcBlock(3, 113), new EcBlock(4, 114)),
                        new EcBlockGroup(26, new EcBlock(3, 44), new EcBlock(11, 45)),
                        new EcBlockGroup(26, new EcBlock(17, 21), new EcBlock(4, 22)),
                        new EcBlockGroup(26, new EcBlock(9, 13), new EcBlock(16, 14))),
                new QrVersion(20, new int[]{6, 34, 62, 90},
                        new EcBlockGroup(28, new EcBlock(3, 107), new EcBlock(5, 108)),
                        new EcBlockGroup(26, new EcBlock(3, 41), new EcBlock(13, 42)),
                        new EcBlockGroup(30, new EcBlock(15, 24), new EcBlock(5, 25)),
                        new EcBlockGroup(28, new EcBlock(15, 15), new EcBlock(10, 16))),
                new QrVersion(21, new int[]{6, 28, 50, 72, 94},
                        new EcBlockGroup(28, new EcBlock(4, 116), new EcBlock(4, 117)),
                        new EcBlockGroup(26, new EcBlock(17, 42)),
                        new EcBlockGroup(28, new EcBlock(17, 22), new EcBlock(6, 23)),
                        new EcBlockGroup(30, new EcBlock(19, 16), new EcBlock(6, 17))),
                new QrVersion(22, new int[]{6, 26, 50, 74, 98},
                        new EcBlockGroup(28, new EcBlock(2, 111), new EcBlock(7, 112)),
                        new EcBlockGroup(28, new EcBlock(17, 46)),
                        new EcBlockGroup(30, new EcBlock(7, 24), new EcBlock(16, 25)),
                        new EcBlockGroup(24, new EcBlock(34, 13))),
                new QrVersion(23, new int[]{6, 30, 54, 78, 102},
                        new EcBlockGroup(30, new EcBlock(4, 121), new EcBlock(5, 122)),
                        new EcBlockGroup(28, new EcBlock(4, 47), new EcBlock(14, 48)),
                        new EcBlockGroup(30, new EcBlock(11, 24), new EcBlock(14, 25)),
                        new EcBlockGroup(30, new EcBlock(16, 15), new EcBlock(14, 16))),
                new QrVersion(24, new int[]{6, 28, 54, 80, 106},
                        new EcBlockGroup(30, new EcBlock(6, 117), new EcBlock(4, 118)),
                        new EcBlockGroup(28, new EcBlock(6, 45), new EcBlock(14, 46)),
                        new EcBlockGroup(30, new EcBlock(11, 24), new EcBlock(16, 25)),
                        new EcBlockGroup(30, new EcBlock(30, 16), new EcBlock(2, 17))),
                new QrVersion(25, new int[]{6, 32, 58, 84, 110},
                        new EcBlockGroup(26, new EcBlock(8, 106), new EcBlock(4, 107)),
                        new EcBlockGroup(28, new EcBlock(8, 47), new EcBlock(13, 48)),
                        new EcBlockGroup(30, new EcBlock(7, 24), new EcBlock(22, 25)),
                        new EcBlockGroup(30, new EcBlock(22, 15), new EcBlock(13, 16))),
                new QrVersion(26, new int[]{6, 30, 58, 86, 114},
                        new EcBlockGroup(28, new EcBlock(10, 114), new EcBlock(2, 115)),
                        new EcBlockGroup(28, new EcBlock(19, 46), new EcBlock(4, 47)),
                        new EcBlockGroup(28, new EcBlock(28, 22), new EcBlock(6, 23)),
                        new EcBlockGroup(30, new EcBlock(33, 16), new EcBlock(4, 17))),
                new QrVersion(27, new int[]{6, 34, 62, 90, 118},
                        new EcBlockGroup(30, new EcBlock(8, 122), new EcBlock(4, 123)),
                        new EcBlockGroup(28, new EcBlock(22, 45), new EcBlock(3, 46)),
                        new EcBlockGroup(30, new EcBlock(8, 23), new EcBlock(26, 24)),
                        new EcBlockGroup(30, new EcBlock(12, 15), new EcBlock(28, 16))),
                new QrVersion(28, new int[]{6, 26, 50, 74, 98, 122},
                        new EcBlockGroup(30, new EcBlock(3, 117), new EcBlock(10, 118)),
                        new EcBlockGroup(28, new EcBlock(3, 45), new EcBlock(23, 46)),
                        new EcBlockGroup(30, new EcBlock(4, 24), new EcBlock(31, 25)),
                        new EcBlockGroup(30, new EcBlock(11, 15), new EcBlock(31, 16))),
                new QrVersion(29, new int[]{6, 30, 54, 78, 102, 126},
                        new EcBlockGroup(30, new EcBlock(7, 116), new EcBlock(7, 117)),
                        new EcBlockGroup(28, new EcBlock(21, 45), new EcBlock(7, 46)),
                        new EcBlockGroup(30, new EcBlock(1, 23), new EcBlock(37, 24)),
                        new EcBlockGroup(30, new EcBlock(19, 15), new EcBlock(26, 16))),
                new QrVersion(30, new int[]{6, 26, 52, 78, 104, 130},
                        new EcBlockGroup(30, new EcBlock(5, 115), new EcBlock(10, 116)),
                        new EcBlockGroup(28, new EcBlock(19, 47), new EcBlock(10, 48)),
                        new EcBlockGroup(30, new EcBlock(15, 24), new EcBlock(25, 25)),
                        new EcBlockGroup(30, new EcBlock(23, 15), new EcBlock(25, 16))),
                new QrVersion(31, new int[]{6, 30, 56, 82, 108, 134},
                        new EcBlockGroup(30, new EcBlock(13, 115), new EcBlock(3, 116)),
                        new EcBlockGroup(28, new EcBlock(2, 46), new EcBlock(29, 47)),
                        new EcBlockGroup(30, new EcBlock(42, 24), new EcBlock(1, 25)),
                        new EcBlockGroup(30, new EcBlock(23, 15), new EcBlock(28, 16))),
                new QrVersion(32, new int[]{6, 34, 60, 86, 112, 138},
                        new EcBlockGroup(30, new EcBlock(17, 115)),
                        new EcBlockGroup(28, new EcBlock(10, 46), new EcBlock(23, 47)),
                        new EcBlockGroup(30, new EcBlock(10, 24), new EcBlock(35, 25)),
                        new EcBlockGroup(30, new EcBlock(19, 15), new EcBlock(35, 16))),
                new QrVersion(33, new int[]{6, 30, 58, 86, 114, 142},
                        new EcBlockGroup(30, new EcBlock(17, 115), new EcBlock(1, 116)),
                        new EcBlockGroup(28, new EcBlock(14, 46), new EcBlock(21, 47)),
                        new EcBlockGroup(30, new EcBlock(29, 24), new EcBlock(19, 25)),
                        new EcBlockGroup(30, new EcBlock(11, 15), new EcBlock(46, 16))),
                new QrVersion(34, new int[]{6, 34, 62, 90, 118, 146},
                        new EcBlockGroup(30, new EcBlock(13, 115), new EcBlock(6, 116)),
                        new EcBlockGroup(28, new EcBlock(14, 46), new EcBlock(23, 47)),
                        new EcBlockGroup(30, new EcBlock(44, 24), new EcBlock(7, 25)),
                        new EcBlockGroup(30, new EcBlock(59, 16), new EcBlock(1, 17))),
                new QrVersion(35, new int[]{6, 30, 54, 78, 102, 126, 150},
                        new EcBlockGroup(30, new EcBlock(12, 121), new EcBlock(7, 122)),
                        new EcBlockGroup(28, new EcBlock(12, 47), new EcBlock(26, 48)),
                        new EcBlockGroup(30, new EcBlock(39, 24), new EcBlock(14, 25)),
                        new EcBlockGroup(30, new EcBlock(22, 15), new EcBlock(41, 16))),
                new QrVersion(36, new int[]{6, 24, 50, 76, 102, 128, 154},
                        new EcBlockGroup(30, new EcBlock(6, 121), new EcBlock(14, 122)),
                        new EcBlockGroup(28, new EcBlock(6, 47), new EcBlock(34, 48)),
                        new EcBlockGroup(30, new EcBlock(46, 24), new EcBlock(10, 25)),
                        new EcBlockGroup(30, new EcBlock(2, 15), new EcBlock(64, 16))),
                new QrVersion(37, new int[]{6, 28, 54, 80, 106, 132, 158},
                        new EcBlockGroup(30, new EcBlock(17, 122), new EcBlock(4, 123)),
                        new EcBlockGroup(28, new EcBlock(29, 46), new EcBlock(14, 47)),
                        new EcBlockGroup(30, new EcBlock(49, 24), new EcBlock(10, 25)),
                        new EcBlockGroup(30, new EcBlock(24, 15), new EcBlock(46, 16))),
                new QrVersion(38, new int[]{6, 32, 58, 84, 110, 136, 162},
                        new EcBlockGroup(30, new EcBlock(4, 122), new EcBlock(18, 123)),
                        new EcBlockGroup(28, new EcBlock(13, 46), new EcBlock(32, 47)),
                        new EcBlockGroup(30, new EcBlock(48, 24), new EcBlock(14, 25)),
                        new EcBlockGroup(30, new EcBlock(42, 15), new EcBlock(32, 16))),
                new QrVersion(39, new int[]{6, 26, 54, 82, 110, 138, 166},
                        new EcBlockGroup(30, new EcBlock(20, 117), new EcBlock(4, 118)),
                        new EcBlockGroup(28, new EcBlock(40, 47), new EcBlock(7, 48)),
                        new EcBlockGroup(30, new EcBlock(43, 24), new EcBlock(22, 25)),
                        new EcBlockGroup(30, new EcBlock(10, 15), new EcBlock(67, 16))),
                new QrVersion(40, new int[]{6, 30, 58, 86, 114, 142, 170},
                        new EcBlockGroup(30, new EcBlock(19, 118), new EcBlock(6, 119)),
                        new EcBlockGroup(28, new EcBlock(18, 47), new EcBlock(31, 48)),
                        new EcBlockGroup(30, new EcBlock(34, 24), new EcBlock(34, 25)),
                        new EcBlockGroup(30, new EcBlock(20, 15), new EcBlock(61, 16)))
        };
    }

    /**
     * One error-correction level's layout for a version: every block uses ecCodewordsPerBlock
     * correction codewords, while data codewords per block may take two sizes, listed as separate
     * EcBlock runs.
     */
    public static final class EcBlockGroup {

        /**
         * Applies to every block in every run of this group, whatever that run's data size.
         */
        public final int ecCodewordsPerBlock;
        public final EcBlock[] ecBlocks;

        /**
         * The varargs array is stored as passed; a group given no blocks reports zero blocks and
         * zero correction codewords.
         */
        public EcBlockGroup(int eps, EcBlock... ecBlocks) {
            this.ecCodewordsPerBlock = eps;
            this.ecBlocks = ecBlocks;
        }

        public EcBlock[] getEcBlocks() {
            return ecBlocks;
        }

        public int getEcCodewordsPerBlock() {
            return ecCodewordsPerBlock;
        }

        /**
         * Adds the counts of all runs. Version 5, third group: the runs (2, 15) and (2, 16) give 2
         * + 2 = 4 blocks.
         */
        public int getTotalBlockCount() {
            int total = 0;
            for (EcBlock ec : ecBlocks) {
                total += ec.getCount();
            }
            return total;
        }

        /**
         * Correction codewords for the whole symbol at this level. Version 5, third group: 18 × 4
         * = 72, and adding its 2 × 15 + 2 × 16 = 62 data codewords gives the version's 134 total.
         */
        public int getTotalEcCodewords() {
            return ecCodewordsPerBlock * getTotalBlockCount();
        }
    }

    /**
     * A run of count blocks that each hold dataCodewordsPerBlock data codewords; the correction
     * codewords per block belong to the enclosing group.
     */
    public static final class EcBlock {

        public final int count;
        public final int dataCodewordsPerBlock;

        /**
         * No range checks are made; every entry in the table gives both values as positive.
         */
        public EcBlock(int count, int dataCodewordsPerBlock) {
            this.count = count;
            this.dataCodewordsPerBlock = dataCodewordsPerBlock;
        }

        public int getCount() {
            return count;
        }

        public int getDataCodewordsPerBlock() {
            return dataCodewordsPerBlock;
        }
    }
}
