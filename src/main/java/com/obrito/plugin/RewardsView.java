/*
 * Scrollable rewards screen with a progress view, a card of redeemable certificates and a menu
 * list, each list in its own RecyclerView with a vertical LinearLayoutManager. The constructor
 * inflates and wires the layout. populate themes the screen and creates both adapters, and
 * updateCertificates later pushes new data into the existing certificate adapter. Taps from the
 * adapters reach the presenter through actionTarget and redeemListener and are dropped while no
 * presenter is set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RewardsView extends NestedScrollView {

    public RewardsPresenter presenter;
    public RecyclerView.LayoutManager menuLayoutManager;
    public RecyclerView.LayoutManager redeemableLayoutManager;
    public RecyclerView redeemableRecyclerView;
    public RedeemableRewardsAdapter adapterController;
    public RewardsMenuAdapter redeemableAdapter;
    public RecyclerView menuRecyclerView;
    public RewardsProgressView progressView;
    public CardView redeemableCard;

    public RewardsView(Context context) {

        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this view as the parent, so the layout's contents become children of the
        // scroll view.
        inflater.inflate(R.layout.sypi_rewards_view, this, true);

        progressView = findViewById(R.id.rewardsProgressView);
        redeemableCard = findViewById(R.id.redeemableRewardsCard);

        redeemableLayoutManager = new LinearLayoutManager(context);
        redeemableRecyclerView = findViewById(R.id.redeemableRewardsRecyclerView);
        redeemableRecyclerView.setLayoutManager(redeemableLayoutManager);

        menuRecyclerView = findViewById(R.id.rewardsMenuRecyclerView);
        menuLayoutManager = new LinearLayoutManager(context);
        menuRecyclerView.setLayoutManager(menuLayoutManager);
        // Only the menu list gets dividers.
        menuRecyclerView.addItemDecoration(
                new androidx.recyclerview.widget.DividerItemDecoration(menuRecyclerView.getContext(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));

    }

    public void setPresenter(RewardsPresenter presenter) {

        this.presenter = presenter;
    }

    public void populate(ConfigManager theme,
                         List<Certificate> certificates,
                         RewardsProgressView.RewardsDisplay rewardsProgress,
                         boolean hasRewards) {

        ThemeStyler styles = theme.getStyles();
        styles.applySurfaceBackground(redeemableCard);
        progressView.applyTheme(theme);
        progressView.bindRewards(rewardsProgress);

        // redeemableAdapter holds the menu adapter and drives menuRecyclerView; hasRewards is
        // passed to it.
        redeemableAdapter = new RewardsMenuAdapter(theme, actionTarget, hasRewards);
        menuRecyclerView.setAdapter(redeemableAdapter);

        // adapterController drives the certificates list; a new adapter is created on each
        // populate call.
        adapterController = new RedeemableRewardsAdapter(theme, certificates, redeemListener);
        redeemableRecyclerView.setAdapter(adapterController);
    }

    /**
     * Must follow populate, because adapterController stays null until then; a null argument
     * leaves that part unchanged.
     */
    public void updateCertificates(List<Certificate> certificates, RewardsProgressView.RewardsDisplay display) {

        if (certificates != null) {

            adapterController.setCertificates(certificates);
        }

        if (display != null) {

            progressView.bindRewards(display);
        }
    }

    /**
     * Field initializers run before the constructor body, so both listeners exist before populate
     * hands them to the adapters.
     */
    public ActionTarget actionTarget = new ActionTarget() {
        @Override
        public void onResult(RewardsAction action) {

            if (presenter != null) {
                presenter.onRewardsItemClicked(action);
            }
        }
    };

    public RedeemListener redeemListener = new RedeemListener() {
        @Override
        public void onRedeemClicked(int rewardPosition) {

            if (presenter != null) {
                // The position from the adapter is passed through unchanged.
                presenter.onRedeemClicked(rewardPosition);
            }
        }
    };

}
