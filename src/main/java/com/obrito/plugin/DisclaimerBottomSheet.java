/*
 * Shows a disclaimer message in a bottom sheet that opens fully expanded. newInstance stores the
 * text in the fragment arguments. onCreateView reads it back, together with an info icon tinted
 * with the configured primary color.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class DisclaimerBottomSheet extends SessionTimeoutDialog {

    /**
     * Keeping the text in the arguments bundle lets the fragment framework restore it when the
     * sheet is recreated.
     */
    public static DisclaimerBottomSheet newInstance(String disclaimerText) {
        DisclaimerBottomSheet sheet = new DisclaimerBottomSheet();
        Bundle arg = new Bundle();
        arg.putString("sypi.disclaimer.TEXT_KEY", disclaimerText);
        sheet.setArguments(arg);
        return sheet;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sypi_verify_bottom_sheet, container, false);
        final SypiSdk sdk = SypiSdk.getInstance();
        final Context ctx = sdk.getAppContext();
        final ConfigManager config = sdk.getConfigManager();
        final Bundle args = getArguments();


        // Without arguments, the layout is returned with neither the icon nor the text set.
        if (args != null) {
            final Drawable icon = ContextCompat.getDrawable(ctx, R.drawable.sypi_icon_info);

            // mutate gives this drawable its own state, so the tint does not change other uses of
            // the same icon resource.
            icon.mutate().setTint(config.getStyles().getPrimaryColor());

            final TextView bodyText = view.findViewById(R.id.tvPhoneDisclaimer);
            final TextView title = view.findViewById(R.id.tvDisclaimerTitle);

            title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            bodyText.setText(args.getString("sypi.disclaimer.TEXT_KEY", ""));
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The sheet container is the parent of this fragment's view, and BottomSheetBehavior.from
        // needs that container. requireView throws if the fragment has no view yet.
        View v = (View)requireView().getParent();

        BottomSheetBehavior<View> b = BottomSheetBehavior.from(v);
        // Full width: material 1.2.1 has no maximum sheet width (setMaxWidth came in a later release).
        // It opens fully expanded and full width rather than peeking.
        b.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // View-model factories get no extras from this fragment.
        return CreationExtras.Empty.INSTANCE;
    }
}
