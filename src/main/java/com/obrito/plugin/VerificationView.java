/*
 * Shows a two-field identity check in one of two modes: last four SSN digits with ZIP code, or CVV
 * with date of birth. The mode is picked by bindTexts. After constructing the view, callers must
 * call bindTexts, typically with texts from loadTexts, to set validators, limits and visibility.
 * Until then showingCvv is false and the SSN/ZIP pair is the one validated. Each text change
 * reruns isFormValid to enable or disable Submit. Enter on the DOB or ZIP field also submits when
 * the form is valid. Submit, Enter and Cancel all go to the presenter.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.edittext.SyfEditText;

@SuppressLint("ViewConstructor")
public class VerificationView extends ConstraintLayout {
    /**
     * Receives continue and cancel actions; Enter checks it for null before use.
     */
    public final VerificationPresenter presenter;
    public SyfEditText ssnInput;
    public SyfEditText cvvInput;
    public SyfEditText dobInput;
    public SyfEditText zipInput;
    /**
     * Chooses which pair of fields counts in isFormValid; it is set only by bindTexts.
     */
    public boolean showingCvv;
    public AppCompatButton submitButton;
    public AppCompatButton cancelButton;
    public TextView instructionsText;
    public final OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the release of the Enter key is handled. Returning false lets other keys and
            // the key press pass on to the field.
            if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            // Canceled key events are ignored.
            if (presenter == null || event.isCanceled()) {
                return false;
            }
            // The keyboard is hidden before the presenter continues. Returning true consumes Enter
            // only when the form was submitted.
            if (isFormValid()) {
                ExternalLinks.hideKeyboard();
                presenter.onContinueClick();
                return true;
            }
            return false;
        }
    };

    public VerificationView(Context context, VerificationPresenter presenter) {
        super(context);
        this.presenter = presenter;


        initViews(context);
    }

    public final void initViews(Context context) {
        // The layout is inflated directly into this view.
        LayoutInflater.from(context).inflate(R.layout.sypi_verification2, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Adds 16dp of horizontal padding, converted to pixels.
        int padding = (int) ViewUtils.dpToPx(16.0F);
        setPadding(padding, 0, padding, 0);
        instructionsText = findViewById(R.id.tvVerificationInstructions);
        zipInput = findViewById(R.id.zipCodeInput);
        ssnInput = findViewById(R.id.ssnInput);
        cvvInput = findViewById(R.id.cvvInput);
        dobInput = findViewById(R.id.dobInput);
        cancelButton = findViewById(R.id.btnCancel);
        submitButton = findViewById(R.id.btnSubmit);
        // Enter handling is attached only to the DOB and ZIP fields.
        dobInput.setOnKeyListener(keyListener);
        zipInput.setOnKeyListener(keyListener);
        // Submit starts disabled and only the text watchers enable it.
        submitButton.setEnabled(false);
        cvvInput.addTextWatcher(watcher);
        dobInput.addTextWatcher(watcher);
        zipInput.addTextWatcher(watcher);
        ssnInput.addTextWatcher(watcher);
        cancelButton.setOnClickListener(this::onCancelClick);
        submitButton.setOnClickListener(this::onContinueClick);

        // DOB also gets the ButtonEnablingWatcher, which rechecks validity after its base
        // watcher's own handling.
        dobInput.addTextWatcher(new ButtonEnablingWatcher());
        // The SSN field takes focus and the keyboard is toggled after the view's next pass.
        ExternalLinks.requestFocusAndShowKeyboard(ssnInput.getEditText());

    }

    public void bindTexts(ConfigManager configManager, VerificationTexts texts, boolean isCvv) {
        // Every later isFormValid call depends on this mode.
        showingCvv = isCvv;
        texts.cancelText.applySecondaryButtonStyle(cancelButton);
        texts.continueText.applyToButton(submitButton);

        texts.cvvPlaceholder.applyToEditText(cvvInput);
        texts.dobPlaceholder.applyToEditText(dobInput);
        texts.ssnPlaceholder.applyToEditText(ssnInput);
        texts.zipPlaceholder.applyToEditText(zipInput);

        // Each validator's regex comes from business rules under validation, then the field's key,
        // then regex.
        cvvInput.createMessagedValidator(texts.cvvDescription,
                texts.cvvError,
                configManager.getBusinessRules().getString("validation", "cvv", "regex"));

        ssnInput.createMessagedValidator(texts.ssnDescription,
                texts.ssnError,
                configManager.getBusinessRules().getString("validation", "ssnLastFour", "regex"));
        // DOB uses its placeholder text as the description; the other fields use their separate
        // description strings.
        dobInput.createMessagedValidator(texts.dobPlaceholder.getValue(),
                texts.dobError,
                configManager.getBusinessRules().getString("validation", "dob", "regex"));

        zipInput.createMessagedValidator(texts.zipDescription,
                texts.zipError,
                configManager.getBusinessRules().getString("validation", "zipCode", "regex"));


        (showingCvv ? texts.cvvHeader : texts.ssnHeader).applyToTextView(instructionsText);
        // INVISIBLE keeps the hidden pair's layout space, so both modes keep the same geometry.
        zipInput.setVisibility(showingCvv ? INVISIBLE : VISIBLE);
        ssnInput.setVisibility(showingCvv ? INVISIBLE : VISIBLE);
        cvvInput.setVisibility(showingCvv ? VISIBLE : INVISIBLE);
        dobInput.setVisibility(showingCvv ? VISIBLE : INVISIBLE);
        // Each field's maximum length comes from the same business-rules section as its regex.
        zipInput.setInputLength(configManager.getBusinessRules().getInt("validation", "zipCode", "maxCharacters"));
        ssnInput.setInputLength(configManager.getBusinessRules().getInt("validation", "ssnLastFour", "maxCharacters"));
        cvvInput.setInputLength(configManager.getBusinessRules().getInt("validation", "cvv", "maxCharacters"));
        dobInput.setInputLength(configManager.getBusinessRules().getInt("validation", "dob", "maxCharacters"));
    }

    private void onContinueClick(View v) {
        presenter.onContinueClick();
    }

    private void onCancelClick(View v) {
        presenter.onCancelClick();
    }

    public final boolean isFormValid() {
        // Only the pair shown in the current mode is checked. For example, in CVV mode an empty
        // SSN field does not block Submit.
        if (showingCvv) {
            return dobInput.isValid() && cvvInput.isValid();
        } else {
            return ssnInput.isValid() && zipInput.isValid();
        }
    }

    public SyfEditText getCvvInput() {
        return cvvInput;
    }

    public SyfEditText getDobInput() {
        return dobInput;
    }

    public SyfEditText getSsnInput() {
        return ssnInput;
    }

    public SyfEditText getZipInput() {
        return zipInput;
    }

    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { //nothing here
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { //nothing here
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit in any of the four fields.
            submitButton.setEnabled(isFormValid());
        }
    };


    public static VerificationTexts loadTexts(ConfigManager configManager) {
        // Button texts are shared by both modes. The cvv section holds the CVV and DOB texts; the
        // ssn section holds the SSN and ZIP texts.
        VerificationTexts texts = new VerificationTexts();
        texts.cancelText = configManager.getContent("digitalCard", "verification", "cancelButton");
        texts.continueText = configManager.getContent("digitalCard", "verification", "continueButton");

        texts.cvvPlaceholder = configManager.getContent("digitalCard", "verification", "cvv", "cvvPlaceholder");
        texts.dobPlaceholder = configManager.getContent("digitalCard", "verification", "cvv", "dobPlaceholder");
        texts.ssnPlaceholder = configManager.getContent("digitalCard", "verification", "ssn", "ssnPlaceholder");
        texts.zipPlaceholder = configManager.getContent("digitalCard", "verification", "ssn", "zipPlaceholder");

        texts.ssnHeader = configManager.getContent("digitalCard", "verification", "ssn", "header");
        texts.cvvHeader = configManager.getContent("digitalCard", "verification", "cvv", "header");

        // Descriptions and errors are stored as plain strings. Placeholders and headers stay as
        // LocalizedText so they can style their widgets.
        texts.cvvDescription = configManager.getContent("digitalCard", "verification", "cvv", "cvvDescription").getValue();
        texts.ssnDescription = configManager.getContent("digitalCard", "verification", "ssn", "ssnDescription").getValue();
        texts.zipDescription = configManager.getContent("digitalCard", "verification", "ssn", "zipDescription").getValue();

        texts.cvvError = configManager.getContent("digitalCard", "verification", "cvv", "cvvError").getValue();
        texts.ssnError = configManager.getContent("digitalCard", "verification", "ssn", "ssnError").getValue();
        texts.dobError = configManager.getContent("digitalCard", "verification", "cvv", "dobError").getValue();
        texts.zipError = configManager.getContent("digitalCard", "verification", "ssn", "zipError").getValue();
        return texts;
    }

    /**
     * A plain holder filled by loadTexts and read by bindTexts.
     */
    public static class VerificationTexts {
        public LocalizedText cancelText;
        public LocalizedText continueText;

        public LocalizedText cvvPlaceholder;
        public LocalizedText dobPlaceholder;
        public LocalizedText ssnPlaceholder;
        public LocalizedText zipPlaceholder;
        public LocalizedText cvvHeader;
        public LocalizedText ssnHeader;

        public String ssnDescription;
        public String cvvDescription;
        public String zipDescription;

        public String cvvError;
        public String ssnError;
        public String dobError;
        public String zipError;
    }

    /**
     * Declared as an inner class so it can reach submitButton. The base handling runs first, then
     * the button state is recomputed.
     */
    public class ButtonEnablingWatcher extends DateSlashWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            submitButton.setEnabled(isFormValid());
        }
    }
}
