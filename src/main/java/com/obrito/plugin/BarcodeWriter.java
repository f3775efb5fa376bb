package com.obrito.plugin;

import java.util.Map;

public class BarcodeWriter implements BarcodeReader {
    /**
     * Convenience overload with no encoding hints.
     */
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws PluginException {
        return decode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix decode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintKey, ?> hints) throws PluginException {
        BarcodeReader writer;
        switch (format) {
            case EAN_13:
                writer = new Ean13Writer();
                break;
            case CODE_39:
                writer = new Code39Writer();
                break;
            case CODE_128:
                writer = new Code128Writer();
                break;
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
                writer = new ItfWriter();
                break;
            case PDF_417:
                writer = new Pdf417Writer();
                break;
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        return writer.decode(contents, format, width, height, hints);
    }
}
