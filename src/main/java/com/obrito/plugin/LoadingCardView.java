/*
 * Shows a card image with a progress bar while loading. The constructor inflates the layout into
 * this view and keeps both children. bindCard styles the bar from config and, only when a banner
 * is given, sets a fixed card image with the banner's accessibility label.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class LoadingCardView extends FrameLayout
{
    public ImageView cardImage;
    public ProgressBar progressBar;

    public LoadingCardView(Context context)
    {
        super(context);
        initViews();
    }

    public final void initViews()
    {
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.sypi_digital_card_eligibility_loading_view, this, true);

        cardImage = loadingView.findViewById(R.id.ivCard);
        progressBar = loadingView.findViewById(R.id.progressBar);
    }

    public void bindCard(ConfigManager configManager, PromoBanner promoBanner)
    {
        // configManager and its styles are used before the banner null check, so they must be
        // present.
        configManager.getStyles().styleProgressBar(progressBar);
        if (promoBanner != null)
        {
            cardImage.setImageResource(R.drawable.sypi_ic_loading_card);
            cardImage.setContentDescription(promoBanner.getAccessibilityLabel());
        }
    }
}
