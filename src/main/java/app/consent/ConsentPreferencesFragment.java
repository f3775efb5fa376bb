/*
 * Fills the category-consent layout inside a plain fragment instead of a bottom sheet.
 * onCreateView inflates it and keeps the text views, buttons and switches in public fields.
 * onViewCreated then attaches click handlers that hold this fragment and builds the message text.
 * It takes no color or callback settings, so the layout keeps its own styling and the analytics
 * switch always starts unchecked.
 */
package app.consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.internal.n_2;
import com.wkt.onetravel.android.R;

import handlers.PolicyClickHandler;
import handlers.SaveClickHandler;

public final class ConsentPreferencesFragment extends androidx.fragment.app.Fragment {
    public static final int initialValue = 0;

    public TextView contentText;
    public TextView dataStoragePolicyText;
    public TextView marketingLabel;
    public TextView personalizationLabel;
    public TextView analyticsLabel;
    public TextView saveButton;
    public TextView acceptAllButton;
    public SwitchCompat marketingSwitch;
    public SwitchCompat analyticsSwitch;
    public SwitchCompat personalizationSwitch;

    // Construction always fails.
    public ConsentPreferencesFragment() {
        throw null;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.osano_dialog_variant_display_consent_categories, container, false);
        ConstraintLayout layout = root.findViewById(R.id.constraint_layout);
        contentText = root.findViewById(R.id.tv_content);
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
        // Save goes to SaveClickHandler kind 1, accept all goes to n_2 kind 3, and the policy
        // text, wired last, goes to PolicyClickHandler kind 1; each gets this fragment as target.
        saveButton.setOnClickListener(new SaveClickHandler(this, 1));
        acceptAllButton.setOnClickListener(new n_2(this, 3));

        // Same message as ConsentCategoriesSheet: the default text, one space, then the categories
        // text.
        contentText.setText(getString(R.string.osano_messaging_default));
        contentText.append(" ");
        contentText.append(getString(R.string.osano_messaging_categories));
        // Fixed to false here, where the sheet uses its analyticsDefault field.
        analyticsSwitch.setChecked(false);

        dataStoragePolicyText.setOnClickListener(new PolicyClickHandler(this, 1));
    }
}
