/*
 * Shows a list of Certificate items as RecyclerView rows. setCertificates copies a new list into
 * the adapter and notifies the RecyclerView. Each holder styles its row once when it is created,
 * and bind fills the amount and expiry labels from configured content. bind also wires the redeem
 * button to report the row's position to the RedeemListener.
 */
package com.obrito.plugin;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RedeemableRewardsAdapter extends RecyclerView.Adapter<RedeemableRewardsAdapter.RewardViewHolder> {
    /**
     * The adapter's own list: setCertificates copies elements into it, so later changes to the
     * caller's list do not show until setCertificates runs again.
     */
    public List<Certificate> certificates = new ArrayList<>();
    public ConfigManager strings;
    public RedeemListener listener;

    public RedeemableRewardsAdapter(ConfigManager config, List<Certificate> certificates, RedeemListener listener) {
        this.strings = config;
        this.listener = listener;
        setCertificates(certificates);
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rewardRow = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sypi_redeemable_reward_item, parent, false);
        return new RewardViewHolder(rewardRow, strings);
    }

    @Override
    public int getItemCount() {
        return certificates.size();
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        holder.bind(position, certificates.get(position), listener, strings);
    }

    /**
     * A null list is ignored; an empty one clears the rows.
     */
    public synchronized void setCertificates(List<Certificate> receivedCertificates) {
        if (receivedCertificates == null) return;
        certificates.clear();
        certificates.addAll(receivedCertificates);
        // Rebinds every row, because no per-item changes are computed.
        notifyDataSetChanged();
    }

    public static class RewardViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText;
        public TextView expiryText;
        public TextView redeemButton;

        public RewardViewHolder(View itemView, ConfigManager config) {
            super(itemView);
            LinearLayout rewardContainerViews = itemView.findViewById(R.id.rewardDetailsViewGroup);
            amountText = itemView.findViewById(R.id.rewardAmount);
            expiryText = itemView.findViewById(R.id.rewardExpiry);
            redeemButton = itemView.findViewById(R.id.redemptionCTA);

            // Text colors are applied when the holder is created; bind sets the button color again
            // each time the row is bound.
            config.getStyles().applyTextColor(amountText, "onSurface");
            config.getStyles().applyTextColor(expiryText, "onSurface");
            redeemButton.setTextColor(config.getStyles().getColor("primary", Color.BLACK));
        }

        public void bind(int position, Certificate certificate, RedeemListener listener, ConfigManager strings) {
            amountText.setText(formatLabel(
                    RewardValueFormatter.formatRewardValue(certificate.getIssuedValue()),
                    strings.getContent("rewards", "rewardsView", "certificateAmountLabel")
            ));

            expiryText.setText(formatLabel(
                    certificate.getExpirationDate(),
                    strings.getContent("rewards", "rewardsView", "expirationLabel")
            ));

            redeemButton.setText(strings.getContent("rewards", "rewardsView", "redemptionCTALabel").getValue());
            redeemButton.setTextColor(strings.getStyles().getColor("primary", Color.BLACK));
            // The listener receives the position captured at bind time. Because data changes go
            // through notifyDataSetChanged, rows are rebound with current positions.
            redeemButton.setOnClickListener(view -> listener.onRedeemClicked(position));
        }

        /**
         * Replaces every occurrence of the content's key text inside its value with the given
         * value. For example, a value of "Amount: {amt}" with the key "{amt}" and "$10" becomes
         * "Amount: $10".
         */
        public final String formatLabel(String value, LocalizedText valueLabel) {
            return valueLabel.getValue().replace(valueLabel.getKey(), value);
        }
    }
}
