/*
 * Shows the outcome of an apply decision in a full-screen scrolling view. The constructor runs
 * init, which inflates the layout, collects the child views and routes both button clicks through
 * static forwarders to private handlers. bindDecision then styles every view, sets the support
 * button's label to the resolved phone number and fills the text and visibility for the fraud,
 * referred or declined case. Text comes from configManager content under the "apply" section,
 * keyed by case. Colors come from its ThemeStyler. showApprovalButton sets the call-to-action
 * label when the approval case uses this view.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

public class ApplyDecisionView extends NestedScrollView {

	/**
	 * findViews assigns every view field from the inflated layout. Methods that touch these fields
	 * assume init has run, which the constructor does.
	 */
	public View headerBackground;
	public TextView headerTitle;
	public TextView infoTitle;
	public TextView referenceLabel;
	public TextView referenceNumber;
	public TextView supportTitle;
	public TextView supportSubtitle;
	public AppCompatButton supportButton;
	public AppCompatButton ctaButton;
	/**
	 * This may be null; both click handlers check it, so clicks before setListener are dropped.
	 */
	public ApplyResultPresenter listener;

	@SuppressWarnings("unused")
	public ApplyDecisionView(final Context context) {
		super(context);
		// init must run after super, because it needs getContext for the inflater.
		init();
	}

	public final void init() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		setLayoutParams(params);
		// Fill-viewport stretches the inflated content to the full height when it is shorter than
		// the screen.
		setFillViewport(true);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With attachToRoot true the layout becomes this view's child, so findViews can only run
		// after this line.
		inflater.inflate(R.layout.sypi_apply_decision, this, true);
		findViews();
		ctaButton.setOnClickListener(view -> forwardCtaClick(this, view));
		supportButton.setOnClickListener(view -> forwardSupportClick(this, view));
	}

	public void bindDecision(final ConfigManager configManager, final ApprovalInfo approvalInfo) {
		applyStyles(configManager);

		// The number is set before the case switch, so the button carries text even in cases that
		// hide it, and onSupportClicked sends whatever text is here.
		String phone = resolvePhoneNumber(configManager, approvalInfo);
		supportButton.setText(phone);

		// Any type other than FRAUD or REFERRED, APPROVAL included, takes the declined layout.
		switch(approvalInfo.getApprovalType()) {
			case FRAUD:
				showFraud(configManager, approvalInfo);
				break;
			case REFERRED:
				showReferred(configManager, approvalInfo);
				break;
			default:
				showDeclined(configManager);
				break;
		}
	}

	public final void showFraud(final ConfigManager configManager, final ApprovalInfo approvalInfo) {
		configManager.getContent("apply", "fraud", "headerTitle").applyToTextView(headerTitle);
		configManager.getContent("apply", "fraud", "informationTitle").applyToTextView(infoTitle);
		configManager.getContent("apply", "fraud", "supportTitle").applyToTextView(supportTitle);
		configManager.getContent("apply", "fraud", "supportSubtitle").applyToTextView(supportSubtitle);

		// The fraud case hides the reference line but shows the whole support section.
		referenceLabel.setVisibility(GONE);
		referenceNumber.setVisibility(GONE);

		supportTitle.setVisibility(VISIBLE);
		supportSubtitle.setVisibility(VISIBLE);
		supportButton.setVisibility(VISIBLE);
	}

	public final void showReferred(final ConfigManager configManager, final ApprovalInfo approvalInfo) {
		configManager.getContent("apply", "referred", "headerTitle").applyToTextView(headerTitle);
		configManager.getContent("apply", "referred", "informationTitle").applyToTextView(infoTitle);
		configManager.getContent("apply", "referred", "reference").applyToTextView(referenceLabel);
		configManager.getContent("apply", "referred", "supportTitle").applyToTextView(supportTitle);
		configManager.getContent("apply", "referred", "supportSubtitle").applyToTextView(supportSubtitle);
		// Only the reference label comes from config; the number itself comes from approvalInfo.
		referenceNumber.setText(approvalInfo.getReferenceNumber());

		referenceLabel.setVisibility(VISIBLE);
		referenceNumber.setVisibility(VISIBLE);

		supportTitle.setVisibility(VISIBLE);
		supportSubtitle.setVisibility(VISIBLE);
		supportButton.setVisibility(VISIBLE);
	}

	/**
	 * The declined case hides both the reference and the support sections, and it sets the
	 * call-to-action button's content.
	 */
	public final void showDeclined(final ConfigManager configManager) {
		configManager.getContent("apply", "declined", "headerTitle").applyToTextView(headerTitle);
		configManager.getContent("apply", "declined", "informationTitle").applyToTextView(infoTitle);
		configManager.getContent("apply", "declined", "continueButton").applyToButton(ctaButton);

		referenceLabel.setVisibility(GONE);
		referenceNumber.setVisibility(GONE);

		supportTitle.setVisibility(GONE);
		supportSubtitle.setVisibility(GONE);
		supportButton.setVisibility(GONE);
	}

	/**
	 * Picks a config phone number by approval type. FRAUD reads the fraud entry. APPROVAL reads
	 * "plcc" when the product type equals "plcc" ignoring case, so "PLCC" matches, and "dualCard"
	 * otherwise, including when the type is null. Every other type reads "customerService".
	 */
	public final String resolvePhoneNumber(final ConfigManager configManager, final ApprovalInfo info) {
		switch(info.getApprovalType()) {
			case FRAUD: {
				JsonConfigReader rules = configManager.getBusinessRules();
				return rules.getString("constants", "phoneNumber", "fraud");
			}
			case APPROVAL: {
				JsonConfigReader rules = configManager.getBusinessRules();
				if("plcc".equalsIgnoreCase(info.getProductType())) {
					return rules.getString("constants", "phoneNumber", "plcc");
				} else {
					return rules.getString("constants", "phoneNumber", "dualCard");
				}
			}
			default: {
				JsonConfigReader rules = configManager.getBusinessRules();
				String target = rules.getString("constants", "phoneNumber", "customerService");
				// nothing configured, resort to the parsed information
				if(TextUtils.isEmpty(target)) {
					target = info.getCustomerServicePhone();
				}
				return target;
			}
		}
	}

	/**
	 * true labels the call-to-action button from "continueButton", false from "closeButton"; both
	 * are under the approval case.
	 */
	public void showApprovalButton(final ConfigManager configManager, final boolean showApply) {
		if(showApply) {
			configManager.getContent("apply", "approval", "continueButton").applyToButton(ctaButton);
		} else {
			configManager.getContent("apply", "approval", "closeButton").applyToButton(ctaButton);
		}
	}

	/**
	 * Apply the specified styles to any view provided in ApplyDecisionView
	 *
	 * @param configManager source of the styles
	 */
	public final void applyStyles(final ConfigManager configManager) {
		ThemeStyler styler = configManager.getStyles();
		// The screen background is applied to this scroll view itself; the header strip gets the
		// primary color.
		styler.applyBackground(this);

		// header section
		styler.applyPrimaryBackground(headerBackground);
		styler.applyTextOnPrimary(headerTitle);

		// information section
		styler.applyTextOnBackground(infoTitle);
		styler.applyTextOnBackground(referenceLabel);
		styler.applyTextOnBackground(referenceNumber);

		// support section
		styler.applyTextOnBackground(supportTitle);
		styler.applyTextOnBackground(supportSubtitle);
		styler.stylePrimaryTextButton(supportButton);

		// The header icon is tinted with the on-primary color so it matches the header title drawn
		// over the primary background.
		Drawable headerIcon = getResources().getDrawable(R.drawable.sypi_time, getContext().getTheme());
		headerIcon.setTint(styler.getOnPrimaryColor());
		headerTitle.setCompoundDrawablesWithIntrinsicBounds(headerIcon, null, null, null);

		// The phone icon takes the primary color to match the primary text-button style of the
		// support button.
		Drawable supportIcon = getResources().getDrawable(R.drawable.sypi_phone, getContext().getTheme());
		supportIcon.setTint(styler.getPrimaryColor());
		supportButton.setCompoundDrawablesWithIntrinsicBounds(supportIcon, null, null, null);
	}

	public void setListener(final ApplyResultPresenter listener) {
		this.listener = listener;
	}

	private void onCtaClicked(View view) {
		if(listener != null) {
			// The call-to-action reports only trackClose, whichever decision case is shown.
			listener.trackClose();
		}
	}

	private void onSupportClicked(View view) {
		CharSequence text = supportButton.getText();
		// The current button label is read at click time. Null text sends nothing; an empty string
		// is still passed on.
		if(listener != null && text != null) {
			listener.callSupport(text.toString());
		}
	}

	public final void findViews() {
		headerBackground = findViewById(R.id.headerBg);
		ViewGroup card = findViewById(R.id.cardGroup);
		headerTitle = findViewById(R.id.tvHeaderTitle);
		infoTitle = findViewById(R.id.tvInfoTitle);
		referenceLabel = findViewById(R.id.tvReferenceNumLabel);
		referenceNumber = findViewById(R.id.tvReferenceNum);
		supportTitle = findViewById(R.id.tvSupportNumTitle);
		supportSubtitle = findViewById(R.id.tvSupportNumSubTitle);
		supportButton = findViewById(R.id.btnSupportNum);
		ctaButton = findViewById(R.id.btnCallToAction);
	}

	// INVOCATION METHODS

	public static void forwardSupportClick(ApplyDecisionView view, View child) {
		// Static forwarders let the click lambdas in init reach the private handlers.
		view.onSupportClicked(child);
	}

	public static void forwardCtaClick(ApplyDecisionView view, View child) {
		view.onCtaClicked(child);
	}
}
