/*
 * Contract for screens that build their view from a Context and report whether they persist.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

public interface ScreenFactory<T extends View> {

    T createView(final Context context);
    boolean isPersistent();

    interface TitleProvider {
        String getTitle();
    }
}
