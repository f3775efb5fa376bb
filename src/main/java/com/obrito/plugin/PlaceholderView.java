/*
 * Produces a screen holding one TextView with fixed placeholder text, centred with wrap-content
 * size inside a FrameLayout. Each createView call builds a fresh view tree from the given Context,
 * and isPersistent reports true.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PlaceholderView  implements ScreenFactory<View> {
    public final String placeholderText;

    public PlaceholderView(SypiSdk pluginManager){
        placeholderText = "This is place holder text";
    }

    @Override
    public View createView(Context context) {
        TextView textView = new TextView(context);
        textView.setText(placeholderText);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Centre gravity takes effect because these are FrameLayout params added to a FrameLayout.
        params.gravity = Gravity.CENTER;
        ViewGroup root = new FrameLayout(context);
        root.addView(textView, params);
        return root;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
