/*
 * Shows a bottom sheet where the user picks consent categories, styled by colors passed to the
 * constructor. onCreateView inflates the layout and keeps each view in a public field.
 * onViewCreated then sets the message, the start state of the analytics switch and any colors, and
 * attaches click listeners that hold this sheet. Those listeners read the sheet's public fields:
 * accept all reports every category to callback and closes the sheet, and the data-storage-policy
 * text runs saveCallback. Views exist only after onCreateView, so onViewCreated relies on that
 * call order.
 */
package app.consent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.consent2.ConsentCategoriesClickListener;
import com.wkt.onetravel.android.R;

import consent.ConsentListener;
import consent.SyncConsentListener;

public final class ConsentCategoriesSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {

    public static final String TAG = ConsentCategoriesSheet.class.getSimpleName();

    /**
     * Start state of the analytics switch only; the marketing and personalization switches keep
     * whatever the layout gives them.
     */
    public final boolean analyticsDefault;
    /**
     * Each color here is an ARGB int, and 0 means keep the layout's own color, so fully
     * transparent black (0x00000000) can't be requested.
     */
    public final int backgroundColor;
    public final int textColor;
    public final int switchColor;
    public final int buttonColor;
    public final int buttonTextColor;
    /**
     * Run by DialogClickListener kind 0, which onViewCreated attaches to the data-storage-policy
     * text.
     */
    public final action.ClickAction saveCallback;
    /**
     * Read by ViewClickListener kind 0 when accept all is clicked; when it is null, that click
     * only closes the sheet.
     */
    public final ConsentListener callback;

    public ConstraintLayout layout;
    public TextView messageText;
    public TextView dataStoragePolicyText;
    public TextView marketingLabel;
    public TextView personalizationLabel;
    public TextView analyticsLabel;
    public TextView saveButton;
    public TextView acceptAllButton;
    public SwitchCompat marketingSwitch;
    public SwitchCompat analyticsSwitch;
    public SwitchCompat personalizationSwitch;

    /**
     * Takes a SyncConsentListener but keeps it as the wider ConsentListener type that
     * ViewClickListener reads.
     */
    public ConsentCategoriesSheet(boolean analyticsDefault, int backgroundColor, int textColor, int switchColor, int buttonColor, int buttonTextColor, action.ClickAction saveCallback, SyncConsentListener callback) {
        this.analyticsDefault = analyticsDefault;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.switchColor = switchColor;
        this.buttonColor = buttonColor;
        this.buttonTextColor = buttonTextColor;
        this.saveCallback = saveCallback;
        this.callback = callback;
    }

    /**
     * The fragment manager re-creates a shown sheet with this after a configuration change or a
     * process restore. The callbacks it reports to can't be restored, so it closes (onCreate).
     */
    public ConsentCategoriesSheet() {
        this(false, 0, 0, 0, 0, 0, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a restored fragment gets a non-null bundle, so a sheet shown for the first time
        // goes on normally; super.onCreate runs first as the framework requires.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the root and the framework adds it to
        // the container itself.
        View root = inflater.inflate(R.layout.osano_dialog_variant_display_consent_categories, container, false);
        layout = root.findViewById(R.id.constraint_layout);
        messageText = root.findViewById(R.id.tv_content);
        dataStoragePolicyText = root.findViewById(R.id.tv_data_storage_policy);
        marketingLabel = root.findViewById(R.id.tv_marketing_label);
        personalizationLabel = root.findViewById(R.id.tv_personalization_label);
        analyticsLabel = root.findViewById(R.id.tv_analytics_label);
        saveButton = root.findViewById(R.id.tv_save);
        acceptAllButton = root.findViewById(R.id.tv_accept_all);
        marketingSwitch = root.findViewById(R.id.sw_marketing);
        analyticsSwitch = root.findViewById(R.id.sw_analytics);
        personalizationSwitch = root.findViewById(R.id.sw_personalization);
        return root;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Save goes to ConsentCategoriesClickListener kind 1; accept all goes to ViewClickListener
        // kind 0, which sends all four categories to callback and then dismisses this sheet.
        saveButton.setOnClickListener(new ConsentCategoriesClickListener(this, 1));
        acceptAllButton.setOnClickListener(new ViewClickListener(this, 0));

        // The message is the default text, one space, then the categories text, so texts "A" and
        // "B" show as "A B".
        messageText.setText(getString(R.string.osano_messaging_default));
        messageText.append(" ");
        messageText.append(getString(R.string.osano_messaging_categories));
        analyticsSwitch.setChecked(analyticsDefault);

        // For example, backgroundColor 0 leaves the background set in the layout XML.
        if (backgroundColor != 0) {
            layout.setBackgroundColor(backgroundColor);
        }

        if (textColor != 0) {
            messageText.setTextColor(textColor);
            dataStoragePolicyText.setTextColor(textColor);
            marketingLabel.setTextColor(textColor);
            personalizationLabel.setTextColor(textColor);
            analyticsLabel.setTextColor(textColor);
        }

        if (switchColor != 0) {
            ui.SwitchColors.apply(marketingSwitch, switchColor);
            ui.SwitchColors.apply(personalizationSwitch, switchColor);
            ui.SwitchColors.apply(analyticsSwitch, switchColor);
        }

        if (buttonColor != 0) {
            // requireContext throws when the fragment is detached, but by onViewCreated it is
            // attached.
            Context context = requireContext();
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.osano_shape_round_rect_blue);
            DrawableCompat.setTint(drawable, buttonColor);
            // One Drawable object backs both buttons, so they show the same tint.
            saveButton.setBackground(drawable);
            acceptAllButton.setBackground(drawable);
        }

        if (buttonTextColor != 0) {
            saveButton.setTextColor(buttonTextColor);
            acceptAllButton.setTextColor(buttonTextColor);
        }

        // The policy text runs saveCallback through DialogClickListener kind 0, with this sheet as
        // target.
        dataStoragePolicyText.setOnClickListener(new DialogClickListener(this, 0));
    }
}
