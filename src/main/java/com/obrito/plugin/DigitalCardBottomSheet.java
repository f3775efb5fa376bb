/*
 * Presents the digital card as a bottom-sheet dialog whose content is driven by a DigitalCardFlow2
 * presenter. setupDialog inflates the sheet, sizes and tints it from the session's styles, and
 * wires close, back, show and outside-tap handling; it then creates and starts the presenter. The
 * presenter's onResult sets whether the sheet is cancelable, and its onCancel dismisses it. Every
 * dismissal posts DIALOG_CANCEL on the dialog bus, and onDestroy drops the presenter.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class DigitalCardBottomSheet extends SessionTimeoutDialog {

    public View closeContainer;
    public View contentView;
    public DigitalCardFlow2 presenter;

    public static DigitalCardBottomSheet newInstance() {
        return new DigitalCardBottomSheet();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter with the dialog so it does not outlive the view tree it was
        // given.
        presenter = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted with no arguments for every dismissal: close, back, outside tap or the flow.
        DialogBus.post(DialogEvent.DIALOG_CANCEL, null);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        ConfigManager config = getSession() != null ? getSession().getConfigManager() : null;
        // Without styles the sheet cannot be tinted, so it closes at once and no presenter is
        // created.
        if (config == null || config.getStyles() == null) {
            dismiss();
            return;
        }

        contentView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.sypi_digital_card_bottom_sheet, null);
        ViewGroup contentFrame = contentView.findViewById(R.id.contentFrameContainer);

        ViewGroup.LayoutParams params = contentFrame.getLayoutParams();

        DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics();
        // Leaves 120 dp of screen above the sheet; on a 2400-pixel-tall screen where dpToPx(120)
        // gives 360, the frame is 2040 pixels high.
        params.height = (int) (displayMetrics.heightPixels - ViewUtils.dpToPx(120.0F));

        Drawable background = contentFrame.getBackground();
        background.setTint(config.getStyles().getBackgroundColor());

        closeContainer = contentView.findViewById(R.id.closeContainer);
        closeContainer.setOnClickListener(v -> onCloseClicked(v));

        dialog.setContentView(contentView);
        View parent = (View) contentView.getParent();
        // The sheet container is made transparent and flat, so only the tinted content frame
        // shows.
        parent.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        parent.setElevation(0);

        // Captured before the listeners are set, so onShow can expand this same behavior.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet));
        dialog.setOnShowListener(di -> {
            DigitalCardBottomSheet.this.onShow(behavior, di);
        });
        dialog.setOnKeyListener((di, keyCode, event) -> {
            return DigitalCardBottomSheet.this.onKey(di, keyCode, event);
        });

        dialog.getWindow().getDecorView().findViewById(com.google.android.material.R.id.touch_outside)
                .setOnClickListener(v -> onTouchOutside(dialog, v));

        presenter = new DigitalCardFlow2(getSession(), contentView, new DigitalCardFlow2.DigitalCardFlowListener() {
            @Override
            public void onResult(boolean isResult) {
                setCancelable(isResult);
            }

            @Override
            public void onCancel() {
                dismissAllowingStateLoss();
            }
        });

        presenter.start();
    }

    private void onShow(BottomSheetBehavior behavior, DialogInterface dialog) {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Peek height is taken from the content's measured height once the dialog is showing.
        behavior.setPeekHeight(contentView.getHeight());
    }

    private void onCloseClicked(View v) {
        dismiss();
        // The close tap is tracked after the dismiss has been requested.
        getSession().getMetricsTracker().event("digital card", "close digital card", "tap").send();
    }

    private boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
        // Back goes to the flow once, on release; the sheet closes only if the flow did not
        // handle it. Returning false lets the dialog process the key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !presenter.handleBack()) {
            dismissAllowingStateLoss();
        }

        return false;
    }

    private void onTouchOutside(Dialog dialog, View v) {
        // The flow's cancelable state (onResult) also holds for taps outside the sheet.
        if (isCancelable()) {
            dialog.dismiss();
        }
    }

    /**
     * Always the SDK singleton, whatever session was current when the sheet was created.
     */
    public final SypiSdk getSession() {
        return SypiSdk.getInstance();
    }


    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    public enum DialogEvent {
        DIALOG_CANCEL
    }
}
