/*
 * Binds the offers area of a layout and switches it between loading, no offers, one offer and
 * several offers. The constructor looks up every widget once, and applyTheme fills texts and
 * colours from ConfigManager. showOffers chooses the state from the list size. Every show method
 * sets the visibility of the same four elements, so exactly one state shows at a time. Taps on the
 * single offer image or on a carousel item are passed to the OfferClickListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.model.Offer;
import com.obrito.plugin.widget.DotsIndicator;

import java.util.List;

public class OffersPresenter {
    public TextView offersLabel;
    public RecyclerView offersList;
    public TextView noOffersText;
    public DotsIndicator dotsIndicator;
    public ImageView offerImage;
    public ImageView offerIcon;
    public Group multipleOffersGroup;
    public Group noOffersGroup;
    public ProgressBar progressView;
    public final OfferClickListener listener;

    public interface OfferClickListener {
        void onOfferSelected(Offer offer);
    }

    public OffersPresenter(ViewGroup view, OfferClickListener listener) {
        this.listener = listener;
        Context context = view.getContext();
        offersLabel = view.findViewById(R.id.tvOffersLabel);
        offersList = view.findViewById(R.id.rvOffers);
        noOffersText = view.findViewById(R.id.tvNoOffers);
        dotsIndicator = view.findViewById(R.id.dotsIndicator);
        offerImage = view.findViewById(R.id.ivOffer);
        offerIcon = view.findViewById(R.id.ivOfferIcon);
        multipleOffersGroup = view.findViewById(R.id.multipleOffersGroup);
        noOffersGroup = view.findViewById(R.id.noOffersGroup);
        progressView = view.findViewById(R.id.offerProgressView);

        // The snap helper is attached only when the layout contains rvOffers; it makes a
        // horizontal fling settle on a single item, like a pager.
        if (offersList != null) {
            new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(offersList);
        }
    }

    public void applyTheme(ConfigManager config) {
        ThemeStyler styler = config.getStyles();

        // Both labels read their text from the account, home, offer content path, keyed header and
        // noOffersMessage.
        config.getContent("account", "home", "offer", "header").applyToTextView(offersLabel);
        config.getContent("account", "home", "offer", "noOffersMessage").applyToTextView(noOffersText);
        styler.styleProgressBar(progressView);

        // The page dots take the theme's accent colour, and the offer icon is tinted with the
        // primary colour below.
        int color = styler.getAccentColor();
        dotsIndicator.setColor(color);

        styler.applyImageTint(offerIcon, "primary");
    }

    /**
     * Hides all three content states and shows only the spinner until showOffers is called.
     */
    public void showLoading() {
        multipleOffersGroup.setVisibility(View.GONE);
        noOffersGroup.setVisibility(View.GONE);
        offerImage.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public final void showMultipleOffers(List<Offer> offers) {
        // The adapter forwards item taps straight to the presenter's listener.
        OfferCarouselAdapter adapter = new OfferCarouselAdapter(this.listener::onOfferSelected);
        adapter.setOffers(offers);
        // One dot per offer; for example, three offers give three dots, and the dot index follows
        // the scroll below.
        dotsIndicator.addDots(offers.size());
        Context context = offersList.getContext();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false);
        offersList.setLayoutManager(layoutManager);
        offersList.setAdapter(adapter);
        offersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // findFirstCompletelyVisibleItemPosition returns -1 while no item is fully on
                // screen mid-swipe. The guard keeps the current dot until the snap finishes, for
                // example moving from 0 to 1 only when the second card is fully visible.
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (position >= 0) {
                    dotsIndicator.setPosition(position);
                }
            }
        });

        multipleOffersGroup.setVisibility(View.VISIBLE);
        noOffersGroup.setVisibility(View.GONE);
        offerImage.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    public void showOffers(List<Offer> offers) {
        // The offers list must not be null. An empty list shows the no-offers message, one offer
        // shows a single image, and two or more use the carousel.
        if (offers.isEmpty()) {
            showNoOffers();
        } else if (offers.size() == 1) {
            showSingleOffer(offers.get(0));
        } else {
            showMultipleOffers(offers);
        }
    }

    public final void showSingleOffer(Offer offer) {
        ImageLoader.loadImage(offer.getImageUrl(), offerImage);
        multipleOffersGroup.setVisibility(View.GONE);
        offerImage.setVisibility(View.VISIBLE);
        noOffersGroup.setVisibility(View.GONE);
        // The click listener is replaced on each call, so a tap always reports the offer passed
        // most recently.
        offerImage.setOnClickListener(view -> onOfferClicked(offer, view));
        progressView.setVisibility(View.GONE);
    }

    private void onOfferClicked(Offer offer, View view) {
        listener.onOfferSelected(offer);
    }

    public final void showNoOffers() {
        multipleOffersGroup.setVisibility(View.GONE);
        offerImage.setVisibility(View.GONE);
        noOffersGroup.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }
}
