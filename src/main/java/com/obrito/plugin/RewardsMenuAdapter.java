/*
 * Shows the rewards menu as a RecyclerView with one row per RewardsAction constant, in declaration
 * order. Each row takes its label from the "rewards"/"rewardsView" content, keyed by the action's
 * button label, and reports taps to the ActionTarget with the tapped action. The row whose button
 * id is the past-rewards button is collapsed when the constructor flag is true. The first row
 * shows its divider.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RewardsMenuAdapter extends RecyclerView.Adapter<RewardsMenuAdapter.RewardsMenuViewHolder> {

    public final ConfigManager themeManager;
    public final ActionTarget menuListener;
    public List<RewardsAction> rewards = Collections.emptyList();

    public boolean pastRewardsHidden = false;

    public RewardsMenuAdapter(ConfigManager themeManager, ActionTarget menuListener, boolean enabled) {
        this.themeManager = themeManager;
        this.menuListener = menuListener;
        // The enum list replaces the empty default, so the item count is fixed at the number of
        // RewardsAction constants.
        this.rewards = Arrays.asList(RewardsAction.values());
        this.pastRewardsHidden = enabled;
    }

    @Override
    public RewardsMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View mItemView = mInflater.inflate(R.layout.sypi_rewards_menu_item, parent, false);
        return new RewardsMenuViewHolder(mItemView, themeManager);
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    @Override
    public void onBindViewHolder(RewardsMenuViewHolder holder, int position) {
        RewardsAction item = rewards.get(position);
        if(position == 0){
            View divider = RewardsMenuViewHolder.getDivider(holder);
            divider.setVisibility(View.VISIBLE);
        }
        // A hidden row is both GONE and given 0 by 0 layout params, so it takes no space in the
        // list. Such a row is never bound, so it gets no label or click listener.
        if(item.getButtonId() == R.id.pastRewardsButton && pastRewardsHidden) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            holder.bind(item, menuListener, themeManager);
        }
    }

    public class RewardsMenuViewHolder extends RecyclerView.ViewHolder {

        public TextView labelView;
        public View rootView;
        public ImageView caretView;
        public View dividerView;

        public RewardsMenuViewHolder(View itemView, ConfigManager themeManager) {
            super(itemView);
            this.rootView = itemView;
            this.labelView = itemView.findViewById(R.id.label);
            this.caretView = itemView.findViewById(R.id.caret);
            this.dividerView = itemView.findViewById(R.id.divider);

            // The caret tint is applied once per holder, when the row view is created, not on each
            // bind.
            themeManager.getStyles().applyImageTint(caretView, "primary");
        }

        public static View getDivider(RewardsMenuViewHolder holder) {
            return holder.dividerView;
        }

        public void bind(RewardsAction item, ActionTarget menuListener, ConfigManager themeManager) {
            LocalizedText label = themeManager
                    .getContent("rewards", "rewardsView", item.getButtonLabel());
            label.applyTextStyle(labelView);
            // The click listener is replaced on every bind, so a recycled row reports the action
            // it currently shows.
            rootView.setOnClickListener(v -> onItemClicked(menuListener, item, v));
        }

        public static void onItemClicked(ActionTarget listener, RewardsAction item, View v) {
            listener.onResult(item);
        }
    }
}
