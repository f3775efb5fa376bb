/*
 * Turns a string into a Data Matrix symbol as a BitMatrix. decode checks the input, reads optional
 * shape and size hints, and encodes the text into data codewords with CharClassifier. It then
 * looks up the symbol size that fits them and appends ECC 200 error-correction codewords.
 * DefaultPlacement places the bits in the data region, and buildMatrix surrounds each data region
 * with its edge modules. The output size follows the symbol size; the width and height arguments
 * are only checked for being non-negative.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

import app.grid.ByteGrid;

/**
 * This object renders a Data Matrix code as a {@link BitMatrix}.
 */
public final class DataMatrixWriter implements BarcodeReader {

    /**
     * @param contents The string to encode
     * @return a {@link BitMatrix} representing a matrix of black and white cells.
     */
    @Override
    public BitMatrix decode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintKey, ?> hints) {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero is accepted, and the requested dimensions do not change the symbol size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "" + height);
        }

        // Without hints, any shape is allowed and no size limits apply.
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        GridDimensions minSize = null;
        GridDimensions maxSize = null;
        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintKey.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            GridDimensions requestedMinSize = (GridDimensions) hints.get(EncodeHintKey.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            GridDimensions requestedMaxSize = (GridDimensions) hints.get(EncodeHintKey.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        //1. step: Data encodation
        String encoded = CharClassifier.encodeHighLevel(contents, shape, minSize, maxSize);

        // Looked up again from the final codeword count with the same shape and limits, so ECC and
        // placement use the size that holds the padded data; with the last argument true, the
        // lookup throws rather than returning null when nothing fits.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, EncoderContext.toDimension(minSize), EncoderContext.toDimension(maxSize), true);

        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement placer = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        // place() must run before buildMatrix reads bits through getBit.
        placer.place();

        //4. step: low-level encoding
        return buildMatrix(placer, symbolInfo);
    }

    /**
     * Copies the data bits into the full symbol and inserts edge rows and columns for each data
     * region. x and y walk the data region, while matrixX and matrixY track the position in the
     * full symbol, so each region boundary moves the output position one extra module.
     */
    public static BitMatrix buildMatrix(DefaultPlacement placer, SymbolInfo symbolInfo) {
        int symbolWidth = symbolInfo.getSymbolDataWidth();
        int symbolHeight = symbolInfo.getSymbolDataHeight();

        ByteGrid matrix = new ByteGrid(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());
        int matrixY = 0;

        for (int y = 0; y < symbolHeight; y++) {
            // Fill the top edge with alternate 0 / 1
            int matrixX;
            // Example: with a region height of 8 and a data height of 16, y values 0 and 8 each
            // add an alternating top row before their data row, and y values 7 and 15 each add a
            // solid bottom row after it, giving 16 + 4 = 20 rows.
            if ((y % symbolInfo.matrixHeight) == 0) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.setFlag(matrixX, matrixY, (x % 2) == 0);
                    matrixX++;
                }
                matrixY++;
            }
            matrixX = 0;
            for (int x = 0; x < symbolWidth; x++) {
                // Fill the left edge with full 1
                if ((x % symbolInfo.matrixWidth) == 0) {
                    matrix.setFlag(matrixX, matrixY, true);
                    matrixX++;
                }
                // The data bit at x, y lands one column further right for each left edge already
                // written in this row.
                matrix.setFlag(matrixX, matrixY, placer.getBit(x, y));
                matrixX++;
                // Fill the right edge with alternate 0 / 1
                if ((x % symbolInfo.matrixWidth) == (symbolInfo.matrixWidth - 1)) {
                    // Right-edge cells alternate by data row and are set on even rows, starting
                    // with row 0.
                    matrix.setFlag(matrixX, matrixY, (y % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // Fill the bottom edge with full 1
            if ((y % symbolInfo.matrixHeight) == (symbolInfo.matrixHeight - 1)) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.setFlag(matrixX, matrixY, true);
                    matrixX++;
                }
                matrixY++;

            }
        }
        return toBitMatrix(matrix);
    }

    /**
     * Copies cells whose value is exactly 1 into a cleared BitMatrix; any other cell value stays
     * unset.
     */
    public static BitMatrix toBitMatrix(ByteGrid matrix) {
        int width = matrix.width;
        int height = matrix.height;
        BitMatrix output = new BitMatrix(width, height);
        output.clear();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (matrix.get(x, y) == 1) {
                    output.set(x, y);
                }
            }
        }
        return output;
    }
}
