/*
 * Fragment version of the consent categories screen. It inflates the same layout as the categories
 * dialog, sets each switch from the categories passed in, and recolors parts of the screen with
 * any non-zero colors it was given. Tapping the accept text hands the fragment to
 * ConsentSaveClickListener type 0. That listener reads the switches, reports the choice through
 * listener and pops the given fragment manager's back stack. Tapping the powered-by text calls
 * openCmpPage on the dispatcher. All inputs arrive through the constructor, so an instance the
 * framework re-creates with the no-argument constructor has none of them and removes itself in
 * onCreate.
 */
package app.consent2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;

import consentmodel.ConsentCategory;
import app.crashreport.ConsentCallback;
import consentcore.ConsentConfig;
import ui.SwitchColors;
import com.wkt.onetravel.android.R;

import java.util.HashSet;
import java.util.Set;

public final class ConsentPreferencesFragment extends Fragment {
    /**
     * Holds the simple class name, "ConsentPreferencesFragment".
     */
    public static final String TAG = ConsentPreferencesFragment.class.getSimpleName();
    /**
     * Used only by the save listener, to pop the back stack once a choice is reported.
     */
    public final FragmentManager fragmentManager;
    public final ConsentCallback dispatcher;
    /**
     * Read once in onViewCreated to preset the switches. After that the switches, not this set,
     * hold the user's choices.
     */
    public final Set<ConsentCategory> selectedCategories;
    /**
     * This and the colors below use 0 to mean no override. Any non-zero int is applied, including
     * a color with zero alpha but non-zero RGB.
     */
    public final int backgroundColor;
    public final int textColor;
    public final int switchTint;
    public final int buttonColor;
    public final int acceptTextColor;
    public ConstraintLayout root;
    public ImageButton closeButton;
    public TextView acceptText;
    public TextView storagePreferencesText;
    public TextView drawerDescriptionText;
    public TextView essentialText;
    public TextView essentialDescriptionText;
    public TextView marketingText;
    public TextView marketingDescriptionText;
    public TextView personalizationText;
    public TextView personalizationDescriptionText;
    public TextView analyticsText;
    public TextView analyticsDescriptionText;
    public TextView poweredByText;
    public SwitchCompat essentialSwitch;
    public SwitchCompat marketingSwitch;
    public SwitchCompat personalizationSwitch;
    public SwitchCompat analyticsSwitch;
    /**
     * Typed as the core callback, but the constructor fills it from a ForwardingConsentCallback.
     * Saving therefore goes through that class's onConsented, which stores the set before
     * forwarding it.
     */
    public ConsentConfig.ConsentCallback listener;

    public ConsentPreferencesFragment(
            final FragmentManager fragmentManager,
            final HashSet<ConsentCategory> selectedCategories,
            final int backgroundColor,
            final int textColor,
            final int switchTint,
            final int buttonColor,
            final int acceptTextColor,
            final ConsentCallback dispatcher,
            final ForwardingConsentCallback listener
    ) {
        this.fragmentManager = fragmentManager;
        // Stored by reference, not copied, so changes the caller makes before onViewCreated show
        // up in the preset switches.
        this.selectedCategories = selectedCategories;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.switchTint = switchTint;
        this.buttonColor = buttonColor;
        this.acceptTextColor = acceptTextColor;
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    /**
     * The fragment manager re-creates a shown popup with this after a configuration change or a
     * process restore. The callbacks it reports to can't be restored, so it leaves the back stack
     * (onCreate).
     */
    public ConsentPreferencesFragment() {
        this(null, new HashSet<>(), 0, 0, 0, 0, 0, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation has a null bundle and keeps the fragment. popBackStack is queued rather
        // than immediate, so a re-created instance can still reach onCreateView before it is
        // removed.
        if (savedInstanceState != null) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        // Same layout as ConsentCategoriesDialog, so both screens use the same view ids.
        final View view = inflater.inflate(R.layout.osano_dialog_consent_categories, container, false);
        this.root = view.findViewById(R.id.constraint_layout);
        this.closeButton = view.findViewById(R.id.closeButton);
        this.acceptText = view.findViewById(R.id.tv_accept);
        this.storagePreferencesText = view.findViewById(R.id.tv_storage_preferences);
        this.drawerDescriptionText = view.findViewById(R.id.tv_drawer_description);
        this.essentialText = view.findViewById(R.id.tv_essential);
        this.essentialDescriptionText = view.findViewById(R.id.tv_description_essential);
        this.marketingText = view.findViewById(R.id.tv_marketing);
        this.marketingDescriptionText = view.findViewById(R.id.tv_description_marketing);
        this.personalizationText = view.findViewById(R.id.tv_personalization);
        this.personalizationDescriptionText = view.findViewById(R.id.tv_description_personalization);
        this.analyticsText = view.findViewById(R.id.tv_analytics);
        this.analyticsDescriptionText = view.findViewById(R.id.tv_description_analytics);
        this.poweredByText = view.findViewById(R.id.tv_powered_by_osano);
        this.essentialSwitch = view.findViewById(R.id.sw_essential);
        this.marketingSwitch = view.findViewById(R.id.sw_marketing);
        this.personalizationSwitch = view.findViewById(R.id.sw_personalization);
        this.analyticsSwitch = view.findViewById(R.id.sw_analytics);
        return view;
    }

    @Override
    public final void onViewCreated(final @NonNull View view, final @Nullable Bundle savedInstanceState) {
        // Hidden here; the way out is the accept text, whose listener pops the back stack.
        this.closeButton.setVisibility(View.GONE);
        this.essentialSwitch.setChecked(this.selectedCategories.contains(ConsentCategory.Essential));
        // Disabled so the user cannot change it. The save listener adds Essential whatever this
        // switch shows.
        this.essentialSwitch.setEnabled(false);
        this.marketingSwitch.setChecked(this.selectedCategories.contains(ConsentCategory.Marketing));
        this.personalizationSwitch.setChecked(this.selectedCategories.contains(ConsentCategory.Personalization));
        this.analyticsSwitch.setChecked(this.selectedCategories.contains(ConsentCategory.Analytics));
        // Type 0 of ConsentPreferencesClickListener calls openCmpPage on this fragment's
        // dispatcher.
        this.poweredByText.setOnClickListener(new ConsentPreferencesClickListener(this, 0));
        // Type 0 of ConsentSaveClickListener builds the category set from the four switches, sends
        // it to listener and pops fragmentManager.
        this.acceptText.setOnClickListener(new ConsentSaveClickListener(this, 0));

        // A color of 0 keeps the layout's own color.
        if (this.backgroundColor != 0) {
            this.root.setBackgroundColor(this.backgroundColor);
        }

        // One check covers every category label and description; the accept text has its own color
        // setting below.
        if (this.textColor != 0) {
            // Drawer text color
            this.storagePreferencesText.setTextColor(this.textColor);
            this.drawerDescriptionText.setTextColor(this.textColor);
            // Essential text color
            this.essentialText.setTextColor(this.textColor);
            this.essentialDescriptionText.setTextColor(this.textColor);
            // Marketing text color
            this.marketingText.setTextColor(this.textColor);
            this.marketingDescriptionText.setTextColor(this.textColor);
            // Personalization text color
            this.personalizationText.setTextColor(this.textColor);
            this.personalizationDescriptionText.setTextColor(this.textColor);
            // Analytics text color
            this.analyticsText.setTextColor(this.textColor);
            this.analyticsDescriptionText.setTextColor(this.textColor);
        }

        if (this.switchTint != 0) {
            // Each of the four switches gets the same tint, including the disabled essential one.
            SwitchColors.apply(this.essentialSwitch, this.switchTint);
            SwitchColors.apply(this.marketingSwitch, this.switchTint);
            SwitchColors.apply(this.personalizationSwitch, this.switchTint);
            SwitchColors.apply(this.analyticsSwitch, this.switchTint);
        }

        if (this.buttonColor != 0) {
            // requireContext throws IllegalStateException when the fragment is not attached.
            // During onViewCreated it is attached.
            final Context context = requireContext();
            // The rounded shape is fetched and tinted with buttonColor, then replaces the accept
            // text's background from the layout.
            final Drawable shape = ContextCompat.getDrawable(context, R.drawable.osano_shape_round_rect_blue);
            DrawableCompat.setTint(shape, this.buttonColor);
            this.acceptText.setBackground(shape);
        }

        // Only the accept label takes acceptTextColor; textColor above never reaches it.
        if (this.acceptTextColor != 0) {
           this.acceptText.setTextColor(this.acceptTextColor);
        }

    }
}
