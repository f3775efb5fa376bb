/*
 * Full-width bottom sheet that asks for app feedback. newInstance stores the config keys for the
 * title and confirm texts in the arguments. onCreateView resolves them under
 * appFeedback/bottomMenu and wires both buttons. Each button posts a FeedbackResult on DialogBus
 * and dismisses the sheet. onStart forces the sheet to open fully expanded.
 */
package com.obrito.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class FeedbackBottomSheet extends SessionTimeoutDialog {

    public TextView titleView;
    public AppCompatButton submitButton;
    public AppCompatButton cancelButton;

    /**
     * title and confirmText are content keys passed to getContent, not display text; the sheet is
     * not cancelable, so it closes only through its two buttons.
     */
    public static FeedbackBottomSheet newInstance(String title, String confirmText) {
        FeedbackBottomSheet fragment = new FeedbackBottomSheet();
        Bundle args = new Bundle();
        args.putString("sypi.dialog.TITLE_KEY", title);
        args.putString("sypi.dialog.CONFIRM_KEY", confirmText);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Empty extras mean view models created through this fragment get no default arguments or
        // saved-state handle.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container when one is given, so the lookups
        // below search the whole container.
        final View view = inflater.inflate(R.layout.sypi_feedback_bottom, container, true);
        this.titleView = view.findViewById(R.id.tvTitle);
        this.submitButton = view.findViewById(R.id.btnSubmit);
        this.cancelButton = view.findViewById(R.id.btnCancel);
        final Bundle args = this.getArguments();
        // Arguments only exist when the sheet is built through newInstance, so any other
        // construction fails here.
        if (args == null) {
            throw new IllegalStateException("Dialog Arguments can not be null");
        }
        final SypiSdk context = SypiSdk.getInstance();
        ConfigManager theme = context.getConfigManager();
        theme.getContent("appFeedback", "bottomMenu", args.getString("sypi.dialog.TITLE_KEY")).applyToTextView(this.titleView);
        theme.getContent("appFeedback", "bottomMenu", args.getString("sypi.dialog.CONFIRM_KEY")).applyToButton(this.submitButton);

        // The cancel button always uses the fixed notNow key, styled as a secondary button.
        theme.getContent("appFeedback", "bottomMenu", "notNow").applySecondaryButtonStyle(this.cancelButton);

        this.submitButton.setOnClickListener(v -> submitClicked(this, v));
        this.cancelButton.setOnClickListener(v -> cancelClicked(this, v));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The behavior belongs to the sheet's parent view, which exists only after onCreateView
        // has returned a view.
        final BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((View)this.requireView().getParent());
        // Full width: material 1.2.1 has no maximum sheet width (setMaxWidth came in a later release).
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onSubmit(View view) {
        // Dismissing while allowing state loss avoids an exception when the click arrives after
        // the host has saved its state.
        DialogBus.post(FeedbackResult.DIALOG_SUCCESS, null);
        this.dismissAllowingStateLoss();
    }

    private void onCancel(View view) {
        DialogBus.post(FeedbackResult.DIALOG_CANCEL, null);
        this.dismissAllowingStateLoss();
    }

    /**
     * Static bridges called from the click lambdas.
     */
    public static void submitClicked(FeedbackBottomSheet sheet, View view) {
        sheet.onSubmit(view);
    }

    public static void cancelClicked(FeedbackBottomSheet sheet, View view) {
        sheet.onCancel(view);
    }

    public enum FeedbackResult {
        DIALOG_CANCEL,
        DIALOG_SUCCESS,
    }
}
