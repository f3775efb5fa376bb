/*
 * Routes a view click to one of four handlers by the integer kind: 0 calls a contact view's
 * website handler, 1 the account view's greeting-copy handler, and 2 a rewards view's banner
 * handler. Any other kind goes to the rewards menu item handler. Target and argument are cast to
 * the types each case expects, so a pair that doesn't match its kind throws ClassCastException at
 * click time rather than at construction.
 */
package com.obrito.plugin;

import android.view.View;
import android.widget.TextView;

/**
 ** Dispatches a click to one of several handlers, chosen by kind.
 **/
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionClickListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((ContactView) target).onWebsiteClicked((String) argument, view);
                break;
            case 1:
                AccountView.onGreetingCopy((AccountView) target, (TextView) argument, view);
                break;
            case 2:
                ((CashBackRewardsView) target).onBannerClicked((PromoBanner) argument, view);
                break;
            default:
                RewardsMenuAdapter.RewardsMenuViewHolder.onItemClicked((ActionTarget) target, (RewardsAction) argument, view);
                break;
        }
    }
}
