/*
 * Feeds offers into a RecyclerView carousel. Each row is sized to 70% of the parent's width, shows
 * the offer's image and reports taps to the listener given at construction. setOffers copies the
 * given list into the adapter's own list.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class OfferCarouselAdapter extends RecyclerView.Adapter<OfferCarouselAdapter.OfferViewHolder>
{
    public OnOfferClickListener listener;
    public List<Offer> offers = new ArrayList<>();

    public interface OnOfferClickListener
    {
        void onOfferSelected(Offer offer);
    }

    public OfferCarouselAdapter(OnOfferClickListener listener)
    {
        super();
        this.listener = listener;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View offerView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sypi_offer_carousel_item, parent, false);
        int parentWidth = parent.getMeasuredWidth();
        // Reads the parent's measured width at creation time, so a 1000 px parent gives 700 px
        // items.
        offerView.getLayoutParams().width = (int) (parentWidth * 0.7);
        return new OfferViewHolder(offerView);
    }

    @Override
    public int getItemCount()
    {
        return offers.size();
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position)
    {
        // load image for given offer; a recycled row without one drops the previous offer's image
        String imageUrl = offers.get(position).getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            holder.offerImage.setImageDrawable(null);
        } else {
            ImageLoader.loadImage(imageUrl, holder.offerImage);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.offerImage.getLayoutParams();
        int normalSpacing = (int) ViewUtils.dpToPx(16);
        int extraSpacing = (int) ViewUtils.dpToPx(16);
        // Margins are reset first because holders are reused across positions. The first item gets
        // only a start margin, the last only an end margin, and the others an end margin. A
        // single-item list takes the first-item branch.
        layoutParams.setMarginStart(0);
        layoutParams.setMarginEnd(0);
        if (position == 0)
        {
            layoutParams.setMarginStart(normalSpacing);
        }
        else if (position == offers.size() - 1)
        {
            layoutParams.setMarginEnd(normalSpacing);
        }
        else
        {
            layoutParams.setMarginEnd(extraSpacing);
        }
        // The lambda captures the position at bind time and looks the offer up in the list when
        // tapped.
        holder.itemView.setOnClickListener(v -> onOfferClicked(position, v));
    }

    private void onOfferClicked(int position, View v)
    {
        listener.onOfferSelected(offers.get(position));
    }

    public void setOffers(List<Offer> offers)
    {
        // Copies the element references, so later changes to the caller's list don't affect the
        // adapter.
        this.offers.clear();
        this.offers.addAll(offers);
    }

    public class OfferViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView offerImage;

        public OfferViewHolder(View v)
        {
            super(v);
            offerImage = v.findViewById(R.id.ivOffer);
        }
    }
}
