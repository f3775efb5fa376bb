/*
 * Shows a one-time passcode entry form, wires its buttons and code field to an OtpListener, and
 * lets the host switch between a spinner and the form. The constructor inflates the layout, looks
 * up the child views, attaches the listeners and asks for focus and the keyboard on the code
 * field. configure must run afterwards to fill in the texts, styles, input length and validation
 * rule from a ConfigManager. The verify button's enabled state is recomputed from the field's
 * validator on each text change. Button clicks and a valid Enter press go to the listener, which
 * stays null until setListener is called.
 */
package com.obrito.plugin.otp;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.ExternalLinks;
import com.obrito.plugin.R;
import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

public class OtpVerifyView extends FrameLayout {

    public AppCompatButton cancelButton;
    public AppCompatButton verifyButton;
    public AppCompatButton helpButton;
    public SyfEditText otpInput;
    public StepProgressGroup stepProgressGroup;
    /**
     * Each notify method and the Enter handler check this for null, so clicks before setListener
     * are silently dropped.
     */
    public OtpListener listener = null;
    public View contentLayout;
    public ProgressBar progressBar;

    public TextView header;

    public OtpVerifyView(Context context) {
        this(context, null);
    }

    public OtpVerifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OtpVerifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, the returned view is this frame itself, so the lookups below
        // search the inflated children under it.
        View view = LayoutInflater.from(context).inflate(R.layout.sypi_otp_verify_view,this,true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        verifyButton = view.findViewById(R.id.btnVerify);
        cancelButton = view.findViewById(R.id.btnCancel);
        header = view.findViewById(R.id.tvHeader);
        helpButton = view.findViewById(R.id.btnHelp);
        otpInput = view.findViewById(R.id.otpInput);
        contentLayout = view.findViewById(R.id.contentLayout);
        stepProgressGroup = view.findViewById(R.id.stepProgressGroup);
        progressBar = view.findViewById(R.id.progressBar);
        // The listeners are attached here, before configure runs, so they read the validator and
        // listener fields at event time rather than capturing them.
        initListeners();
        //need to request focus and show keyboard if view rendered
        ExternalLinks.requestFocusAndShowKeyboard(otpInput.getEditText());
    }

    /**
     * Reads every label and style from the otp/passcode content keys and the otpPasscode
     * validation rules, so it should be called once the view exists and before the user types.
     */
    public void configure(ConfigManager configManager, List<String> stepsLabels) {
        configManager.getContent("otp", "passcode", "header").applyTextAndDescription(header);
        configManager.getContent("otp", "passcode", "codePlaceholder").applyToEditText(otpInput);
        configManager.getContent("otp", "passcode", "helpButton").applyPrimaryTextButtonStyle(helpButton);
        configManager.getContent("otp", "passcode", "cancelButton").applySecondaryButtonStyle(cancelButton);
        configManager.getContent("otp", "passcode", "continueButton").applyToButton(verifyButton);
        // The configured maxCharacters becomes the field's input length.
        otpInput.setInputLength(configManager.getBusinessRules().getInt("validation", "otpPasscode", "maxCharacters"));
        // isInputValid delegates to the field, so this regex decides both when the verify button
        // is enabled and when Enter submits; the codeError content is the message shown on
        // failure.
        otpInput.createMessagedValidator("", configManager.getContent("otp", "passcode", "codeError").getValue(), configManager.getBusinessRules().getString("validation", "otpPasscode", "regex"));
        configManager.getStyles().styleProgressBar(progressBar);
        
        configManager.getStyles().applyBackground(this);
        // A non-null label list shows the step indicator with these labels and the constant 1;
        // null removes it from the layout with GONE.
        if (stepsLabels != null) {//hide steps progress if no steps are passed
            stepProgressGroup.setSteps(configManager, stepsLabels, 1);
            stepProgressGroup.setVisibility(View.VISIBLE);
        } else {
            stepProgressGroup.setVisibility(View.GONE);
        }
    }

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }

    public final void initListeners() {

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so pasting or deleting characters toggles the button
                // immediately.
                verifyButton.setEnabled(isInputValid());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        otpInput.addTextWatcher(textWatcher);
        verifyButton.setOnClickListener(this::notifyVerify);
        cancelButton.setOnClickListener(this::notifyCancel);
        helpButton.setOnClickListener(this::notifyHelp);
        otpInput.setOnKeyListener(this::handleOtpKey);
    }


    public final boolean isInputValid() {
        return otpInput.isValid();
    }

    private void notifyVerify(View view) {
        if (listener != null) {
            listener.onContinueClick();
        }
    }

    private void notifyCancel(View view) {
        if (listener != null) {
            listener.onCancelClick();
        }
    }

    private void notifyHelp(View view) {
        if (listener != null) {
            listener.onPhoneLinkClick();
        }
    }

    // submits the code on enter when it is valid
    private boolean handleOtpKey(View view, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP gives one submission per key press, and canceled events are
        // skipped; when nothing matches, false lets the field handle the key normally, including
        // Enter with no listener set.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && listener != null && !event.isCanceled() && isInputValid()) {
            listener.onContinueClick();
            return true;
        }
        return false;
    }

    /**
     * showLoading and showContent are exact opposites: one of the progress bar and the form is
     * VISIBLE, the other GONE.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    public void showContent() {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public String getOtpInput() {
        return otpInput.getText().toString();
    }

    /**
     * The help button also serves as the resend link; GONE removes it from the layout instead of
     * leaving an empty gap.
     */
    public void setIsResendLinkVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        helpButton.setVisibility(visibility);
    }

    public void setOtpInputText(String text) {
        otpInput.setText(text);
    }

    /**
     * onPhoneLinkClick is fired by the help button, onCancelClick by cancel, and onContinueClick
     * by verify or a valid Enter press.
     */
    public interface OtpListener {
        void onPhoneLinkClick();

        void onCancelClick();

        void onContinueClick();
    }
}
