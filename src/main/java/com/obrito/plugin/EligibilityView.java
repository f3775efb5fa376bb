/*
 * Builds an account-lookup form with a primary field plus either a ZIP code or a date of birth,
 * and reports what the user does to an EligibilityListener. The constructor only inflates the
 * layout. bind must follow before use, because it sets the texts, validators, input lengths, and
 * click and key listeners from ConfigManager and an EligibilityViewState. The useDob flag picks
 * which second field is validated and submitted. The account link flips that flag and tells the
 * listener, while applyLabels and applyDobState swap the visible label and field. Continue and
 * ENTER both validate the form and submit it only when it is valid; cancel passes a stored alert
 * message and whether the form is empty.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EligibilityView extends ConstraintLayout {

    /**
     * Output format for the date of birth sent on submit: eight digits, year, then month, then
     * day.
     */
    public final SimpleDateFormat dobFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Parses the date as typed, month/day/year with slashes; getFormattedDob turns off lenient
     * parsing before using it.
     */
    public final SimpleDateFormat dobParser = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    /**
     * Copied from the state in bind; decides whether applyLabels and applyDobState show the
     * account link.
     */
    public boolean showAccountLink = false;
    /**
     * false means ZIP mode and true means date-of-birth mode; it chooses which field
     * validateFields, isFormValid and the listener's onContinue rely on.
     */
    public boolean useDob = false;
    /**
     * Read from config in bind and handed to the listener when cancel is tapped.
     */
    public String cancelAlertMessage;

    public SyfEditText primaryInput;
    public SyfEditText zipInput;
    public SyfEditText dobInput;
    public EligibilityListener listener;
    public AppCompatButton cancelButton;
    public TextView labelText;
    public TextView accountLink;
    public TextView headerText;
    public StepProgressGroup stepProgressGroup;
    public AppCompatButton continueButton;

    public interface EligibilityListener {
        /**
         * Called on cancel with the alert message and whether all three fields are empty.
         */
        void onContinueWithText(String message, boolean empty);

        /**
         * Called on a valid submit. formattedDob is empty when the date does not parse, and useDob
         * tells which of the second values counts.
         */
        void onContinue(String primary, String zipcode, String formattedDob, boolean useDob);

        /**
         * Called with the new useDob value after the account link flips it.
         */
        void onToggle(boolean useDob);
    }

    public EligibilityView(Context context) {
        super(context);

        inflateViews();
    }

    public final void inflateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_eligibility_view, this, true);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        stepProgressGroup = findViewById(R.id.stepProgressGroup);
        primaryInput = findViewById(R.id.primaryInputLayout);
        zipInput = findViewById(R.id.zipcodeInputLayout);
        dobInput = findViewById(R.id.dobInputLayout);
        headerText = findViewById(R.id.headerText);
        labelText = findViewById(R.id.labelText);
        accountLink = findViewById(R.id.accountLink);
        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);
    }

    public void bind(ConfigManager config, EligibilityViewState contentState, List<String> eligibilitySteps) {
        contentState.getHeaderText().applyToTextView(headerText);

        contentState.getPrimaryField().applyToEditText(primaryInput);

        contentState.getContinueButtonText().applyToButton(continueButton);
        contentState.getCancelButtonText().applyPrimaryTextButtonStyle(cancelButton);

        contentState.getZipField().applyToEditText(zipInput);

        contentState.getDobField().applyToEditText(dobInput);

        // Must be set before applyLabels runs at the end of bind, because applyLabels reads it.
        showAccountLink = contentState.isAccountLinkEnabled();

        // set up step progress view
        stepProgressGroup.setSteps(config, eligibilitySteps, 0);

        // The primary field takes its length and validator from the state; the ZIP and DOB fields
        // take theirs from the business rules below.
        applyFieldState(primaryInput, contentState);
        // Both second fields share one ENTER-key handler, so pressing ENTER in either one submits
        // the form.
        zipInput.setOnKeyListener(keyListener);
        zipInput.setInputLength(config.getBusinessRules().getInt("validation", "zipCode", "maxCharacters"));
        dobInput.setOnKeyListener(keyListener);
        dobInput.setInputLength(config.getBusinessRules().getInt("validation", "dob", "maxCharacters"));

        zipInput.createMessagedValidator(contentState.getZipRequiredMessage(),
                contentState.getZipInvalidMessage(), config.getBusinessRules().getString("validation", "zipCode", "regex"));
        dobInput.createMessagedValidator(contentState.getDobRequiredMessage(),
                contentState.getDobInvalidMessage(), config.getBusinessRules().getString("validation", "dob", "regex"));

        cancelButton.setOnClickListener(cancelClick);
        continueButton.setOnClickListener(continueClick);

        cancelAlertMessage = config.getContent("userRegistration", "verification", "cancelAlertMessage").getValue();

        // Leaves the form in ZIP mode, with the ZIP field shown and the DOB field hidden.
        applyLabels(contentState);
    }

    /**
     * The listeners are held in fields so that the same instances are attached in bind and in the
     * label methods.
     */
    public final OnKeyListener keyListener = (v, keyCode, event) -> onKey(v, keyCode, event);

    public final OnClickListener cancelClick = v -> onCancelClicked(v);

    public final OnClickListener continueClick = v -> onContinueClicked(v);

    public final OnClickListener accountLinkClick = v -> onAccountLinkClicked(v);

    /**
     * True only when all three fields are empty, including the hidden one.
     */
    public final boolean isEmpty() {
        boolean primaryEmpty = TextUtils.isEmpty(primaryInput.getTextAsString());
        boolean zipEmpty = TextUtils.isEmpty(zipInput.getTextAsString());
        boolean dobEmpty = TextUtils.isEmpty(dobInput.getTextAsString());

        return primaryEmpty && zipEmpty && dobEmpty;
    }

    private void onCancelClicked(View v) {
        if (listener != null) {
            // Does nothing when no listener is set.
            listener.onContinueWithText(cancelAlertMessage, isEmpty());
        }
    }

    private void onAccountLinkClicked(View v) {
        // Flips the mode but does not change which field is shown; applyLabels or applyDobState
        // does that.
        useDob = !useDob;
        listener.onToggle(useDob);
    }

    private void onContinueClicked(View v) {
        // Validation runs before the listener check, so error messages appear even when no
        // listener is set.
        validateFields();

        if (listener != null && isFormValid()) {
            submit();
        }
    }

    public void submit() {
        // Sends both the ZIP text and the formatted date; the useDob flag tells the listener which
        // one applies.
        listener.onContinue(getPrimaryFieldText(), getZipCode(), getFormattedDob(), useDob);
    }

    public String getDob() {
        // Only strips the slashes, turning MM/dd/yyyy input into eight digits without checking
        // that the date is real.
        return dobInput.getText().toString().replace("/", "");
    }

    public String getFormattedDob() {
        String rawDob = dobInput.getText().toString();
        String formattedDob = "";

        try {
            // Strict parsing makes an impossible day, such as 30 in month 02, throw instead of
            // rolling over into the next month.
            dobParser.setLenient(false);
            Date date = dobParser.parse(rawDob);
            formattedDob = dobFormat.format(date);
        } catch (ParseException e) {
            // an invalid date leaves the result empty
        }

        return formattedDob;
    }

    public String getPrimaryFieldText() {
        return primaryInput.getTextAsString();
    }

    public String getZipCode() {
        return zipInput.getText().toString();
    }

    public final void validateFields() {
        // The primary field is always checked; of the two second fields, only the one for the
        // current mode is checked.
        primaryInput.getValidator().refresh();

        if (useDob) {
            dobInput.getValidator().refresh();
        } else {
            zipInput.getValidator().refresh();
        }

    }

    public boolean isFormValid() {
        boolean primary = primaryInput.isValid();
        boolean suffix = useDob ? dobInput.isValid() : zipInput.isValid();

        // The form is valid only when the primary field and the field for the current mode are
        // both valid; the hidden field is ignored.
        return primary & suffix;
    }

    public void setAcctNumEditText(String value) {
        primaryInput.setText(value);
    }

    public void setPrimaryDataInputType(int type){
        primaryInput.getEditText().setInputType(type);
    }

    public void setZipEditText(String value) {
        zipInput.setText(value);
    }

    /**
     * Consumes the key only when it submits. Any other key, or an invalid form, returns false so
     * that normal key handling goes on.
     */
    private boolean onKey(View v, int keyCode, KeyEvent event) {
        // only listen for ENTER key events that have been completed (ACTION_UP)
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && listener != null) {
            // guard against the event being canceled
            if (!event.isCanceled()) {
                validateFields();

                if (isFormValid()) {
                    submit();

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * ZIP mode: shows the ZIP label, its link text and the ZIP field, and hides the date field.
     */
    public void applyLabels(EligibilityViewState content) {
        content.getZipLabel().applyToTextView(labelText);

        // The click listener is attached only when the link is shown.
        if (showAccountLink) {
            accountLink.setVisibility(View.VISIBLE);
            content.getZipLinkText().applyTextColor(accountLink);
            accountLink.setOnClickListener(accountLinkClick);
        } else {
            accountLink.setVisibility(View.GONE);
        }

        zipInput.setVisibility(View.VISIBLE);
        dobInput.setVisibility(View.GONE);
    }

    /**
     * Date-of-birth counterpart of applyLabels: shows the DOB label, link text and field, and
     * hides the ZIP field.
     */
    public void applyDobState(EligibilityViewState content) {
        content.getDobLabel().applyToTextView(labelText);

        if (showAccountLink) {
            accountLink.setVisibility(View.VISIBLE);
            content.getDobLinkText().applyTextColor(accountLink);
            accountLink.setOnClickListener(accountLinkClick);
        } else {
            accountLink.setVisibility(View.GONE);
        }
        dobInput.setVisibility(View.VISIBLE);
        zipInput.setVisibility(View.GONE);
    }

    /**
     * Used for the primary field in bind; gives it the state's maximum length, its required and
     * invalid messages, and its regex.
     */
    public void applyFieldState(SyfEditText syfEditText, EligibilityViewState state) {
        syfEditText.setInputLength(state.getPrimaryMaxLength());
        syfEditText.createMessagedValidator(state.getPrimaryRequiredMessage(), state.getPrimaryInvalidMessage(), state.getPrimaryRegex());
    }


    public void setListener(EligibilityListener listener) {
        this.listener = listener;
    }

    /**
     * LocalizedText and validation settings for the form, filled through setters before bind.
     */
    public static class EligibilityViewState {
        /**
         * Read once in bind into showAccountLink.
         */
        public boolean accountLinkEnabled;
        /**
         * Together with primaryRegex and the primary messages, this reaches the primary field only
         * through applyFieldState.
         */
        public int primaryMaxLength;
        public String primaryInvalidMessage;
        public String primaryRequiredMessage;
        public String dobInvalidMessage;
        public String dobRequiredMessage;
        public String zipInvalidMessage;
        public String zipRequiredMessage;
        public String primaryRegex;
        public LocalizedText headerText;
        public LocalizedText primaryField;
        public LocalizedText continueButtonText;
        public LocalizedText cancelButtonText;
        public LocalizedText zipField;
        public LocalizedText dobField;
        public LocalizedText dobLabel;
        public LocalizedText dobLinkText;
        public LocalizedText zipLabel;
        public LocalizedText zipLinkText;
        public LocalizedText additionalText;

        public LocalizedText getCancelButtonText() {
            return cancelButtonText;
        }

        public LocalizedText getContinueButtonText() {
            return continueButtonText;
        }

        public void setDobField(LocalizedText dobField) {
            this.dobField = dobField;
        }

        public LocalizedText getDobField() {
            return dobField;
        }

        public void setDobLabel(LocalizedText dobLabel) {
            this.dobLabel = dobLabel;
        }

        public void setPrimaryField(LocalizedText primaryField) {
            this.primaryField = primaryField;
        }

        public void setHeaderText(LocalizedText headerText) {
            this.headerText = headerText;
        }

        public String getPrimaryRegex() {
            return primaryRegex;
        }

        public void setZipLinkText(LocalizedText zipLinkText) {
            this.zipLinkText = zipLinkText;
        }

        public void setZipLabel(LocalizedText zipLabel) {
            this.zipLabel = zipLabel;
        }

        public void setZipField(LocalizedText zipField) {
            this.zipField = zipField;
        }

        public LocalizedText getPrimaryField() {
            return primaryField;
        }

        public LocalizedText getHeaderText() {
            return headerText;
        }

        public LocalizedText getAdditionalText() {
            return additionalText;
        }

        public LocalizedText getZipLinkText() {
            return zipLinkText;
        }

        public LocalizedText getZipLabel() {
            return zipLabel;
        }

        public String getZipInvalidMessage() {
            return zipInvalidMessage;
        }

        public String getZipRequiredMessage() {
            return zipRequiredMessage;
        }

        public LocalizedText getZipField() {
            return zipField;
        }

        public boolean isAccountLinkEnabled() {
            return accountLinkEnabled;
        }

        public void setCancelButtonText(LocalizedText cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
        }

        public void setContinueButtonText(LocalizedText continueButtonText) {
            this.continueButtonText = continueButtonText;
        }

        public String getDobInvalidMessage() {
            return dobInvalidMessage;
        }

        public void setDobLinkText(LocalizedText dobLinkText) {
            this.dobLinkText = dobLinkText;
        }

        public void setPrimaryRequiredMessage(String primaryRequiredMessage) {
            this.primaryRequiredMessage = primaryRequiredMessage;
        }

        public LocalizedText getDobLinkText() {
            return dobLinkText;
        }

        public LocalizedText getDobLabel() {
            return dobLabel;
        }

        public void setAdditionalText(LocalizedText additionalText) {
            this.additionalText = additionalText;
        }

        public String getPrimaryInvalidMessage() {
            return primaryInvalidMessage;
        }

        public String getPrimaryRequiredMessage() {
            return primaryRequiredMessage;
        }

        public int getPrimaryMaxLength() {
            return primaryMaxLength;
        }

        public void setAccountLinkEnabled(boolean accountLinkEnabled) {
            this.accountLinkEnabled = accountLinkEnabled;
        }

        public void setDobRequiredMessage(String dobRequiredMessage) {
            this.dobRequiredMessage = dobRequiredMessage;
        }

        public void setPrimaryRegex(String primaryRegex) {
            this.primaryRegex = primaryRegex;
        }

        public void setPrimaryInvalidMessage(String primaryInvalidMessage) {
            this.primaryInvalidMessage = primaryInvalidMessage;
        }

        public String getDobRequiredMessage() {
            return dobRequiredMessage;
        }

        public void setZipInvalidMessage(String zipInvalidMessage) {
            this.zipInvalidMessage = zipInvalidMessage;
        }

        public void setZipRequiredMessage(String zipRequiredMessage) {
            this.zipRequiredMessage = zipRequiredMessage;
        }

        public void setPrimaryMaxLength(int primaryMaxLength) {
            this.primaryMaxLength = primaryMaxLength;
        }

        public void setDobInvalidMessage(String dobInvalidMessage) {
            this.dobInvalidMessage = dobInvalidMessage;
        }
    }


}
