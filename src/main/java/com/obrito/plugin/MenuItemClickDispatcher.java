/*
 * Routes a menu item click to one of three handlers, chosen by an integer type fixed at
 * construction, and casts the stored target to the matching class.
 */
package com.obrito.plugin;

import android.view.MenuItem;

public final class MenuItemClickDispatcher implements MenuItem.OnMenuItemClickListener {
    public final int type;
    public final Object target;

    public MenuItemClickDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Type 0 goes to the paperless presenter, 1 to the save handler, and anything else to the
        // toolbar; a target of any other class fails the cast.
        switch (this.type) {
            case 0:
                return PaperlessOptionsPresenter.onMenuItemSelected((PaperlessOptionsPresenter) this.target, menuItem);
            case 1:
                return ApplyPage.onSaveClick((ApplyPage) this.target, menuItem);
            default:
                return ActionBarController.onMenuItemSelected((ActionBarController) this.target, menuItem);
        }
    }
}
