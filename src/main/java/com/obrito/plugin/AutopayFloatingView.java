/*
 * Lays out a full-screen scrolling view with a header of icon and text, a content card that
 * callers fill through addContent, a footer text and primary and secondary buttons. The
 * constructor inflates the layout and registers this view as the click listener for both buttons.
 * onClick then maps the clicked button to the matching FloatingViewListener call. applyStyles
 * stores the on-primary color in headerTint, and setHeaderIcon reads it at call time. An icon set
 * before styling therefore gets a tint of 0.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

/**
 *
 * The Floating View represents a view that holds an information header,
 * a content area and two buttons, a primary call to action and a secondary choice.
 *
 */
@SuppressWarnings("unused")
public class AutopayFloatingView extends NestedScrollView
		implements View.OnClickListener {

	/**
	 * Receives the two button clicks; the clicked view is passed through unchanged.
	 */
	public interface FloatingViewListener {
		void onPrimaryClick(View view);
		void onSecondaryClick(View view);
	}

	public CardView contentCard;
	public LinearLayout headerLayout;
	public ImageView headerIcon;
	public TextView headerText;
	public TextView footerText;
	public AppCompatButton primaryButton;
	public AppCompatButton secondaryButton;
	/**
	 * Holds the tint for the header icon. It is 0 until applyStyles sets it.
	 */
	public int headerTint;
	/**
	 * A null listener makes onClick ignore both buttons.
	 */
	public FloatingViewListener listener;

	public AutopayFloatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
		setFillViewport(true);
		inflateViews(context);
	}

	public View inflateViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this view itself, so the lookups search the
		// whole inflated tree.
		View v = inflater.inflate(R.layout.sypi_autopay_floating_view, this, true);
		headerLayout = v.findViewById(R.id.headerLayout);
		headerIcon = v.findViewById(R.id.headerIcon);
		headerText = v.findViewById(R.id.headerText);
		footerText = v.findViewById(R.id.footerText);
		contentCard = v.findViewById(R.id.floatingContentLayout);
		primaryButton = v.findViewById(R.id.primaryButton);
		secondaryButton = v.findViewById(R.id.secondaryButton);
		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View view) {
		if(listener == null) { return; }
		// Identity comparison against the two stored buttons. A click from any other view does
		// nothing.
		if(view == primaryButton) {
			listener.onPrimaryClick(view);
		}
		else if(view == secondaryButton) {
			listener.onSecondaryClick(view);
		}
	}

	public void addContent(View view) {
		contentCard.addView(view);
	}

	public void setHeaderText(final String content, final String desc) {
		// Null or empty content hides the header text. The content description is only set when
		// text is shown.
		if(!TextUtils.isEmpty(content)) {
			headerText.setText(content);
			headerText.setContentDescription(desc);
			headerText.setVisibility(VISIBLE);
		} else {
			headerText.setVisibility(GONE);
		}
	}

	public void setHeaderIcon(int resId) {
		// A resId of 0 leaves the icon as it was, neither hidden nor changed.
		if(resId != 0) {
			headerIcon.setImageResource(resId);
			headerIcon.setImageTintList(ColorStateList.valueOf(headerTint));
			headerIcon.setVisibility(VISIBLE);
		}
	}

	public void setSecondaryVisible(boolean visible) {
		secondaryButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setListener(FloatingViewListener listener) {
		this.listener = listener;
	}

	public void applyStyles(ConfigManager configManager) {
		// A null config skips all styling, so headerTint keeps its previous value.
		if (configManager == null) { return; }
		ThemeStyler styler = configManager.getStyles();
		styler.applyPrimaryBackground(this);
		styler.applyPrimaryBackground(headerLayout);
		styler.applyTextOnPrimary(headerText);
		styler.applyTextOnBackground(footerText);
		styler.applyPrimaryBackground(contentCard);
		styler.stylePrimaryButton(primaryButton);
		styler.applyTextOnBackground(secondaryButton);
		headerTint = styler.getOnPrimaryColor();
	}


}
