package com.obrito.plugin;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One row of AccountCardAdapter: the card art, the card's title, its balance and last four digits.
 */
public class AccountCardViewHolder extends RecyclerView.ViewHolder {
    public final ImageView artView;
    public final TextView titleView;
    public final TextView balanceView;
    public final TextView subtitleView;

    public AccountCardViewHolder(@NonNull LinearLayout row) {
        super(row);
        artView = new ImageView(row.getContext());
        titleView = new TextView(row.getContext());
        balanceView = new TextView(row.getContext());
        subtitleView = new TextView(row.getContext());
        row.addView(artView);
        row.addView(titleView);
        row.addView(balanceView);
        row.addView(subtitleView);
    }

    public static AccountCardViewHolder create(ViewGroup parent) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AccountCardViewHolder(row);
    }

    public void setTheme(ConfigManager theme) {
        ThemeStyler styles = theme.getStyles();
        if (styles == null) {
            return;
        }
        styles.applySurfaceBackground(itemView);
        styles.applyTextOnSurface(titleView);
        styles.applyTextOnSurface(balanceView);
        styles.applyTextOnSurface(subtitleView);
    }

    public void bind(AccountCardAdapter.AccountItem item, AccountCardAdapter.OnAccountClickListener listener) {
        titleView.setText(item.getTitle());
        balanceView.setText(item.getMaskedNumber());
        subtitleView.setText(item.getSubtitle());
        if (!TextUtils.isEmpty(item.getArtUrl())) {
            ImageLoader.loadImage(item.getArtUrl(), artView);
        } else {
            artView.setImageDrawable(null);
        }
        itemView.setOnClickListener(new ButtonClickListener(item, listener));
    }
}
