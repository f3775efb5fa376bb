/*
 * Wraps an in-app feedback card with five rating images and reports the chosen rating as 1 to 5.
 * The constructor finds the views and gives all five images one click handler. bind styles texts
 * and buttons from the appFeedback card content and shows the card only when the appFeedback
 * feature flag is on. setListener supplies the receiver for ratings.
 */
package com.obrito.plugin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FeedbackCard {
    public interface OnRatingListener {
        void onRatingSelected(int rating);
    }

    public ViewGroup feedbackCard;
    public TextView title;
    public TextView rateGood;
    public TextView rateBad;
    public TextView rateNeutral;

    public ImageView rateImage1;
    public ImageView rateImage2;
    public ImageView rateImage3;
    public ImageView rateImage4;
    public ImageView rateImage5;

    public OnRatingListener listener;

    public FeedbackCard(View view) {
        feedbackCard = view.findViewById(R.id.feedbackCard);
        title = view.findViewById(R.id.tvFeedbackTitle);
        rateBad = view.findViewById(R.id.tvRateBad);
        rateNeutral = view.findViewById(R.id.tvRateNeutral);
        rateGood = view.findViewById(R.id.tvRateGood);
        rateImage1 = view.findViewById(R.id.imgRate1);
        rateImage2 = view.findViewById(R.id.imgRate2);
        rateImage3 = view.findViewById(R.id.imgRate3);
        rateImage4 = view.findViewById(R.id.imgRate4);
        rateImage5 = view.findViewById(R.id.imgRate5);


        // One shared listener is enough because onRateClicked tells the images apart by view id.
        View.OnClickListener listener = this::onRateClicked;
        rateImage1.setOnClickListener(listener);
        rateImage2.setOnClickListener(listener);
        rateImage3.setOnClickListener(listener);
        rateImage4.setOnClickListener(listener);
        rateImage5.setOnClickListener(listener);
    }

    public void bind(ConfigManager config) {
        ThemeStyler styler = config.getStyles();

        styler.applySurfaceBackground(feedbackCard);

        config.getContent("appFeedback","card","title")
                .applyTextStyle(title);

        config.getContent("appFeedback","card","rateBad")
                .applyTextStyle(rateBad);

        config.getContent("appFeedback","card","rateGood")
                .applyTextStyle(rateGood);

        config.getContent("appFeedback","card","rateNeutral")
                .applyTextStyle(rateNeutral);

        rateBad.setAlpha(0.6f);
        rateGood.setAlpha(0.6f);
        rateNeutral.setAlpha(0.6f);

        // Each image takes its accessibility label from its own key, rate1Button to rate5Button,
        // so screen readers can tell the five buttons apart.
        styleRateButton(rateImage1, config, styler, "rate1Button");
        styleRateButton(rateImage2, config, styler, "rate2Button");
        styleRateButton(rateImage3, config, styler, "rate3Button");
        styleRateButton(rateImage4, config, styler, "rate4Button");
        styleRateButton(rateImage5, config, styler, "rate5Button");


        // The feature defaults to false, so a configuration without the "appFeedback" flag hides
        // the whole card.
        feedbackCard.setVisibility(config.getFeatures().getBoolean("appFeedback", false) ? View.VISIBLE: View.GONE);
    }

    public void setListener(OnRatingListener listener) {
        this.listener = listener;
    }

    /**
     * Tints the image with the theme's primary color and sets its content description from the
     * appFeedback card entry named by key.
     */
    public final void styleRateButton(ImageView button, ConfigManager config,  ThemeStyler styler, String key) {
        button.setColorFilter(styler.getPrimaryColor());

        button.setContentDescription(config.getContent("appFeedback","card",key)
                .getAccessibilityLabel());
    }

    private void onRateClicked(View view) {
        // any view other than the first four rating images counts as the top rating
        int rating = 5;

        int id = view.getId();

        if (id == R.id.imgRate1) {
            rating = 1;
        } else if (id == R.id.imgRate2) {
            rating = 2;
        } else if (id == R.id.imgRate3) {
            rating = 3;
        } else if (id == R.id.imgRate4) {
            rating = 4;
        } else if (id == R.id.imgRate5) {
            rating = 5;
        }

        // With no listener set, a tap does nothing; setListener may be called before or after
        // bind.
        if (listener != null) {
            listener.onRatingSelected(rating);
        }
    }
}
