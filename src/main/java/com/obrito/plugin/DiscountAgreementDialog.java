/*
 * Bottom sheet that shows the discount agreement text. newInstance stores the text and its
 * accessibility label in the arguments. onCreateView inflates a layout whose height is a fixed
 * dimension and fills the agreement TextView from those arguments. onStart sets the sheet's peek
 * height to that same dimension so the sheet opens at full height.
 * ApplyView.getDiscountAgreementDialog creates it.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DiscountAgreementDialog extends BottomSheetDialogFragment {

    private static final String TEXT_KEY = "TEXT_KEY";
    private static final String ACCESSIBILITY_KEY = "ACCESSIBILITY_KEY";

    /**
     * The text and label are stored under separate keys, and onCreateView reads both back.
     */
    public static DiscountAgreementDialog newInstance(CharSequence text, CharSequence accessibilityLabel) {
        Bundle args = new Bundle();
        args.putCharSequence(TEXT_KEY, text);
        args.putCharSequence(ACCESSIBILITY_KEY, accessibilityLabel);
        DiscountAgreementDialog dialog = new DiscountAgreementDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sypi_apply_discount_agreement, container, false);
        int height = getResources().getDimensionPixelSize(R.dimen.sypi_discount_agreement_dialog_height);
        // Replaces the layout params so the root is full width and exactly the dimension's height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        Bundle args = getArguments();
        // Without arguments the text view keeps its layout defaults.
        if (args != null) {
            TextView agreement = view.findViewById(R.id.tvAgreement);
            agreement.setText(args.getCharSequence(TEXT_KEY));
            agreement.setContentDescription(args.getCharSequence(ACCESSIBILITY_KEY));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The peek height is set only when the dialog is a BottomSheetDialog, the type that
        // exposes the behavior.
        if (dialog instanceof BottomSheetDialog) {
            int height = getResources().getDimensionPixelSize(R.dimen.sypi_discount_agreement_dialog_height);
            BottomSheetBehavior<FrameLayout> behavior = ((BottomSheetDialog) dialog).getBehavior();
            // Full width: material 1.2.1 has no maximum sheet width (setMaxWidth came in a later release).
            behavior.setPeekHeight(height);
        }
    }
}
