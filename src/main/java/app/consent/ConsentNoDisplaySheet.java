/*
 * Shows a bottom sheet with accept and deny buttons and a data-storage-policy link, styled by
 * colors given to the constructor. onCreateView inflates the layout and keeps five views in public
 * fields. onViewCreated attaches listeners that hold this sheet and applies each nonzero color.
 * Accept, deny and the policy text go to ConsentPreferencesClickListener kind 1,
 * ConsentSaveClickListener kind 1 and PolicyClickListener kind 0, which can read listener and
 * callback through the public fields. Unlike the categories sheet, the two buttons are colored
 * separately.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import app.consent2.ConsentPreferencesClickListener;
import app.consent2.ConsentSaveClickListener;
import com.wkt.onetravel.android.R;

import consent.ConsentListener;
import consent.EssentialConsentListener;

public final class ConsentNoDisplaySheet extends BottomSheetDialogFragment {

    public static final String TAG = ConsentNoDisplaySheet.class.getSimpleName();

    /**
     * ARGB colors; a value of 0 keeps the layout's color for that part.
     */
    public final int backgroundColor;
    public final int textColor;
    public final int acceptBackgroundColor;
    public final int denyBackgroundColor;
    public final int acceptTextColor;
    public final int denyTextColor;
    /**
     * Built from an EssentialConsentListener and kept as ConsentListener; null when the no-arg
     * constructor is used.
     */
    public final ConsentListener listener;
    public final action.ClickAction callback;

    public ConstraintLayout layout;
    public TextView contentText;
    public TextView dataStoragePolicyText;
    public TextView acceptButton;
    public TextView denyButton;

    public ConsentNoDisplaySheet(int backgroundColor, int textColor, int acceptBackgroundColor, int denyBackgroundColor, int acceptTextColor, int denyTextColor, action.ClickAction callback, EssentialConsentListener listener) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.acceptBackgroundColor = acceptBackgroundColor;
        this.denyBackgroundColor = denyBackgroundColor;
        this.acceptTextColor = acceptTextColor;
        this.denyTextColor = denyTextColor;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * The fragment manager re-creates a shown sheet with this after a configuration change or a
     * process restore. The callbacks it reports to can't be restored, so it closes (onCreate).
     */
    public ConsentNoDisplaySheet() {
        this(0, 0, 0, 0, 0, 0, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bundle exists only when the fragment manager restores this sheet; a first showing
        // continues normally.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same inflate pattern as the categories sheet, but only five views are looked up here and
        // none of them are switches.
        View root = inflater.inflate(R.layout.osano_dialog_variant_no_display_consent_categories, container, false);
        layout = root.findViewById(R.id.constraint_layout);
        contentText = root.findViewById(R.id.tv_content);
        dataStoragePolicyText = root.findViewById(R.id.tv_data_storage_policy);
        acceptButton = root.findViewById(R.id.tv_accept);
        denyButton = root.findViewById(R.id.tv_deny);
        return root;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each listener gets this sheet as its target, so it can reach listener, callback and the
        // views.
        acceptButton.setOnClickListener(new ConsentPreferencesClickListener(this, 1));
        denyButton.setOnClickListener(new ConsentSaveClickListener(this, 1));

        if (backgroundColor != 0) {
            layout.setBackgroundColor(backgroundColor);
        }

        if (textColor != 0) {
            contentText.setTextColor(textColor);
            dataStoragePolicyText.setTextColor(textColor);
        }

        // Accept uses the blue rounded shape and deny uses the gray one, each fetched by its own
        // getDrawable call and tinted with its own color.
        if (acceptBackgroundColor != 0) {
            // The view already exists, so the sheet is attached and requireContext does not throw.
            Context context = requireContext();
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.osano_shape_round_rect_blue);
            DrawableCompat.setTint(drawable, acceptBackgroundColor);
            acceptButton.setBackground(drawable);
        }

        if (denyBackgroundColor != 0) {
            Context context = requireContext();
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.osano_shape_round_rect_gray);
            DrawableCompat.setTint(drawable, denyBackgroundColor);
            denyButton.setBackground(drawable);
        }

        // Text and background colors are independent: a nonzero acceptBackgroundColor with
        // acceptTextColor 0 retints the button but keeps its XML text color.
        if (acceptTextColor != 0) {
            acceptButton.setTextColor(acceptTextColor);
        }

        if (denyTextColor != 0) {
            denyButton.setTextColor(denyTextColor);
        }

        // The policy text goes to PolicyClickListener kind 0 with this sheet as target.
        dataStoragePolicyText.setOnClickListener(new PolicyClickListener(this, 0));
    }
}
