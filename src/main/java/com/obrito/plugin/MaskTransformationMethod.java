package com.obrito.plugin;

import android.graphics.Rect;
import android.text.method.ReplacementTransformationMethod;
import android.view.View;
import android.widget.EditText;

/**
 * Shows every character of a masked form field as a dot; the field's text itself is unchanged.
 */
public class MaskTransformationMethod extends ReplacementTransformationMethod {
    private static final char[] ORIGINAL = new char[128];
    private static final char[] REPLACEMENT = new char[128];

    static {
        for (int i = 0; i < ORIGINAL.length; i++) {
            ORIGINAL[i] = (char) i;
            REPLACEMENT[i] = '\u2022';
        }
    }

    public final EditText field;

    public MaskTransformationMethod(EditText field) {
        this.field = field;
    }

    @Override
    protected char[] getOriginal() {
        return ORIGINAL;
    }

    @Override
    protected char[] getReplacement() {
        return REPLACEMENT;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
