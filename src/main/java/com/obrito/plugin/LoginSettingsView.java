/*
 * Shows a labelled switch for persistent login and reports the user's flips of it to a
 * LoginSettingsScreen. bind sets the style, the label text and the switch's starting state from
 * PersistentLogin.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class LoginSettingsView extends RelativeLayout {

    public TextView labelView;
    public SwitchCompat switchView;
    public LoginSettingsScreen listener;

    public LoginSettingsView(Context context) {
        super(context);

        inflateViews(context);
    }

    /**
     * Attached in inflateViews, so it is already live when bind sets the switch state.
     */
    public final CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> onCheckedChanged(buttonView, isChecked);

    public final void inflateViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_login_settings, this, true);

        labelView = findViewById(R.id.tvLabel);
        switchView = findViewById(R.id.syfSwitch);
        switchView.setOnCheckedChangeListener(checkedListener);
    }

    public void setListener(LoginSettingsScreen listener) {
        this.listener = listener;
    }

    public void bind(ConfigManager config) {
        ThemeStyler styles = config.getStyles();

        // set up styles
        styles.applyBackground(this);

        // set up content
        config.getContent("more", "loginSettings", "enablePersistentLogin")
                .applyToTextView(labelView);

        // setup switch
        styles.applyTextOnBackground(switchView);
        // The switch shows the stored setting only while the feature is on; with the feature off
        // it starts unchecked.
        switchView.setChecked(PersistentLogin.isPersistentLoginActive());
    }

    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out changes made in code, such as setChecked in bind, so only user
        // taps reach the listener, which also gets the label text.
        if (listener != null && buttonView.isPressed()) {
            listener.onLoginSettingToggled(isChecked, labelView.getText().toString());
        }
    }
}
