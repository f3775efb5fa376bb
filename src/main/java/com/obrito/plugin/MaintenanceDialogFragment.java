/*
 * A maintenance dialog with a confirm button and a tappable customer-service line. setupDialog
 * inflates the view, wires the button and blocks dismissal by outside touch. applyStrings then
 * fills texts and colors from ConfigManager, so it needs contentView and must run after
 * setupDialog. onResume sizes the window width from the screen and two margin dimensions.
 * MaintenanceListener.onConfirm is called during setup, not on the button, which only dismisses.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.viewmodel.CreationExtras;

public class MaintenanceDialogFragment extends DialogFragment {


	public interface MaintenanceListener {

		void onConfirm();

		void onPhoneClick(String phoneNumber);

	}

	public View contentView;
	public AppCompatButton confirmButton;
	public TextView phoneText;
	public MaintenanceListener listener;


	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		// Supplies empty creation extras instead of ones built from the fragment's arguments.
		return CreationExtras.Empty.INSTANCE;
	}

	@Override
	public void onResume() {
		super.onResume();
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		int dialogMargin = (int) getResources().getDimension(R.dimen.sypi_margin_large);
		int horizontalMargin = (int) getResources().getDimension(R.dimen.sypi_margin_horizontal);
		// Uses the full system screen width. Example: 1080 px wide, horizontal margin 48 and large
		// margin 24 give 1080 - 96 + 24 = 1008 px.
		params.width = Resources.getSystem().getDisplayMetrics().widthPixels - horizontalMargin * 2 + dialogMargin;

		getDialog().getWindow().setAttributes(params);
	}

	@SuppressLint("RestrictedApi")
	@Override
	public void setupDialog(@NonNull Dialog dialog, int style) {
		super.setupDialog(dialog, style);

		// Inflated without a parent, then set as the whole dialog content below.
		contentView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.sypi_maintenance_view, null);

		confirmButton = contentView.findViewById(R.id.btnConfirmation);
		confirmButton.setOnClickListener(view -> onConfirmClicked(view));

		dialog.setCanceledOnTouchOutside(false);
		phoneText = contentView.findViewById(R.id.tvPhone);
		dialog.setContentView(contentView);

		// Fires as soon as the dialog is set up, so setListener must be called before the dialog
		// is created for this to reach the listener.
		if (listener != null) {
			listener.onConfirm();
		}
	}

	public void setListener(MaintenanceListener listener) {
		this.listener = listener;
	}

	public void applyStrings(ConfigManager config) {

		TextView tvHeader = contentView.findViewById(R.id.tvHeader);
		TextView tvMessage = contentView.findViewById(R.id.tvMessage);
		TextView tvCustomerServiceHeader = contentView.findViewById(R.id.tvCustomerServiceHeader);

		config.getContent("maintenance", "maintenanceHeader").applyToTextView(tvHeader);
		config.getContent("maintenance", "customerService", "header").applyToTextView(tvCustomerServiceHeader);

		config.getContent("maintenance", "maintenanceButton").applyToButton(confirmButton);

		// The message is parsed as HTML, so markup in the configured content is rendered.
		String maintenanceMessage = config.getContent("maintenance", "maintenanceMessage").getValue();
		config.getStyles().applyTextOnBackground(tvMessage);

		tvMessage.setText(Html.fromHtml(maintenanceMessage));

		phoneText.setTextColor(config.getStyles().getPrimaryColor());
		// The dialed number comes from business rules, while the visible label comes from content.
		// The two can differ.
		final String phoneNumber = config.getBusinessRules().getString("constants", "phoneNumber", "customerService");
		phoneText.setText(config.getContent("maintenance", "contactUs").getValue());
		phoneText.setOnClickListener(view -> onPhoneClicked(phoneNumber, view));

		// Tints the start drawable, which the layout must give tvPhone, or this index holds null.
		Drawable draw = phoneText.getCompoundDrawablesRelative()[0];
		draw.setTint(config.getStyles().getPrimaryColor());
	}

	private void onPhoneClicked(String phoneNumber, View view) {
		// No null check here, unlike setupDialog, so a listener must be set before the phone line
		// is tapped.
		listener.onPhoneClick(phoneNumber);
	}

	private void onConfirmClicked(View view) {
		dismiss();
	}

}
