package com.obrito.plugin;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * The plug-in's toolbar: title, navigation icon and menu items. Each screen that implements
 * ToolbarConfigurable sets it up when it is shown.
 */
public class ActionBarController {

    public final PluginViewController controller;
    public final Toolbar toolbar;
    public final TextView titleView;
    public final SparseArray<MenuItem.OnMenuItemClickListener> menuListeners = new SparseArray<>();

    public ActionBarController(ViewGroup rootView, PluginViewController controller) {
        this.controller = controller;
        this.toolbar = rootView == null ? null : findToolbar(rootView);
        if (toolbar != null) {
            titleView = new TextView(toolbar.getContext());
            toolbar.addView(titleView);
        } else {
            titleView = null;
        }
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        setTitle(title, title);
    }

    public void setTitle(String title, String accessibilityLabel) {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        titleView.setContentDescription(accessibilityLabel);
    }

    public void setSubtitle(String subtitle) {
        if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }

    public void setNavigationIcon(Drawable icon) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
        }
    }

    public void setNavigationListener(View.OnClickListener listener) {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    public void showBackArrow() {
        setNavigationIcon(controller.backIcon);
    }

    public void hideNavigation() {
        setNavigationIcon(null);
    }

    public void addMenuItem(String title, int iconRes, MenuItem.OnMenuItemClickListener listener) {
        if (toolbar == null) {
            return;
        }
        MenuItem item = toolbar.getMenu().add(Menu.NONE, View.generateViewId(), Menu.NONE, title);
        item.setIcon(iconRes);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuListeners.put(item.getItemId(), listener);
        item.setOnMenuItemClickListener(new MenuItemClickDispatcher(this, 2));
    }

    public static boolean onMenuItemSelected(ActionBarController controller, MenuItem item) {
        MenuItem.OnMenuItemClickListener listener = controller.menuListeners.get(item.getItemId());
        return listener != null && listener.onMenuItemClick(item);
    }

    /**
     * Resets the toolbar for the next screen: the given navigation icon (back or close) that goes
     * back through the view controller, no title and no menu items.
     */
    public void show(Drawable icon, int navigationLabel) {
        reset();
        if (toolbar == null) {
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationContentDescription(navigationLabel);
        toolbar.setNavigationOnClickListener(v -> {
            if (controller.isBackAvailable()) {
                controller.goBack();
            }
        });
    }

    public void show(Drawable icon, ToolbarConfigurable model, int navigationLabel) {
        show(icon, navigationLabel);
        model.configureToolbar(this);
    }

    public void reset() {
        menuListeners.clear();
        if (toolbar == null) {
            return;
        }
        toolbar.getMenu().clear();
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(null);
        toolbar.setTitle(null);
        toolbar.setSubtitle(null);
        setTitle(null);
    }
}
