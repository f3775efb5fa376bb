/*
 * Displays the delivery choice screen. It shows two radio groups built from option arrays, themed
 * labels and buttons, a help line with a tappable contact link and an optional step indicator.
 * bindContent fills everything from the ConfigManager. bindOptions gives each radio button an id
 * equal to a fixed base plus its array index, and the getters subtract that base to map the
 * checked button back to an option id. Button and link taps go to a single DeliveryViewListener,
 * showProgress and hideProgress swap the spinner with the scrollable content, and the option
 * arrays survive a state save inside a Bundle.
 */
package com.obrito.plugin.otp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.R;
import com.obrito.plugin.ThemeStyler;
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods.MethodOrOption;
import com.obrito.plugin.widget.StepProgressGroup;

import java.util.List;

public class DeliveryMethodView extends FrameLayout {

    public final NestedScrollView contentLayout;
    public final RadioGroup phoneNumberGroup;
    public final RadioGroup deliveryGroup;
    public final AppCompatButton continueButton;
    public final AppCompatButton cancelButton;
    public final TextView headerLabel;
    public final TextView phoneTitleLabel;
    public final TextView disclaimerLabel;
    public final TextView deliveryTitleLabel;
    public final TextView phoneHelpLabel;
    public final ProgressBar progressBar;
    public final StepProgressGroup stepProgressGroup;

    /**
     * Filled by bindPhoneHelpText from the business rules and returned by getPhoneNumber for the
     * dial link.
     */
    public String phoneNumber = "";
    /**
     * Kept so the getters can map a checked radio id back to an option; saved and restored with
     * the instance state.
     */
    public MethodOrOption[] deliveryOptions;
    public MethodOrOption[] phoneOptions;
    /**
     * Color used by phoneLinkSpan when drawing; it stays blue unless reassigned.
     */
    public int primaryColor = Color.BLUE;
    public DeliveryViewListener listener = null;

    public interface DeliveryViewListener {
        void onContinueClick();

        void onPhoneLinkClick();

        void onCancelClick();
    }

    public DeliveryMethodView(final Context context) {
        this(context, null, 0);
    }

    public DeliveryMethodView(final Context context,
                              final AttributeSet attrs,
                              final int defStyle) {
        super(context, attrs, defStyle);

        // Fills the parent in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated with attachToRoot true, so the returned view is this FrameLayout and the
        // lookups below search its children.
        final View view = LayoutInflater.from(context).inflate(R.layout.sypi_otp_delivery_view, this, true);

        contentLayout = (NestedScrollView) view.findViewById(R.id.contentLayout);
        phoneNumberGroup = (RadioGroup) view.findViewById(R.id.phoneNumberGroup);
        continueButton = (AppCompatButton) view.findViewById(R.id.btnNext);
        cancelButton = (AppCompatButton) view.findViewById(R.id.btnCancel);
        headerLabel = (TextView) view.findViewById(R.id.tvHeader);
        phoneTitleLabel = (TextView) view.findViewById(R.id.tvSelectPhoneNumberLabel);
        disclaimerLabel = (TextView) view.findViewById(R.id.tvDisclaimerLabel);
        deliveryTitleLabel = (TextView) view.findViewById(R.id.tvDeliveryMethodLabel);
        deliveryGroup = (RadioGroup) view.findViewById(R.id.deliveryGroup);
        phoneHelpLabel = (TextView) view.findViewById(R.id.tvPhoneHelpLabel);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        stepProgressGroup = (StepProgressGroup) view.findViewById(R.id.stepProgressGroup);

        continueButton.setOnClickListener(continueClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Any state not produced by onSaveInstanceState goes to the superclass unchanged.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final Bundle bundle = (Bundle) state;

        // These keys must match the ones written in onSaveInstanceState.
        deliveryOptions = (MethodOrOption[]) bundle.getSerializable("current_delivery_num_item");
        phoneOptions = (MethodOrOption[]) bundle.getSerializable("current_phone_num_item");

        super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();

        // The superclass state is nested under its own key so onRestoreInstanceState can hand it
        // back unchanged.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putSerializable("current_delivery_num_item", deliveryOptions);
        bundle.putSerializable("current_phone_num_item", phoneOptions);

        return bundle;
    }

    /**
     * Taps are dropped while no listener is set.
     */
    public final View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (listener != null) {
                listener.onContinueClick();
            }
        }
    };

    public final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (listener != null) {
                listener.onCancelClick();
            }
        }
    };

    /**
     * Attached to the contact text in bindPhoneHelpText; it removes the underline and draws in
     * primaryColor.
     */
    public final ClickableSpan phoneLinkSpan = new ClickableSpan() {

        @Override
        public void updateDrawState(final TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(primaryColor);
        }

        @Override
        public void onClick(final View widget) {
            if (listener != null) {
                listener.onPhoneLinkClick();
            }
        }
    };

    public void setListener(final DeliveryViewListener listener) {
        this.listener = listener;
    }

    /**
     * The spinner replaces the whole scroll content, so the options cannot be changed while a
     * request is in flight.
     */
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        contentLayout.setVisibility(GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
    }

    public void bindContent(final ConfigManager config,
                            final MethodOrOption[] phoneOptions,
                            final MethodOrOption[] deliveryOptions,
                            final List<String> sections) {
        final ThemeStyler styler = config.getStyles();
        config.getContent("otp", "delivery", "header").applyToTextView(headerLabel);
        config.getContent("otp", "delivery", "phoneTitle").applyToTextView(phoneTitleLabel);
        config.getContent("otp", "delivery", "deliveryTitle").applyToTextView(deliveryTitleLabel);
        config.getContent("otp", "delivery", "footerText").applyToTextView(disclaimerLabel);

        config.getContent("otp", "delivery", "continueButton").applyToButton(continueButton);
        config.getContent("otp", "delivery", "cancelButton").applySecondaryButtonStyle(cancelButton);

        styler.styleProgressBar(progressBar);
        styler.applyTextOnBackground(phoneHelpLabel);

        styler.applyBackground(this);
        // Null sections hide the step indicator; otherwise the indicator is given the steps with 1
        // as its step argument.
        if (sections != null) {
            stepProgressGroup.setSteps(config, sections, 1);
            stepProgressGroup.setVisibility(VISIBLE);
        } else {
            stepProgressGroup.setVisibility(GONE);
        }
        bindOptions(config, phoneOptions, deliveryOptions);
        bindPhoneHelpText(config);
    }

    public final void bindPhoneHelpText(ConfigManager theme) {
        final String callUsText = theme.getContent("otp", "delivery", "phoneHelpTitle").getValue();
        final String linkText = theme.getContent("otp", "delivery", "contactUs").getValue();
        // Stored before the early return below, so the dial number is set even when no help text
        // is shown.
        phoneNumber = theme.getBusinessRules().getString("constants", "phoneNumber", "otp");

        // Joins the two texts with one space. For example, "Need help?" and "Call us" give "Need
        // help? Call us".
        String phoneHelpText = String.format("%s %s", callUsText, linkText);

        if (TextUtils.isEmpty(phoneHelpText)) return;

        phoneHelpLabel.setText(phoneHelpText);

        // The span covers the first occurrence of the link text. In the example above, start is 11
        // and end is 18, so only "Call us" becomes tappable, colored with the theme's primary
        // color (blue by default).
        if (!TextUtils.isEmpty(linkText) && phoneHelpText.contains(linkText)) {
            int color = theme.getStyles().getColor("primary", Color.BLUE);
            int start = phoneHelpText.indexOf(linkText);
            int end = start + linkText.length();
            ConfigManager.applySpan(phoneHelpLabel, start,
                    end, color, phoneLinkSpan);
        }
    }

    public final void bindOptions(final ConfigManager theme,
                                  final MethodOrOption[] phoneOptions,
                                  final MethodOrOption[] deliveryOptions) {
        // The arrays are stored even when one is null; the getter for a null array then returns
        // null, and the earlier buttons stay in place.
        this.phoneOptions = phoneOptions;
        this.deliveryOptions = deliveryOptions;

        if (phoneOptions == null || deliveryOptions == null) return;

        phoneNumberGroup.clearCheck();
        deliveryGroup.clearCheck();

        phoneNumberGroup.removeAllViewsInLayout();
        deliveryGroup.removeAllViewsInLayout();
        // removeAllViewsInLayout does not request a layout pass, so one is requested explicitly
        // for each group.
        phoneNumberGroup.requestLayout();
        deliveryGroup.requestLayout();

        // Radio button ids are offsets into the option arrays: 43+ for phones, 33+ for delivery methods
        int iter = 43;
        for (MethodOrOption option : this.phoneOptions) {
            phoneNumberGroup.addView(createRadioButton(iter, option.getLabel(), theme.getStyles()));
            iter++;
        }
        // For three phones the ids are 43, 44 and 45. The first button of each group is checked by
        // default, and an empty array leaves nothing checked.
        phoneNumberGroup.check(43);

        iter = 33;
        for (MethodOrOption option : this.deliveryOptions) {
            deliveryGroup.addView(createRadioButton(iter, option.getLabel(), theme.getStyles()));
            iter++;
        }
        deliveryGroup.check(33);
    }

    public RadioButton createRadioButton(int id, String label, ThemeStyler styler) {
        // The theme wrapper applies the radio button style to each button before the styler
        // adjusts it for the background.
        Context context = new ContextThemeWrapper(getContext(), R.style.sypi_defaultRadioButton_WithText);
        AppCompatRadioButton radioButton = new AppCompatRadioButton(context, null, 0);
        radioButton.setId(id);
        radioButton.setText(label);

        styler.styleCheckBoxOnBackground(radioButton);
        return radioButton;
    }

    public String getDeliveryMethodId() {
        if (this.deliveryOptions == null) return null;
        // Subtracts the base to get the array index, so id 34 gives index 1. With nothing checked,
        // the id is -1, the index is negative and null is returned.
        int selectedRadioButtonIndex = deliveryGroup.getCheckedRadioButtonId() - 33;
        if (selectedRadioButtonIndex >= 0 &&
                selectedRadioButtonIndex < this.deliveryOptions.length) {
            return this.deliveryOptions[selectedRadioButtonIndex].getMethodId();
        }
        return null;
    }

    public String getPhoneNumberId() {
        if (this.phoneOptions == null) return null;
        // Same mapping with base 43, so id 45 selects phoneOptions[2]; ids that are out of range
        // or unchecked give null.
        int selectedRadioButtonIndex = phoneNumberGroup.getCheckedRadioButtonId() - 43;
        if (selectedRadioButtonIndex >= 0 &&
                selectedRadioButtonIndex < phoneOptions.length) {
            return this.phoneOptions[selectedRadioButtonIndex].getMethodId();
        }
        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
