/*
 * Dialog fragment that inflates the consent categories layout and keeps references to its root,
 * close button, text labels and four category switches. onCreateView binds every field, so the
 * fields stay null until the view exists, and onViewCreated relies on that order when it uses
 * closeButton. onResume widens the dialog window to the full available width and lets its height
 * wrap the content. onViewCreated shows the close button and wires it to a
 * ConsentCategoriesClickListener of type 0, which dismisses this dialog.
 */
package app.consent2;

import android.app.Dialog;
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
import androidx.fragment.app.DialogFragment;

import com.wkt.onetravel.android.R;

public final class ConsentCategoriesDialog extends DialogFragment {

    /**
     * Evaluates to 0, because !true is false and the conditional then picks its second operand.
     */
    public static final int INITIAL_VALUE = !true ? 1 : 0;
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

    @Nullable
    @Override
    public final View onCreateView(final @NonNull LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Passing true would give the view a parent before the framework tries
        // to add it.
        final View view = inflater.inflate(R.layout.osano_dialog_consent_categories, container, false);
        // findViewById returns null when an id is absent from this layout, so a missing id only
        // surfaces later, as a NullPointerException where the field is used.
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
    public final void onResume() {
        super.onResume();

        // getDialog is null when the fragment is not shown as a dialog, and a dialog's window can
        // also be null, so both are checked before resizing.
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Done in onResume, after the dialog is showing, so this width and height replace the
            // window's default size. MATCH_PARENT spans the width and WRAP_CONTENT sizes the
            // height to the layout.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    @Override
    public final void onViewCreated(final @NonNull View view, final @Nullable Bundle savedInstanceState) {
        this.closeButton.setVisibility(View.VISIBLE);
        // Type 0 makes the listener cast this object back to ConsentCategoriesDialog and call
        // dismiss on it.
        this.closeButton.setOnClickListener(new ConsentCategoriesClickListener(this, 0));
        throw null;
    }
}
