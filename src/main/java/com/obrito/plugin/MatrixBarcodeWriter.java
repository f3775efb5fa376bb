/*
 * Turns text into a one-row barcode BitMatrix. Subclasses supply the module pattern through
 * encodeToBits, and decode validates the input, picks the margin, and scales the pattern into the
 * requested width. appendPattern helps subclasses fill the bit array with alternating runs.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public abstract class MatrixBarcodeWriter implements BarcodeReader {

    public int getQuietZone() {
        return 10;
    }

    public abstract boolean[] encodeToBits(String contents);

    @Override
    public BitMatrix decode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintKey, ?> hints) {
        // Empty contents are rejected, while null contents fail on this call.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + "x" + height);
        }

        int margin = getQuietZone();
        // A MARGIN hint overrides the default of 10 and is parsed from its string form, so a
        // non-numeric value throws NumberFormatException.
        if (hints != null && hints.containsKey(EncodeHintKey.MARGIN)) {
            margin = Integer.parseInt(hints.get(EncodeHintKey.MARGIN).toString());
        }

        final boolean[] code = encodeToBits(contents);
        return renderMatrix(code, width, height, margin);
    }

    /**
     * Each module becomes a full-height bar that is multiple pixels wide and centred horizontally.
     * For example, 20 modules, margin 10 and width 100 give qrWidth 30, multiple 3 and leftPadding
     * (100 - 60) / 2 = 20. If the width is below qrWidth, the output widens to qrWidth with
     * multiple 1.
     */
    public static BitMatrix renderMatrix(boolean[] code, int width, int height, int margin) {
        int inputWidth = code.length;
        int qrWidth = inputWidth + margin;

        int outputWidth = Math.max(width, qrWidth);
        // A height of zero or less still yields one row.
        int outputHeight = Math.max(1, height);

        int multiple = outputWidth / qrWidth;
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

        final BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
            if (code[inputX]) {
                output.setRegion(outputX, 0, multiple, outputHeight);
            }
        }

        return output;
    }

    /**
     * Writes alternating runs starting at pos and returns how many cells were written. For
     * example, pattern {2,1} starting with true at 0 sets cells 0 and 1 to true and cell 2 to
     * false, and returns 3. The target must have room for the whole pattern.
     */
    public static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
        int numAdded = 0;
        boolean color = startColor;
        for (int len : pattern) {
            for (int j = 0; j < len; j++) {
                target[pos] = color;
                pos++;
            }
            numAdded += len;
            color = !color; // flip
        }
        return numAdded;
    }
}
