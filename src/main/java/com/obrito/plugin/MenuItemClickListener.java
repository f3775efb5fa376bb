/*
 * Routes a menu item click to one of two static handlers chosen by kind: 0 casts the target to
 * ToolbarActions, and any other value casts it to ApplyPage, so a mismatched target throws
 * ClassCastException.
 */
package com.obrito.plugin;

import android.view.MenuItem;

public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final Object target;

    public MenuItemClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch(this.kind) {
            case 0:
                return ToolbarActions.onMenuItemClicked((ToolbarActions) this.target, item);
            default:
                return ApplyPage.onProceedClick((ApplyPage) this.target, item);
        }
    }
}
