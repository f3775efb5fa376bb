package com.obrito.plugin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container that holds the barcode pager; BarcodeLayout sizes it to the tallest barcode.
 */
public class PagerContainer extends FrameLayout {

    public PagerContainer(Context context) {
        super(context);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
