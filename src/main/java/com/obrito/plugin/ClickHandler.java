/*
 * One click listener that routes by kind: 0 dispatches a more-menu item click, and every other
 * value marks a bank account as selected. target and argument must have the types that the chosen
 * branch casts to, or onClick throws ClassCastException.
 */
package com.obrito.plugin;

import android.view.View;

import java.io.Serializable;

public final class ClickHandler implements View.OnClickListener{
    public final int kind;
    public final Object target;
    public final Serializable argument;

    public ClickHandler(Object target, Serializable argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: MoreMenuView.MenuItemViewHolder.dispatchClick((MoreMenuView.OnMenuItemClickListener) target,(MoreMenuView.MenuItem) argument, v); break;
            default: ((BankSelectionView.BankAccountAdapter) target).notifySelected((BankAccount) argument, v); break;
        }
    }
}
