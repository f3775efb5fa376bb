/*
 * Turns text into a barcode bit matrix by picking a writer for the requested format. EAN_13,
 * CODE_39, CODE_128, ITF and PDF_417 go to ZXing writers through encodeWith. DATA_MATRIX, QR_CODE
 * and UPC_A go to the plug-in's own BarcodeReader implementations.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.pdf417.PDF417Writer;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeWriter implements BarcodeReader {
    /**
     * Same as decode with no hints.
     */
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws PluginException {
        return decode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix decode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintKey, ?> hints) throws PluginException {
        BarcodeReader writer;
        // Any format not listed throws IllegalArgumentException. The three plug-in writers are
        // called after the switch with the original hints.
        switch (format) {
            case EAN_13:
                return encodeWith(new EAN13Writer(), contents, format, width, height, hints);
            case CODE_39:
                return encodeWith(new Code39Writer(), contents, format, width, height, hints);
            case CODE_128:
                return encodeWith(new Code128Writer(), contents, format, width, height, hints);
            case DATA_MATRIX:
                writer = new DataMatrixWriter();
                break;
            case QR_CODE:
                writer = new QrCodeWriter();
                break;
            case UPC_A:
                writer = new UpcAWriter();
                break;
            case ITF:
                return encodeWith(new ITFWriter(), contents, format, width, height, hints);
            case PDF_417:
                return encodeWith(new PDF417Writer(), contents, format, width, height, hints);
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        return writer.decode(contents, format, width, height, hints);
    }

    /**
     * The formats the plug-in has no writer of its own for are drawn by ZXing's writers.
     */
    public static BitMatrix encodeWith(Writer writer, String contents, BarcodeFormat format, int width, int height, Map<EncodeHintKey, ?> hints) throws PluginException {
        // Each hint key is matched to the EncodeHintType constant with the same enum name, and a
        // name with no match throws IllegalArgumentException. Null hints pass null on to ZXing.
        Map<EncodeHintType, Object> zxingHints = null;
        if (hints != null) {
            zxingHints = new EnumMap<>(EncodeHintType.class);
            for (Map.Entry<EncodeHintKey, ?> hint : hints.entrySet()) {
                zxingHints.put(EncodeHintType.valueOf(hint.getKey().name()), hint.getValue());
            }
        }
        // ZXing's checked WriterException is rethrown as PluginException, so callers deal with one
        // exception type for every format.
        try {
            return writer.encode(contents, format, width, height, zxingHints);
        } catch (WriterException e) {
            throw new PluginException(e);
        }
    }
}
