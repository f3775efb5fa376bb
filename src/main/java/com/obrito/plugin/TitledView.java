package com.obrito.plugin;

import android.view.View;

/**
 * A view that comes with a title.
 */
public interface TitledView {

    String getTitle();

    View getView();
}
