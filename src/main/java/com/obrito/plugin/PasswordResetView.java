/*
 * Password update form. It inflates its own layout, takes its texts and validation rules from
 * ConfigManager, and hands save and cancel to a PasswordResetPresenter. applyStrings must run
 * after construction, because it sets up the step indicator, localized labels, both field
 * validators, maximum lengths and all click and key listeners. Continue and Enter on the re-entry
 * field both refresh the validators and call onSave only when both fields pass; cancel calls
 * onCancel. Without a listener, clicks and keys lead nowhere, though Continue still runs
 * validation.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.FieldValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

public class PasswordResetView extends ConstraintLayout {

    public StepProgressGroup stepProgress;
    public SyfEditText passwordInput;
    public SyfEditText reenterPasswordInput;
    public TextView headerTitle;
    public TextView headerSubtitle;
    public AppCompatButton cancelButton;
    public AppCompatButton continueButton;
    public PasswordResetPresenter listener;

    public PasswordResetView(Context context) {
        super(context);
        inflateViews();
    }

    public void applyStrings(ConfigManager configManager,
                             List<String> stepLabels, String prefix) {
        this.stepProgress.setSteps(configManager, stepLabels,
                2);

        // Every text is read from prefix, then updatePassword, then a key, so prefix selects which
        // content group this screen uses.
        LocalizedText resourceSource = configManager.getContent(prefix,
                "updatePassword", "title");
        resourceSource.applyTextAndDescription(headerTitle);

        resourceSource = configManager.getContent(prefix,
                "updatePassword", "subTitle");
        resourceSource.applyTextAndDescription(headerSubtitle);

        resourceSource = configManager.getContent(prefix,
                "updatePassword", "passwordPlaceholder");
        resourceSource.applyToEditText(passwordInput);

        resourceSource = configManager.getContent(prefix,
                "updatePassword", "passwordReenterPlaceholder");
        resourceSource.applyToEditText(reenterPasswordInput);

        resourceSource = configManager.getContent(prefix,
                "updatePassword", "continueButton");
        resourceSource.applyToButton(continueButton);

        resourceSource = configManager.getContent(prefix, "updatePassword",
                "cancelButton");
        // The cancel button gets the secondary button style, while continue takes the standard
        // button treatment.
        resourceSource.applySecondaryButtonStyle(cancelButton);

        JsonConfigReader businessRules = configManager.getBusinessRules();
        LocalizedText messageSource = configManager.getContent(prefix,
                "updatePassword", "passwordError");

        // The first field's pattern comes from business rule validation.password.regex and its
        // error text from passwordError. The re-entry field is chained to this validator.
        this.passwordInput.createMessagedValidator(" ",
                        messageSource.getValue(),
                        businessRules.getString("validation",
                                "password", "regex")).setChainedField(reenterPasswordInput);

        // The second field's validator compares its text with passwordInput and shows
        // passwordReenterError when they differ.
        FieldValidator matchValidator =
                reenterPasswordInput.createValidator();

        matchValidator.setErrorText(configManager.getContent(prefix,
                "updatePassword", "passwordReenterError").getValue());
        matchValidator.setMatchField(passwordInput);
        cancelButton.setOnClickListener(cancelClickListener);
        continueButton.setOnClickListener(continueClickListener);
        // The Enter key handler is attached only to the re-entry field, so Enter in the first
        // field does not submit.
        reenterPasswordInput.setOnKeyListener(keyListener);
        // Both fields share one limit from validation.password.maxCharacters, so the re-entered
        // text can always reach the same length as the password.
        int maxPwChars =
                businessRules.getInt("validation", "password",
                        "maxCharacters");
        passwordInput.setInputLength(maxPwChars);
        reenterPasswordInput.setInputLength(maxPwChars);
    }

    public final void inflateViews() {
        // Passing this as the root attaches the inflated layout as children of this
        // ConstraintLayout, and it fills its parent in both directions.
        inflate(getContext(), R.layout.sypi_password_reset, this);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        stepProgress = findViewById(R.id.stepProgressGroup);
        headerTitle = findViewById(R.id.header);
        headerSubtitle = findViewById(R.id.headerLabel);
        passwordInput =
                findViewById(R.id.passwordInputLayout);
        reenterPasswordInput =
                findViewById(R.id.reenterPasswordInputLayout);
        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);
    }

    /**
     * Both validators are refreshed on the current text before isValid is read, in both the
     * Continue and the Enter paths.
     */
    public final void validateInputs() {
        passwordInput.getValidator().refresh();
        reenterPasswordInput.getValidator().refresh();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public boolean isValid() {
        return passwordInput.isValid() && reenterPasswordInput.isValid();
    }

    public void setListener(PasswordResetPresenter listener) {
        this.listener = listener;
    }

    /**
     * Instance initializers run before the constructor body, so these listeners already exist when
     * applyStrings attaches them.
     */
    public final OnClickListener cancelClickListener = (v -> onCancelClicked(v));

    public final OnClickListener continueClickListener = (v -> onContinueClicked(v));

    private void onCancelClicked(View v) {
        if (this.listener != null) {
            this.listener.onCancel();
        }

    }

    private void onContinueClicked(View v) {
        validateInputs();

        // onSave needs a listener and both fields valid; an invalid form just leaves the refreshed
        // validators showing their state.
        if (this.listener != null && this.isValid()) {
            this.listener.onSave();
        }

    }

    public final OnKeyListener keyListener = this::onKeyPressed;

    private boolean onKeyPressed(View v, int keyCode, KeyEvent event) {
        // Only the key-up event counts, so one Enter press triggers at most one save, and a
        // canceled event is ignored.
        if (event.getAction() == KeyEvent.ACTION_UP) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (this.listener != null && !event.isCanceled()) {
                        validateInputs();
                        if (isValid()) {
                            this.listener.onSave();
                            // The event is consumed only when a save happened; otherwise false
                            // lets the field handle Enter normally.
                            return true;
                        }
                    }
                    break;
            }
        }

        return false;
    }
}
