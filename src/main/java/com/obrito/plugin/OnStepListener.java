package com.obrito.plugin;

/**
 * Callback contract through which a selection delivers an EncoderContext to its implementer.
 */
public interface OnStepListener {

    void onSelected(EncoderContext encoderContext);
}
