package com.obrito.plugin;

import android.view.View;

/**
 * Sends a click on an account row to AccountCardAdapter.handleClick, along with the item and
 * listener.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final AccountCardAdapter.OnAccountClickListener listener;
    public final AccountCardAdapter.AccountItem accountItem;

    public ButtonClickListener(AccountCardAdapter.AccountItem accountItem,
                               AccountCardAdapter.OnAccountClickListener listener) {
        this.listener = listener;

        this.accountItem = accountItem;
    }

    @Override
    public final void onClick(View view) {
        AccountCardAdapter.handleClick(listener,
                accountItem,
                view);
    }
}
