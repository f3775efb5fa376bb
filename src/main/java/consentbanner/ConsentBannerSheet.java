package consentbanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wkt.onetravel.android.R;

import java.util.Arrays;
import java.util.Collections;

import action.ClickAction;
import consent.ConsentListener;
import consentmodel.ConsentCategory;

/**
 * Banner sheet: the consent message with accept (all categories) and deny (essential only); a
 * colour of 0 keeps the layout colour.
 */
public final class ConsentBannerSheet extends BottomSheetDialogFragment {

    public static final String TAG = ConsentBannerSheet.class.getSimpleName();

    public final int backgroundColor;
    public final int textColor;
    public final ClickAction callback;
    public final ConsentListener listener;

    public ConsentBannerSheet(int backgroundColor, int textColor, ClickAction callback, ConsentListener listener) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * The fragment manager re-creates a shown sheet with this after a configuration change or a
     * process restore. The callbacks it reports to can't be restored, so it closes (onCreate).
     */
    public ConsentBannerSheet() {
        this(0, 0, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.osano_banner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView content = view.findViewById(R.id.tv_content);
        TextView policy = view.findViewById(R.id.tv_data_storage_policy);
        content.setText(getString(R.string.osano_messaging_default));
        if (backgroundColor != 0) {
            view.findViewById(R.id.constraint_layout).setBackgroundColor(backgroundColor);
        }
        if (textColor != 0) {
            content.setTextColor(textColor);
            policy.setTextColor(textColor);
        }
        policy.setOnClickListener(v -> callback.invoke());
        view.findViewById(R.id.tv_accept).setOnClickListener(v -> {
            listener.onConsentChanged(Arrays.asList(ConsentCategory.values()));
            dismiss();
        });
        view.findViewById(R.id.tv_deny).setOnClickListener(v -> {
            listener.onConsentChanged(Collections.singletonList(ConsentCategory.Essential));
            dismiss();
        });
    }
}
