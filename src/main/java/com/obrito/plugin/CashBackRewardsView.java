/*
 * Scrolling cash-back rewards screen. initViews inflates the layout, caches its children and gives
 * the category list a linear layout manager. A presenter first calls bindContent for config text
 * and styles, then pushes data through setCategories, updateRewards and loadBanner. Taps on the
 * terms link and the banner are forwarded to the CashBackRewardsPresenter given to setListener.
 * Amounts are cent values formatted by RewardsSummary.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CashBackRewardsView extends NestedScrollView {
	public ImageView bannerImage;
	public TextView cardTitleText;
	public TextView currentAmountText;
	public TextView cardDescriptionText;
	public TextView termsLinkText;
	public TextView breakdownTitleText;
	public TextView totalEarnedText;
	public TextView totalThisYearText;
	public View dividerView;
	public CashBackCategoryAdapter categoryAdapter;
	public RecyclerView categoryRecyclerView;
	public RecyclerView.LayoutManager layoutManager;
	/**
	 * onDetailsClicked calls this without a null check, so setListener must run before the terms
	 * link can be tapped; banner taps do check for null.
	 */
	public CashBackRewardsPresenter listener;

	public CashBackRewardsView(Context context) {
		super( context );
		initViews( context );
	}

	public final void initViews(Context context) {
		// Inflating with attach set to true puts the layout inside this view, which is why the
		// findViewById calls below resolve.
		LayoutInflater.from( context ).inflate( R.layout.sypi_cash_back_rewards_view, this, true );
		// info
		bannerImage = findViewById( R.id.ivBannerImage );
		cardTitleText = findViewById( R.id.tvCashBackCardTitle );
		currentAmountText = findViewById( R.id.tvCashBackCurrentAmount );
		cardDescriptionText = findViewById( R.id.tvCashBackCardDescription );
		termsLinkText = findViewById( R.id.tvCashBackProgramTerms );
		// breakdown
		breakdownTitleText = findViewById( R.id.tvCashBackRewardsBreakDownTitle );
		layoutManager = new LinearLayoutManager( context );
		categoryRecyclerView = findViewById( R.id.categoryCashBackRewardsRecyclerView );
		categoryRecyclerView.setLayoutManager( layoutManager );
		//total earned
		dividerView = findViewById( R.id.divider );
		totalEarnedText = findViewById( R.id.tvCashBackTotalRewardsEarnedThisYear );
		totalThisYearText = findViewById( R.id.tvTotalAmountThisYear );

		// Runs last, because it needs termsLinkText to be found already.
		bindClickListeners();
	}

	public void showRewards( RewardsSummary rewards ) {
		// Both values come from cent amounts formatted by ExternalLinks.formatCents.
		totalThisYearText.setText( String.valueOf( rewards.getFormattedYearlyTotal() ) );
		currentAmountText.setText( String.valueOf( rewards.getFormattedCorrectedBalance() ) );
	}

	public void setBannerImage( PromoBanner promoBanner ) {
		ImageLoader.loadImage( promoBanner.getImageUrl(), bannerImage );
	}

	public void bindClickListeners() {
		termsLinkText.setOnClickListener( view -> onDetailsClicked( view ) );
	}

	public void setListener( CashBackRewardsPresenter listener ) {
		this.listener = listener;
	}

	public void bindContent(ConfigManager configMgr, List<Category> items, Rewards rewards ) {
		// Without config or styles, nothing is bound. categoryAdapter then stays null, and a later
		// setCategories call with a non-empty list creates it.
		if ( configMgr == null || configMgr.getStyles() == null ) {
			return;
		}
		ThemeStyler theme = configMgr.getStyles();
		cardTitleText.setText( configMgr.getContent( "cashBackRewards", "details", "cardTitle" ).getValue() );
		// Only an exact zero yearly total picks the zero-balance text; any other value, negative
		// included, uses the normal description.
		if (rewards.getYearlyCashBackTotal() != 0) {
			cardDescriptionText.setText( configMgr.getContent( "cashBackRewards", "details", "cardDescription" ).getValue() );
		} else {
			cardDescriptionText.setText( configMgr.getContent( "cashBackRewards", "details", "zeroBalanceDescription" ).getValue() );
		}
		termsLinkText.setText( configMgr.getContent( "cashBackRewards", "details", "termsLinkText" ).getValue() );
		breakdownTitleText.setText( configMgr.getContent( "cashBackRewards", "details", "breakDownTitle" ).getValue() );
		totalEarnedText.setText( configMgr.getContent( "cashBackRewards", "details", "totalEarnedRewards" ).getValue() );

		theme.applyBackground( this );
		termsLinkText.setTextColor( configMgr.getStyles().getPrimaryColor() );
		configMgr.getStyles().applyTextOnSurface( currentAmountText );
		configMgr.getStyles().applyTextOnSurface( totalEarnedText );
		configMgr.getStyles().applyTextOnSurface( totalThisYearText );
		// Each bindContent call replaces the adapter with a new one built from items.
		categoryAdapter = new CashBackCategoryAdapter( items );
		categoryRecyclerView.setAdapter( categoryAdapter );
	}

	public void setCategories( List<Category> categories ) {
		// A null or empty list hides the breakdown title, divider and both total texts, and leaves
		// the adapter as it was.
		if ( categories == null || categories.isEmpty() ) {
			hideRewardsSections();
		} else if ( categoryAdapter == null ) {
			categoryAdapter = new CashBackCategoryAdapter( categories );
			categoryRecyclerView.setAdapter( categoryAdapter );
		} else {
			categoryAdapter.setCategories( categories );
		}
	}

	public void hideRewardsSections() {
		breakdownTitleText.setVisibility( GONE );
		dividerView.setVisibility( GONE );
		totalEarnedText.setVisibility( GONE );
		totalThisYearText.setVisibility( GONE );
	}

	@SuppressLint("SetTextI18n")
	public void updateRewards( RewardsSummary data ) {
		// The test compares formatted text: null data or a yearly total formatted exactly as
		// "0.00" shows the fixed "$0.00" and leaves the yearly total text unchanged. Any other
		// formatted string goes through showRewards.
		if ( data != null && !data.getFormattedYearlyTotal().equals( "0.00" ) ) {
			showRewards( data );
		} else {
			currentAmountText.setText( "$0.00" );
		}
	}

	/**
	 * Formatting is done again on each getter call, from the wrapped Rewards.
	 */
	public static class RewardsSummary {
		public final Rewards rewards;

		public RewardsSummary(Rewards rewards) {
			this.rewards = rewards;
		}

		public String getFormattedCorrectedBalance() {
			return ExternalLinks.formatCents( rewards.getCorrectedBalance() );
		}

		public String getFormattedYearlyTotal() {
			return ExternalLinks.formatCents( rewards.getYearlyCashBackTotal() );
		}
	}

	public void loadBanner( BannerConfig banners ) {
		// Looks up the banner for the "cash_back_breakdown" placement; if none is found, the image
		// and its click handler are left untouched.
		PromoBanner promoBanner = banners.findBannerInternal( "cash_back_breakdown", null, true );
		if ( promoBanner != null ) {
			setBannerImage( promoBanner );
			bannerImage.setOnClickListener( v -> onBannerClicked( promoBanner, v ) );
		}
	}

	private void onDetailsClicked( View v ) {
		listener.openTermsPage();
	}

	/**
	 * Package-private, and a no-op when no listener has been set.
	 */
	void onBannerClicked( PromoBanner promoBanner, View v ) {
		if ( listener != null ) {
			listener.onOfferClicked( promoBanner );
		}
	}
}
