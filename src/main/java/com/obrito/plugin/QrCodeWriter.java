package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.EnumMap;
import java.util.Map;

/**
 * Custom encoder for QR Codes.
 */
public final class QrCodeWriter implements BarcodeReader {
    @Override
    public BitMatrix decode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintKey, ?> hints) throws PluginException {
        // Throws on empty contents; null contents throw a NullPointerException here instead.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is allowed; the output then grows to the code plus quiet zone.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
        }

        // Defaults are level L and a four-module quiet zone; hints override either one by parsing
        // their string form.
        ErrorCorrectionLevel ecLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintKey.ERROR_CORRECTION)) {
                // The hint's string form must name an ErrorCorrectionLevel constant, or valueOf
                // throws.
                ecLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintKey.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintKey.MARGIN)) {
                // A non-numeric margin hint makes parseInt throw NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintKey.MARGIN).toString());
            }
        }

        // The encoder is ZXing's, which takes its own hint keys of the same names.
        Map<EncodeHintType, Object> encoderHints = null;
        if (hints != null) {
            encoderHints = new EnumMap<>(EncodeHintType.class);
            for (Map.Entry<EncodeHintKey, ?> hint : hints.entrySet()) {
                encoderHints.put(EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
            }
        }
        QRCode code;
        try {
            code = Encoder.encode(contents, ecLevel, encoderHints);
        } catch (WriterException e) {
            throw new PluginException(e);
        }
        return renderMatrix(code, width, height, quietZone);
    }

    // The input matrix marks dark modules with 1; each one becomes a filled square in the output.
    public static BitMatrix renderMatrix(QRCode qrcode, int width, int height, int quietZone) {
        ByteMatrix input = qrcode.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int qrWidth = inputWidth + (quietZone * 2);
        int qrHeight = inputHeight + (quietZone * 2);
        // The output is never smaller than the code plus quiet zone, so multiple is at least 1.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // One scale for both axes keeps modules square; the smaller fit wins.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        // Only dark modules are drawn; everything else, including the quiet zone, stays unset in
        // the new matrix.
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }
}
