/*
 * Static helpers for apply-flow navigation. One adds a Close item to the action bar; the other
 * records the close, resets the apply controller, pops navigation to the apply root and returns
 * true.
 */
package com.obrito.plugin;

import android.view.MenuItem;

public class NavigationActions {

    public static void addCloseItem(ActionBarController actionBar, MenuItem.OnMenuItemClickListener closeClick) {
        actionBar.addMenuItem("Close", R.drawable.sypi_apply_icon_close, closeClick);
    }

    public static boolean applyAndSubmit(SypiSdk session, boolean loggedIn) {
        ApplyController applyController = session.getApplyController();
        applyController.trackClose(loggedIn);
        applyController.reset();

        OperationList operationList = new OperationList.OperationListBuilder().popToRoot(PluginSection.APPLY).build();

        session.getCachedView().navigateTo(operationList);

        return true;
    }
}
