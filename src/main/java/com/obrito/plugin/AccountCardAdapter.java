/*
 * Turns card summaries into RecyclerView rows. AccountItem is built from a CardSummary and a
 * card-art banner lookup. setItems loads items into the adapter's own list. onCreateViewHolder
 * gives every AccountCardViewHolder the shared theme, and onBindViewHolder binds each row's item
 * together with the click listener.
 */
package com.obrito.plugin;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AccountCardAdapter extends RecyclerView.Adapter {
    public interface OnAccountClickListener {
        void onAccountClick(AccountItem item);
    }

    public static class AccountItem {
        public Integer sortOrder;
        public String title;
        public String maskedNumber;
        public String artUrl;
        public String subtitle;

        /**
         * Card art comes from the banner registered under "account_page_card_art" for the card's
         * art label; with no banner the URL is an empty string. The title joins name and last
         * four, so "Gold" and "1234" give "Gold (x1234)". maskedNumber holds the formatted current
         * balance, not a card number, and subtitle repeats the last four digits.
         */
        public AccountItem(AccountSession.CardSummary summary, BannerConfig bannerManager) {
            PromoBanner banner = bannerManager.findBanner("account_page_card_art", summary.getCardArtLabelValue());
            artUrl = (banner != null) ? banner.getImageUrl() : "";

            title = String.format("%s (x%s)", summary.getCardNameValue(), summary.getLast4Value());
            maskedNumber = ExternalLinks.formatCurrencyString(summary.getCurrentBalanceValue());
            sortOrder = summary.getIndexValue();
            subtitle = summary.getLast4Value();
        }

        public Integer getSortOrder() {
            return sortOrder;
        }

        public String getTitle() {
            return title;
        }

        public String getMaskedNumber() {
            return maskedNumber;
        }

        public String getArtUrl() {
            return artUrl;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    public final List<AccountItem> items = new ArrayList<>();
    public final OnAccountClickListener clickListener;
    public final ConfigManager theme;

    public AccountCardAdapter(OnAccountClickListener clickListener, ConfigManager theme) {
        this.clickListener = clickListener;
        this.theme = theme;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter.
     */
    public void setItems(List<AccountItem> list) {
        items.clear();
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only AccountCardViewHolder rows are bound, and a null entry in the list leaves the row
        // as it was.
        if (holder instanceof AccountCardViewHolder) {

            final AccountItem item = items.get(position);

            if (item != null) {
                ((AccountCardViewHolder) holder).bind(item, clickListener);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AccountCardViewHolder holder = AccountCardViewHolder.create(parent);
        holder.setTheme(theme);
        return holder;
    }

    /**
     * A null listener drops the click.
     */
    public static void handleClick(OnAccountClickListener listener, AccountItem item, View view) {
        if (listener != null) {
            listener.onAccountClick(item);
        }
    }
}
