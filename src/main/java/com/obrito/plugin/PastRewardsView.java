/*
 * List screen for past reward certificates. initView inflates the layout into this view and sets
 * up a vertical list with divider lines, and bindRewards later installs a CertificateAdapter for
 * the given rewards and config. bindRewards relies on the RecyclerView found during inflation, so
 * it has to follow construction.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PastRewardsView extends ConstraintLayout {
    public RecyclerView recyclerView;
    public CertificateAdapter adapter;

    public PastRewardsView(Context context) {
        this(context, null, 0);
    }

    public PastRewardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        // Inflation uses getContext() while the layout manager uses the passed context; both come
        // from the same constructor call.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_past_rewards_view, this, true);
        recyclerView = findViewById(R.id.pastRewardsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
    }

    public void bindRewards(ConfigManager config, List<Certificate> rewards) {
        // Each call builds a new adapter and replaces the old one instead of updating its data.
        adapter = new CertificateAdapter(config, rewards);
        recyclerView.setAdapter(adapter);
    }
}
