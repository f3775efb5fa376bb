// Stands in for com.obrito.plugin.ToolbarActions, an R8-merged class of the shipped app that no file holds. Only
// the merged menu dispatcher MenuItemClickListener names it, in a kind that no constructed listener has.
package com.obrito.plugin;

import android.view.MenuItem;

public final class ToolbarActions {
    private static final String NO_KIND = "No constructed menu listener kind reaches ToolbarActions";

    private ToolbarActions() {
    }

    public static boolean onMenuItemClicked(ToolbarActions target, MenuItem item) {
        throw new UnsupportedOperationException(NO_KIND);
    }
}
