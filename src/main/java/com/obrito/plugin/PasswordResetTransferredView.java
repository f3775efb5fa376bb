/*
 * Screen that tells the user which old card has been replaced by which new card during a password
 * reset. The constructor inflates the layout and looks up the child views. bind then applies
 * configured texts and swaps the placeholder tokens in them for the card values. A tap on continue
 * is forwarded to the presenter, if one has been set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.StepProgressGroup;

import java.util.List;

public class PasswordResetTransferredView extends ScrollView {
	public ResetPasswordPresenter listener;

	public StepProgressGroup progressGroup;
	public TextView oldCardTitle;
	public TextView oldCardSubtitle;
	public TextView newCardTitle;
	public TextView newCardSubtitle;
	public AppCompatButton continueButton;

	public PasswordResetTransferredView(Context context) {
		super(context);
		bindViews();
	}

	public final void bindViews() {
		// Passing true attaches the inflated layout to this view, so the findViewById calls below
		// can find its children.
		LayoutInflater.from(getContext()).inflate(R.layout.sypi_password_reset_account_transferred, this, true);
		progressGroup = findViewById(R.id.stepProgressGroup);
		oldCardTitle = findViewById(R.id.header);
		oldCardSubtitle = findViewById(R.id.headerLabel);
		newCardTitle = findViewById(R.id.newCardHeader);
		newCardSubtitle = findViewById(R.id.newCardLabel);
		continueButton = findViewById(R.id.continueButton);
	}

	public void bind(ConfigManager style, String oldCard, String newCard, List<String> stepsList) {
		progressGroup.setSteps(style, stepsList, 1);

		style.getContent("resetPassword", "accountTransfer", "oldCardTitle").applyToTextView(oldCardTitle);
		// The configured text must be applied before it is read back here, so the token
		// replacement works on the configured string and not on the layout's default.
		oldCardTitle.setText(replaceCardPlaceholder(oldCardTitle.getText().toString(), "old_card", oldCard));
		style.getContent("resetPassword", "accountTransfer", "oldCardSubtitle").applyToTextView(oldCardSubtitle);
		// The old-card subtitle is filled with the new card value, through the "new_card" token.
		oldCardSubtitle.setText(replaceCardPlaceholder(oldCardSubtitle.getText().toString(), "new_card", newCard));
		style.getContent("resetPassword", "accountTransfer", "newCardTitle").applyToTextView(newCardTitle);
		newCardTitle.setText(replaceCardPlaceholder(newCardTitle.getText().toString(), "new_card", newCard));
		style.getContent("resetPassword", "accountTransfer", "newCardSubtitle").applyToTextView(newCardSubtitle);
		newCardSubtitle.setText(replaceCardPlaceholder(newCardSubtitle.getText().toString(), "new_card", newCard));

		style.getContent("resetPassword", "accountTransfer", "continueButton").applyToButton(continueButton);
		continueButton.setOnClickListener(continueClickListener);
	}

	/**
	 * The parameter named oldCard is the token searched for, not a card value. Empty text gives
	 * ""; an empty token or card leaves the text unchanged. For example, "Now new_card" with token
	 * "new_card" and card "X" gives "Now X".
	 */
	public final String replaceCardPlaceholder(String text, String oldCard, String card) {
		if(TextUtils.isEmpty(text)) return "";
		if(TextUtils.isEmpty(oldCard) || TextUtils.isEmpty(card)) return text;
		return text.replace(oldCard, card);
	}

	public void setListener(ResetPasswordPresenter listener) {
		this.listener = listener;
	}

	/**
	 * With no listener set, a tap does nothing. The listener is read at tap time, so it may be set
	 * after bind.
	 */
	public OnClickListener continueClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onContinue();
			}
		}
	};
}
