/*
 * Renders a labelled switch for opting in to biometrics and reports the user's toggles to a
 * BiometricsPresenter. The constructor inflates the layout into this view and looks up the
 * background, label and switch. applyTheme then styles them and attaches the change listener, so
 * toggles reach the presenter only after applyTheme has run with a non-null ConfigManager.
 * setBiometricsOptin shows stored state on the switch while the presenter reference is held aside.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class BiometricsSettingsView extends LinearLayout {

    public TextView labelView;
    public SwitchCompat biometricsSwitch;
    public View background;

    public BiometricsSettingsView(Context context) {
        this(context, null);
    }

    public BiometricsSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BiometricsSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.sypi_layout_biometrics_settings, this, true);
        background = findViewById(R.id.background);
        labelView = findViewById(R.id.labelBiometrics);
        biometricsSwitch = findViewById(R.id.switchBiometrics);
    }

    public void applyTheme(ConfigManager themeManager) {
        if (themeManager == null) {
            return;
        }
        ThemeStyler styles = themeManager.getStyles();
        styles.applyBackground(background);
        LocalizedText content = themeManager.getContent("more",
                "biometric", "enableBiometric");
        content.applyToTextView(labelView);
        ThemeStyler styles2 = themeManager.getStyles();
        styles2.styleSwitch(biometricsSwitch);
        // The listener is set after styling; setBiometricsOptin sets the switch without calling
        // the presenter.
        biometricsSwitch.setOnCheckedChangeListener(this::onToggle);
    }

    public void setBiometricsOptin(boolean optin) {
        BiometricsPresenter current = listener;
        // setChecked fires onToggle at once when the state changes. With listener null at that
        // moment, onToggle returns without calling setOptin, and the saved presenter is put back
        // afterwards.
        listener = null;
        biometricsSwitch.setChecked(optin);
        listener = current;
    }

    public BiometricsPresenter listener;

    public void setListener(BiometricsPresenter listener) {
        this.listener = listener;
    }

    private void onToggle(CompoundButton button, boolean value) {
        if (listener != null) {
            listener.setOptin(value);
        }
    }

}
