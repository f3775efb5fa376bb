package views;

import android.view.View;

/**
 * Something that holds a view.
 */
public interface ViewHost {
    View getView();
}
