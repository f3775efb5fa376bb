/*
 * Edits a profile's email and its mobile, home and work phone numbers. Construction inflates the
 * layout and wires the save and cancel clicks. bindContactInfo then applies config text and
 * styles, fills the fields from the given ApplicantProfile and, through loadStrings, attaches
 * focus listeners and one text watcher per field. Each text change reruns validateAndSave, which
 * enables the save button only when the fields differ from the profile and pass the checks. Saving
 * writes the field values back into that same profile object and calls the listener's onSave, so
 * bindContactInfo must have run before any edit or save click.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.edittext.SyfEditText;

public class ContactInfoView extends LinearLayout {

    public TextView legalText;
    public AppCompatButton saveButton;
    public AppCompatButton cancelButton;

    /**
     * Profile passed to bindContactInfo; hasChanges compares against it and the save click writes
     * into it.
     */
    public ApplicantProfile contactInfo;
    public SyfEditText emailField;
    public SyfEditText mobilePhoneField;
    public SyfEditText homePhoneField;
    public SyfEditText workPhoneField;
    public TextView emailMessage;
    public TextView phoneMessage;
    public String phoneError;
    /**
     * Replaced in loadStrings by the regex from the business rules.
     */
    public String emailRegex = "";

    public final Integer maxLength = 10;

    /**
     * May be null; until it is set, save, cancel and focus tracking do nothing for the listener.
     */
    public ProfileContactPresenter listener;

    public ContactInfoView(Context context) {
        this(context, null);
    }

    public ContactInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here, so the child views exist and are wired once any
     * constructor returns.
     */
    public ContactInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private static void triggerValidation(ContactInfoView view) {
        view.validateAndSave();
    }

    private static ProfileContactPresenter getListener(ContactInfoView c) { return c.listener; }
    private static SyfEditText getMobilePhoneField(ContactInfoView c) { return c.mobilePhoneField; }
    private static SyfEditText getHomePhoneField(ContactInfoView c) { return c.homePhoneField; }
    private static SyfEditText getWorkPhoneField(ContactInfoView c) { return c.workPhoneField; }
    private static SyfEditText getEmailField(ContactInfoView c) { return c.emailField; }
    private static ApplicantProfile getContactInfo(ContactInfoView c) { return c.contactInfo; }

    public void setListener(ProfileContactPresenter listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a fresh watcher, so every field gets its own instance; any non-null text
     * change reruns the save-button check.
     */
    private TextWatcher getCommonTextWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    ContactInfoView.triggerValidation(ContactInfoView.this);
                }
            }
        };
    }

    /**
     * Returns without touching any field or the stored profile when the config or its styles are
     * missing.
     */
    public void bindContactInfo(ConfigManager configManager, ApplicantProfile contactInfo) {
        if (configManager == null || configManager.getStyles() == null) {
            return;
        }

        this.contactInfo = contactInfo;

        //apply styles and substitutions
        configManager.getContent("profile", "contactInfo", "subtitle").applyToTextView(emailMessage);
        configManager.getContent("profile", "contactInfo", "emailPlaceholder").applyToEditText(emailField);
        configManager.getContent("profile", "contactInfo", "phoneInstruction").applyToTextView(phoneMessage);
        configManager.getContent("profile", "contactInfo", "homePhonePlaceholder").applyToEditText(homePhoneField);
        configManager.getContent("profile", "contactInfo", "workPhonePlaceholder").applyToEditText(workPhoneField);
        configManager.getContent("profile", "contactInfo", "mobilePhonePlaceholder").applyToEditText(mobilePhoneField);
        configManager.getContent("profile", "contactInfo", "disclaimer").applyToTextView(legalText);
        legalText.setAlpha(0.6f);
        configManager.getContent("profile", "contactInfo", "saveButton").applyToButton(saveButton);
        configManager.getContent("profile", "contactInfo", "cancelButton").applySecondaryButtonStyle(cancelButton);

        //add email and phone number
        int maxLength = configManager.getBusinessRules()
                .getInt("validation", "email", "maxCharacters");

        // The limit read from the business rules is applied only when the profile already has an
        // email. Fields whose profile value is null or empty are left unset, so their placeholders
        // show.
        if (contactInfo.getEmail() != null && !contactInfo.getEmail().isEmpty()) {
            emailField.setText(contactInfo.getEmail());
            emailField.setInputLength(maxLength);
        }

        if (contactInfo.getMobilePhoneNumber() != null
                && !contactInfo.getMobilePhoneNumber().isEmpty()) {
            String mobilePhoneNumber = contactInfo.getMobilePhoneNumber();
            mobilePhoneField.setText(mobilePhoneNumber);
        }

        if (contactInfo.getHomePhoneNumber() != null && !contactInfo.getHomePhoneNumber().isEmpty()) {
            String homePhoneNumber = contactInfo.getHomePhoneNumber();
            homePhoneField.setText(homePhoneNumber);
        }

        if (contactInfo.getWorkPhoneNumber() != null && !contactInfo.getWorkPhoneNumber().isEmpty()) {
            String workPhoneNumber = contactInfo.getWorkPhoneNumber();
            workPhoneField.setText(workPhoneNumber);
        }
        // Runs after the fields are filled, so the setText calls above happen before any text
        // watcher is attached and do not trigger validation.
        loadStrings(configManager);
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_edit_profile_contact, this, true);
        emailMessage = findViewById(R.id.tvEmailMsg);
        phoneMessage = findViewById(R.id.tvPhoneMsg);
        legalText = findViewById(R.id.tvEditLegalText);
        emailField = findViewById(R.id.etEmail);
        homePhoneField = findViewById(R.id.etHomePhone);
        workPhoneField = findViewById(R.id.etWorkPhone);
        mobilePhoneField = findViewById(R.id.etMobilePhone);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        // Field initializers run right after the super constructor returns, so both click
        // listeners are already assigned when the constructor calls initViews.
        saveButton.setOnClickListener(this.saveClickListener);
        cancelButton.setOnClickListener(this.cancelClickListener);
    }

    /**
     * Phone values are stored with spaces removed while the email is stored as typed, matching the
     * comparison done in hasChanges.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContactInfoView.getListener(ContactInfoView.this) != null) {
                String mobile = getMobilePhoneField(ContactInfoView.this).getTextAsString().replace(" ", "");
                String home = getHomePhoneField(ContactInfoView.this).getTextAsString().replace(" ", "");
                String work = getWorkPhoneField(ContactInfoView.this).getTextAsString().replace(" ", "");

                getContactInfo(ContactInfoView.this).setEmail(getEmailField(ContactInfoView.this).getTextAsString());
                getContactInfo(ContactInfoView.this).setMobilePhoneNumber(mobile);
                getContactInfo(ContactInfoView.this).setHomePhoneNumber(home);
                getContactInfo(ContactInfoView.this).setWorkPhoneNumber(work);
                getListener(ContactInfoView.this).onSave();
            }
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ContactInfoView.getListener(ContactInfoView.this) != null) {
                getListener(ContactInfoView.this).onCancel();
            }
        }
    };

    /**
     * Short-circuit order: the phone and email checks run only when something changed, and any
     * false result disables the button.
     */
    public final void validateAndSave() {
        if (hasChanges() && arePhonesValid() && isEmailValid()) {
            this.enableSave();
        } else {
            this.disableSave();
        }
    }

    /**
     * Phones are compared with spaces removed, so "555 0100" against a stored "5550100" counts as
     * unchanged. A null stored value never equals the field text, so it always counts as a change.
     */
    public final boolean hasChanges() {
        String email = emailField.getTextAsString();
        String mobile = mobilePhoneField.getTextAsString().replace(" ", "");
        String home = homePhoneField.getTextAsString().replace(" ", "");
        String work = workPhoneField.getTextAsString().replace(" ", "");

        return !email.equals(contactInfo.getEmail())
                || !mobile.equals(contactInfo.getMobilePhoneNumber())
                || !home.equals(contactInfo.getHomePhoneNumber())
                || !work.equals(contactInfo.getWorkPhoneNumber());
    }

    /**
     * Empty text fails before the regex is tried; String.matches needs the whole address to match
     * the pattern.
     */
    public final boolean isEmailValid() {
        String email = emailField.getTextAsString();

        return !email.isEmpty() && email.matches(emailRegex);
    }

    public final boolean arePhonesValid() {
        return !this.isFieldValid(homePhoneField) && !this.isFieldValid(workPhoneField) && !isFieldValid(mobilePhoneField);
    }

    public final boolean isFieldValid(SyfEditText textField) {
        return !textField.getTextAsString().isEmpty() && textField.getTextAsString().length() < this.maxLength;
    }

    public void enableSave() {
        this.saveButton.setEnabled(true);
    }

    public void disableSave() {
        this.saveButton.setEnabled(false);
    }

    /**
     * Requires the fields set up by initViews. The error texts are read once here; phoneError and
     * emailRegex are kept on the view for later checks.
     */
    public final void loadStrings(ConfigManager configManager) {
        String emailError = configManager.getContent("profile", "contactInfo", "emailError").getValue();
        this.phoneError = configManager.getContent("profile", "contactInfo", "phoneError").getValue();
        this.emailRegex = configManager.getBusinessRules().getString("validation", "email", "regex");
        String requiredError = configManager.getContent("profile", "contactInfo", "requiredFieldError").getValue();

        // The email field gets its own listener with separate required and format errors; the
        // phone fields share the generic one below.
        emailField.setOnFocusChangeListener((v, hasFocus) -> onEmailFocusChanged(requiredError, emailError, v, hasFocus));
        this.attachFocusListeners(homePhoneField, workPhoneField, mobilePhoneField);
        this.attachTextWatchers(emailField, homePhoneField, workPhoneField, mobilePhoneField);
    }

    /**
     * Errors appear only when focus leaves the field: empty text shows requiredError, and text
     * failing isEmailValid shows emailError. Gaining focus always clears the error. The focus
     * event is then reported for tracking.
     */
    private void onEmailFocusChanged(String requiredError, String emailError, View v, boolean hasFocus) {
        if (!hasFocus && emailField.getTextAsString().isEmpty()) {
            emailField.setError(requiredError);
        } else if (!hasFocus && !isEmailValid()) {
            emailField.setError(emailError);
        } else {
            emailField.setError(null);
        }
        notifyFocusChange(hasFocus);
    }

    public void clearAllFocus() {
        mobilePhoneField.clearFocus();
        emailField.clearFocus();
        homePhoneField.clearFocus();
        workPhoneField.clearFocus();
    }

    /**
     * Each field receives a new watcher from getCommonTextWatcher.
     */
    public final void attachTextWatchers(SyfEditText... fields) {
        for (SyfEditText field : fields) {
            field.addTextWatcher(getCommonTextWatcher());
        }
    }

    public final void attachFocusListeners(SyfEditText... fields) {
        for (SyfEditText field : fields) {
            field.setOnFocusChangeListener(createFocusListener(field));
        }
    }

    /**
     * The lambda captures the field, so one handler method serves all three phone fields.
     */
    public final View.OnFocusChangeListener createFocusListener(final SyfEditText field) {
        return (v, hasFocus) -> onFieldFocusChanged(field, v, hasFocus);
    }

    /**
     * Gaining focus always clears the field's error.
     */
    private void onFieldFocusChanged(SyfEditText field, View v, boolean hasFocus) {
        field.setError(!hasFocus && isFieldValid(field) ? phoneError : null);

        notifyFocusChange(hasFocus);
    }

    /**
     * Only focus gains are tracked, and only once a listener is set.
     */
    public final void notifyFocusChange(boolean hasFocus){
        if (listener != null && hasFocus) {
            listener.trackEvent(getFocusedFieldName());
        }
    }

    /**
     * Checks email, home, work, then mobile and names the first field that has focus; returns an
     * empty string when none does.
     */
    public final String getFocusedFieldName() {
        if (emailField.hasFocus()) {
            return "tap email address";
        }
        if (homePhoneField.hasFocus()) {
            return "tap home phone number";
        }
        if (workPhoneField.hasFocus()) {
            return "tap work phone number";
        }

        return mobilePhoneField.hasFocus() ? "tap mobile phone number" : "";
    }

}
