/*
 * Lists the encoder hint keys; MIN_SIZE and MAX_SIZE are marked deprecated.
 */
package com.obrito.plugin;

public enum EncodeHintKey {

    ERROR_CORRECTION,

    CHARACTER_SET,

    DATA_MATRIX_SHAPE,

    @Deprecated
    MIN_SIZE,
    @Deprecated
    MAX_SIZE,

    MARGIN,

    PDF417_COMPACT,

    PDF417_COMPACTION,

    PDF417_DIMENSIONS,

    AZTEC_LAYERS,

}
