/*
 * Contract for drawing text as a barcode BitMatrix of a given format and size, with optional
 * hints.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public interface BarcodeReader {

    BitMatrix decode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintKey, ?> hints) throws PluginException;
}
