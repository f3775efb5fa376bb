package com.obrito.plugin;

import java.util.Map;

public interface BarcodeWriter {

    /**
     * Renders contents into a bit matrix of the requested size and format.
     */
    BitMatrix decode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintKey, ?> hints) throws PluginException;
}
