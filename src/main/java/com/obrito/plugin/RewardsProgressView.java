/*
 * A ConstraintLayout that inflates one layout holding both a linear and a circular rewards
 * progress display, then fills in and shows only one of them. The constructors inflate the layout
 * and look up the child views. applyTheme reads colors, the linear-mode feature flag and the text
 * strings from ConfigManager into fields, and bindRewards then reads those fields. So applyTheme
 * must run before bindRewards: otherwise the circular mode is chosen and the label's description
 * prints as "null". RewardsDisplay turns a Rewards object into the texts and numbers the two modes
 * show.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.ArcProgress;

public class RewardsProgressView extends ConstraintLayout {

    /**
     * Holds the Rewards object and derives display values from it on each call, so it shows any
     * later changes to that object.
     */
    public static class RewardsDisplay {
        public final Rewards rewards;

        public RewardsDisplay(Rewards rewards) {
            this.rewards = rewards;
        }
        public int getPercentToNextReward() {
            return rewards.getPercentToNextReward();
        }
        public String getBalanceText() {
            String denomination = rewards.getCurrentBalanceDenomination();
            // Putting the constant first means a null denomination falls to the plain-number
            // branch instead of throwing.
            if ("CENTS".equals(denomination)) {
                return ExternalLinks.formatCents( rewards.getCorrectedBalance() );
            } else {
                return String.valueOf(rewards.getCorrectedBalance());
            }
        }
        public String getCertificateDollarsText() {
            return RewardValueFormatter.formatRewardValue(rewards.getTotalAvailableCertificateDollars());
        }
        public String getNextCertificateDenomination() {
            return rewards.getAmountToNextCertificateDenomination();
        }
        public int getCertificateThreshold() {
            return rewards.getCertificateThreshold();
        }
    }

    public TextView rewardsProgressLabel;

    public ViewGroup linearRewardsProgressViewGroup;
    public TextView linearRewardAmount;
    public TextView linearPointsAccrued;
    public TextView linearPointsMax;
    public ProgressBar linearProgressBar;

    public ViewGroup circularRewardsProgressViewGroup;
    public TextView circularRewardsAmount;
    public TextView circularRewardsSubtext;
    public ArcProgress circularProgressBar;

    public boolean linearRewards;
    public String dollarsProgressDescription;
    public String pointsProgressDescription;
    public String circularSubtextText;

    /**
     * Every constructor path calls initViews exactly once, so the child fields are set before any
     * other method can use them.
     */
    public RewardsProgressView(Context context) {
        super(context);
        initViews(context);
    }

    public RewardsProgressView(Context context, AttributeSet attributeSet) {
        // Passes 0 as the default style attribute, so the three-argument constructor does the
        // inflation.
        this(context, attributeSet, 0);
    }

    public RewardsProgressView(Context context, AttributeSet attributeSet, int x) {
        super(context, attributeSet, x);
        initViews(context);
    }

    public final void initViews(Context context) {
        // attachToRoot is true, so the inflated views become children of this layout, and the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.sypi_rewards_progress_view, this, true);

        rewardsProgressLabel = findViewById(R.id.rewardsProgressLabel);

        linearRewardsProgressViewGroup = findViewById(R.id.linearRewardsProgressViewGroup);
        linearRewardAmount = findViewById(R.id.tvLinearRewardAmount);
        linearPointsAccrued = findViewById(R.id.tvLinearPointsAccrued);
        linearPointsMax = findViewById(R.id.tvLinearPointsMax);
        linearProgressBar = findViewById(R.id.linearProgressBar);
        findViewById(R.id.centerPoint); // result unused

        circularRewardsProgressViewGroup = findViewById(R.id.circularRewardsProgressViewGroup);
        circularRewardsAmount = findViewById(R.id.tvCircularRewardsAmount);
        circularRewardsSubtext = findViewById(R.id.tvCircularRewardsSubtext);
        circularProgressBar = findViewById(R.id.circularProgressBar);
    }

    public final boolean isLinearRewardsEnabled(ConfigManager configManager) {
        // A missing "rewardsLinear" feature reads as false, which selects the circular display.
        return configManager.getFeatures().getBoolean("rewardsLinear", false);
    }

    public void applyTheme(ConfigManager configManager) {
        configManager.getStyles().applySurfaceBackground(this);

        // The primary color fills the finished part of the arc, and the quaternary color fills the
        // unfinished part.
        int circleStrokeColor = configManager.getStyles().getPrimaryColor();
        int circleProgressColor = configManager.getStyles().getQuaternaryColor();

        circularProgressBar.setFinishedStrokeColor(circleStrokeColor);
        circularProgressBar.setUnfinishedStrokeColor(circleProgressColor);

        configManager.getStyles().applyTextOnBackground(circularRewardsAmount);
        configManager.getStyles().styleProgressBar(linearProgressBar);
        configManager.getStyles().applyTextOnBackground(linearPointsAccrued);
        configManager.getStyles().applyTextOnBackground(linearPointsMax);
        configManager.getStyles().applyTextOnBackground(circularRewardsSubtext);
        configManager.getStyles().applyTextOnBackground(rewardsProgressLabel);

        // These fields are kept for bindRewards and the show methods. Calling applyTheme again
        // with another ConfigManager replaces them.
        linearRewards = isLinearRewardsEnabled(configManager);
        dollarsProgressDescription = configManager.getContent("rewards", "progressView", "dollarsProgressDescription").getValue();
        pointsProgressDescription = configManager.getContent("rewards", "progressView", "pointsProgressDescription").getValue();

        configManager.getContent("rewards", "progressView", "noRewardsLabel").getValue(); //unused
        circularSubtextText = configManager.getContent("rewards", "progressView", "circularRewardsSubtext").getValue();
    }

    private void setRewardsProgressLabel(RewardsDisplay rewardsDisplay) {
        // The label is the certificate dollars text, a space, then one description. The dollars
        // description is used only when the next-certificate value equals "CENTS"; any other value
        // gets the points description. That value must not be null, because equals is called on
        // it.
        String rewardsProgressLabelText = String.format(
                "%s %s",
                rewardsDisplay.getCertificateDollarsText(),
                rewardsDisplay.getNextCertificateDenomination().equals("CENTS") ? dollarsProgressDescription : pointsProgressDescription
        );

        rewardsProgressLabel.setText(rewardsProgressLabelText);
    }

    public final void showCircularProgress(RewardsDisplay rewardsDisplay) {
        circularRewardsAmount.setText(String.valueOf(rewardsDisplay.getBalanceText()));
        // With max fixed at 100, the progress value is a percent. For example, 40 fills 40 of 100
        // units of the arc.
        circularProgressBar.setMax(100);
        circularProgressBar.setProgress(rewardsDisplay.getPercentToNextReward());
        linearRewardsProgressViewGroup.setVisibility(GONE);
        circularRewardsProgressViewGroup.setVisibility(VISIBLE);
        circularRewardsSubtext.setText(circularSubtextText);
    }

    public final void showLinearProgress(RewardsDisplay rewardsDisplay) {
        // The amount view shows the balance text run through formatCurrencyString, while the
        // accrued view shows the same text unformatted.
        linearRewardAmount.setText(ExternalLinks.formatCurrencyString(rewardsDisplay.getBalanceText()));
        linearPointsMax.setText(String.valueOf(rewardsDisplay.getCertificateThreshold()));
        linearPointsAccrued.setText(String.valueOf(rewardsDisplay.getBalanceText()));
        // The bar is scaled to 0–100 by percent, not by the threshold shown in linearPointsMax.
        linearProgressBar.setMax(100);
        linearProgressBar.setProgress(rewardsDisplay.getPercentToNextReward());

        circularRewardsProgressViewGroup.setVisibility(GONE);
        linearRewardAmount.setVisibility(VISIBLE);
        linearRewardsProgressViewGroup.setVisibility(VISIBLE);
    }

    /**
     * Sets the label first, then picks one display from the flag stored by the most recent
     * applyTheme.
     */
    public void bindRewards(RewardsDisplay rewardsDisplay) {
        setRewardsProgressLabel(rewardsDisplay);
        if (linearRewards) {
            showLinearProgress(rewardsDisplay);
        } else {
            showCircularProgress(rewardsDisplay);
        }
    }
}
