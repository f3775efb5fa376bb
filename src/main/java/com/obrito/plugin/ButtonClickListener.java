package com.obrito.plugin;

import android.view.View;

/**
 * Sends a click on an account row to AccountViewHolder.handleClick, along with the item and
 * listener.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final AccountListAdapter.OnAccountClickListener listener;
    public final AccountListAdapter.AccountItem accountItem;

    public ButtonClickListener(AccountListAdapter.AccountItem accountItem,
                               AccountListAdapter.OnAccountClickListener listener) {
        this.listener = listener;

        this.accountItem = accountItem;
    }

    @Override
    public final void onClick(View view) {
        AccountViewHolder.handleClick(listener,
                accountItem,
                view);
    }
}
