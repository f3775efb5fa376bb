/*
 * Builds a scrolling application form view, fills its labels and hints from ConfigManager content
 * under the "apply" screen and "form" group, and checks its fields as the user types. The
 * constructor inflates the layout and wires the widgets. The host then calls bindContent to style
 * the form, install the validators and text watchers, and set up each section. setListener,
 * setFormData and setMemberNumberVisible are also host calls. Most input fields share one text
 * watcher, which recomputes isFormValid to enable the continue button. Data comes in and goes out
 * through PreFillData, whose rules can lock or mask fields. The shared state is formData, the
 * FieldValidator fields and the phone and income regex strings, all filled during setup.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View for the application form. Widget fields are assigned in bindViews. Validator and regex
 * fields stay null or empty until bindContent has run, so the validation methods depend on that
 * call having happened.
 */
public class ActivityStore extends NestedScrollView {
    private static final String APPLY_SCREEN_NAME = "apply";
    private static final String FORM_GROUP = "form";

    public FieldValidator firstNameValidator;
    public FieldValidator lastNameValidator;
    public FieldValidator address1Validator;
    public FieldValidator address2Validator;
    public FieldValidator cityValidator;
    public FieldValidator zipValidator;
    public FieldValidator emailValidator;
    public FieldValidator confirmEmailValidator;
    public String phoneRegex;
    public FieldValidator ssnValidator;
    public FieldValidator dobValidator;
    public FieldValidator associateIdValidator;
    /**
     * Empty until setupInputValidation reads the income regex from the business rules;
     * validateIncome compiles whatever value is here at call time.
     */
    public String incomeRegex = "";
    /**
     * Matches every non-digit character; setFormData uses it to strip punctuation, so
     * "123-45-6789" becomes "123456789".
     */
    public final Pattern nonDigitPattern = Pattern.compile("[^\\d]");
    /**
     * Storage format for the birth date, which is kept in PreFillData's suffix slot; for example
     * 15 Feb 1990 is "19900215".
     */
    public final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * On-screen birth date format, parsed strictly by parseDob; 15 Feb 1990 shows as "02/15/1990".
     */
    public final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Working PreFillData. setFormData replaces it and buildFormData writes into it before
     * returning a new PreFillData made from it.
     */
    public PreFillData formData = new PreFillData();
    /**
     * Default error text. bindContent overwrites it from the "constants"/"genericError" business
     * rule before any validator reads it.
     */
    public String genericErrorMessage = "Invalid field";

    public ProgressBar progressBar;

    public View memberNumberGroup;
    public TextView memberNumberTitleView;
    public SyfEditText memberNumberField;
    public TextView titleView;
    public TextView nameTitleView;
    public TextView nameLabelView;
    public SyfEditText firstNameField;
    public SyfEditText lastNameField;
    public TextView addressTitleView;
    public TextView addressLabelView;
    public SyfEditText address1Field;
    public SyfEditText address2Field;
    public SyfEditText cityField;
    public AppCompatAutoCompleteTextView stateDropdown;
    public TextInputLayout stateLayout;
    public SyfEditText zipField;
    public TextView contactTitleView;
    public TextView contactLabelView;
    public SyfEditText phoneField;
    public AppCompatCheckBox deafPhoneCheckBox;
    public TextView deafPhoneDisclaimerView;
    public TextView mobilePhoneDisclaimerView;
    public SyfEditText emailField;
    public SyfEditText confirmEmailField;
    public TextView additionalInfoTitleView;
    public TextView additionalInfoLabelView;
    public SyfEditText ssnField;
    public SyfEditText dobField;
    public SyfEditText incomeField;
    public TextView incomeDisclaimerView;
    public SyfEditText associateIdField;
    public AppCompatButton callToActionButton;
    /**
     * Holds the state codes shown by the dropdown and, when masked, the real state behind the "**"
     * text.
     */
    public StateListAdapter stateAdapter;
    /**
     * Receives the continue action and the analytics toggles; onViewClick checks it for null, but
     * the checkbox handlers call it directly.
     */
    public ApplyPage listener;
    public AppCompatCheckBox mobilePhoneCheckBox;

    /**
     * Field initializers, including the listener fields declared further down, run before this
     * body, so initView can attach them.
     */
    public ActivityStore(Context context) {
        super(context);
        initView();
    }

    /**
     * Static bridge to the button, used by the anonymous watcher in setupInputValidation.
     */
    public static AppCompatButton getCallToActionButton(ActivityStore activityStore) {
        return activityStore.callToActionButton;
    }

    /**
     * Looks up the dropdown's current text in the adapter, ignoring case; a negative result means
     * the text is not one of the listed states.
     */
    private int getSpinnerPosition() {
        return stateAdapter.indexOfIgnoreCase(stateDropdown.getText().toString());
    }

    /**
     * Keeps sensitive fields out of autofill and labels the name, address and email fields with
     * autofill hints.
     */
    public final void configureAutofill() {
        // The autofill calls below exist only from API 26 (Android O), so older devices return
        // before reaching them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // NO_EXCLUDE_DESCENDANTS removes each of these fields, and any child views, from the
        // autofill structure.
        ssnField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        dobField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        incomeField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        stateDropdown.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        phoneField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

        // Two hints per field let an autofill service match either a general or a specific entry.
        firstNameField.setAutofillHints("personName", "personGivenName");
        lastNameField.setAutofillHints("personName", "personFamilyName");
        address1Field.setAutofillHints("postalAddress", "streetAddress");
        address2Field.setAutofillHints("postalAddress", "extendedAddress");
        cityField.setAutofillHints("addressLocality");
        zipField.setAutofillHints("postalCode");
        emailField.setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS);
    }

    /**
     * Styles the SSN, birth date and income fields and builds their validators. It shows the
     * associate ID field only when the feature flag is on, which also decides which field ends
     * keyboard entry.
     */
    public final void bindAdditionalInfoSection(ConfigManager configManager) {
        configManager
                .getContent(
                        APPLY_SCREEN_NAME,
                        FORM_GROUP,
                        "additionalInformationTitle")
                .applyTextStyle(additionalInfoTitleView);

        configManager
                .getContent(
                        APPLY_SCREEN_NAME,
                        FORM_GROUP,
                        "additionalInformationSubtitle")
                .applyTextStyle(additionalInfoLabelView);

        LocalizedText applySsnPlaceholder = configManager
                .getContent(
                        APPLY_SCREEN_NAME,
                        FORM_GROUP,
                        "ssnPlaceholder");
        applySsnPlaceholder.applyEditTextStyle(ssnField);

        // validateSsn and validateDob use these validators' patterns and error messages, so they
        // must be set before validation runs.
        ssnValidator = new FieldValidator(configManager, ssnField, applySsnPlaceholder);

        LocalizedText applyDobPlaceholder = configManager
                .getContent(
                        APPLY_SCREEN_NAME,
                        FORM_GROUP,
                        "dobPlaceholder");
        applyDobPlaceholder.applyEditTextStyle(dobField);
        dobValidator = new FieldValidator(configManager, dobField, applyDobPlaceholder);

        LocalizedText incomePlaceholder = configManager
                .getContent(
                        APPLY_SCREEN_NAME,
                        FORM_GROUP,
                        "incomePlaceholder");
        incomePlaceholder.applyEditTextStyle(incomeField);

        new FieldValidator(configManager, incomeField, incomePlaceholder);

        // Reads the "applyFormAssociateIdField" feature; it is false when absent.
        if (configManager.getFeatures().getBoolean("applyFormAssociateIdField", false)) {

            LocalizedText associateIdPlaceholder = configManager
                    .getContent(
                            APPLY_SCREEN_NAME,
                            FORM_GROUP,
                            "associateId");
            associateIdPlaceholder.applyEditTextStyle(associateIdField);

            // Applies the configured maximum length for the associate ID.
            configManager.getBusinessRules().applyInputLength("associateId", associateIdField);

            associateIdValidator = new FieldValidator(configManager, associateIdField, associateIdPlaceholder);

            associateIdField.setVisibility(View.VISIBLE);

            // Enter on the associate ID field can submit the form; see onAssociateIdKey.
            associateIdField.setOnKeyListener(this::onAssociateIdKey);
        } else {

            // Without the associate ID, income is the last field, so its keyboard shows a Done
            // action instead.
            associateIdField.setVisibility(View.GONE);

            incomeField.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

            incomeField.setOnKeyListener(new ViewKeyListener(this, 1));
        }
    }

    /**
     * Styles the address fields and builds their validators, tints the state dropdown layout from
     * the theme, and fills the adapter with the configured state list.
     */
    public final void bindAddressSection(ConfigManager configManager) {
        configManager
                .getContent(APPLY_SCREEN_NAME, FORM_GROUP, "addressTitle")
                .applyTextStyle(addressTitleView);

        configManager
                .getContent(APPLY_SCREEN_NAME, FORM_GROUP, "addressSubtitle")
                .applyTextStyle(addressLabelView);

        LocalizedText applyAddress1Placeholder = configManager.getContent(APPLY_SCREEN_NAME,
                FORM_GROUP,
                "address1Placeholder");
        applyAddress1Placeholder.applyEditTextStyle(address1Field);
        address1Validator = new FieldValidator(configManager, address1Field, applyAddress1Placeholder);

        LocalizedText applyAddress2Placeholder = configManager.getContent(APPLY_SCREEN_NAME,
                FORM_GROUP,
                "address2Placeholder");
        applyAddress2Placeholder.applyEditTextStyle(address2Field);
        address2Validator = new FieldValidator(configManager, address2Field, applyAddress2Placeholder);

        LocalizedText applyCityPlaceholder = configManager.getContent(APPLY_SCREEN_NAME,
                FORM_GROUP,
                "cityPlaceholder");
        applyCityPlaceholder.applyEditTextStyle(cityField);
        cityValidator = new FieldValidator(configManager, cityField, applyCityPlaceholder);

        LocalizedText applyZipCodePlaceholder = configManager.getContent(APPLY_SCREEN_NAME,
                FORM_GROUP,
                "zipCodePlaceholder");
        applyZipCodePlaceholder.applyEditTextStyle(zipField);
        zipValidator = new FieldValidator(configManager, zipField, applyZipCodePlaceholder);

        // The adapter styles its items from the same config, so its rows match the rest of the
        // form.
        stateAdapter.applyStyle(configManager, getContext());

        ThemeStyler themeStyler = configManager.getStyles();

        // Each color state list is given the same color for both of its states, so the outline,
        // hint, icon and error colors do not change with focus.
        stateLayout.setBoxStrokeColorStateList(
                ThemeStyler.createColorStateList(
                        themeStyler.getOnSurfaceColor(),
                        themeStyler.getOnSurfaceColor()));

        stateLayout.setHintTextColor(
                ThemeStyler.createColorStateList(
                        themeStyler.getOnSurfaceColor(),
                        themeStyler.getOnSurfaceColor()));

        stateLayout.setEndIconTintList(
                ThemeStyler.createColorStateList(
                        themeStyler.getOnSurfaceColor(),
                        themeStyler.getOnSurfaceColor()));

        stateLayout.setDefaultHintTextColor(
                ThemeStyler.createColorStateList(
                        themeStyler.getOnSurfaceColor(),
                        themeStyler.getOnSurfaceColor()));

        stateLayout.setBoxStrokeErrorColor(
                ThemeStyler.createColorStateList(
                        themeStyler.getErrorColor(),
                        themeStyler.getErrorColor()));

        stateLayout.setErrorTextColor(
                ThemeStyler.createColorStateList(
                        themeStyler.getErrorColor(),
                        themeStyler.getErrorColor()));

        stateLayout.setErrorIconTintList(
                ThemeStyler.createColorStateList(
                        themeStyler.getErrorColor(),
                        themeStyler.getErrorColor()));

        // Reads the first string of the "constants"/"stateList" rule; it is one comma-separated
        // string, not one entry per state.
        String stateListString = (String) configManager.getBusinessRules().getStringList("constants", "stateList").get(0);

        // With no configured list, the adapter gets a fixed four-item list and the dropdown's
        // content description is not set.
        if (TextUtils.isEmpty(stateListString)) {
            String[] defaultStates = {"NO", "ST", "AT", "ES"};
            stateAdapter.setItems(Arrays.asList(defaultStates));
        } else {
            // Whitespace is removed before splitting, so "AL, AK ,AZ" becomes "AL,AK,AZ" and then
            // the items AL, AK and AZ.
            stateAdapter.setItems(
                    Arrays.asList(
                            stateListString.replaceAll("\\s+", "").split(",")));

            LocalizedText stateDropdownPlaceholder = configManager.getContent(
                    APPLY_SCREEN_NAME,
                    FORM_GROUP,
                    "statePlaceholder");

            stateDropdown.setContentDescription(stateDropdownPlaceholder.getAccessibilityLabel());
        }
    }

    /**
     * Styles the phone, email and checkbox widgets, builds the email and confirm-email validators,
     * and sets up both disclaimers.
     */
    public final void bindContactInfo(ConfigManager configManager) {
        configManager
                .getContent(APPLY_SCREEN_NAME, FORM_GROUP, "contactInfoTitle")
                .applyTextStyle(contactTitleView);

        configManager
                .getContent(APPLY_SCREEN_NAME, FORM_GROUP, "contactInfoSubtitle")
                .applyTextStyle(contactLabelView);

        LocalizedText applyPhonePlaceHolder = configManager.getContent(
                APPLY_SCREEN_NAME,
                FORM_GROUP,
                "phoneNumberPlaceholder");
        applyPhonePlaceHolder.applyEditTextStyle(phoneField);

        new FieldValidator(configManager, phoneField, applyPhonePlaceHolder);

        configManager.getContent(
                APPLY_SCREEN_NAME,
                FORM_GROUP,
                "phoneOptionTitle")
                .applyToCompoundButton(mobilePhoneCheckBox);


        LocalizedText applyEmailPlaceHolder = configManager.getContent(
                APPLY_SCREEN_NAME,
                FORM_GROUP,
                "emailPlaceholder");
        applyEmailPlaceHolder.applyEditTextStyle(emailField);
        // validateEmail uses these two validators, one after the other, before comparing the two
        // addresses.
        emailValidator = new FieldValidator(configManager, emailField, applyEmailPlaceHolder);

        LocalizedText applyConfirmEmailPlaceHolder = configManager.getContent(
                APPLY_SCREEN_NAME,
                FORM_GROUP,
                "confirmEmailPlaceholder");
        applyConfirmEmailPlaceHolder.applyEditTextStyle(confirmEmailField);
        confirmEmailValidator = new FieldValidator(
                configManager, confirmEmailField, applyConfirmEmailPlaceHolder);

        configManager
                .getContent(APPLY_SCREEN_NAME, FORM_GROUP, "deafPhoneTitle")
                .applyToCompoundButton(deafPhoneCheckBox);

        LocalizedText applyDeafPhoneDisclaimer = configManager.getContent(
                APPLY_SCREEN_NAME, FORM_GROUP, "deafPhoneDisclaimer");

        // The bold span runs from index 0 for as many characters as the content's key has, so the
        // value's opening words show in bold.
        SpannableStringBuilder deafDisclaimer = new SpannableStringBuilder(applyDeafPhoneDisclaimer.getValue());
        deafDisclaimer.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                applyDeafPhoneDisclaimer.getKey().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        deafPhoneDisclaimerView.setText(deafDisclaimer);
        deafPhoneDisclaimerView.setContentDescription(applyDeafPhoneDisclaimer.getAccessibilityLabel());
        if (configManager.getStyles() != null) {
            configManager.getStyles().applyTextColor(deafPhoneDisclaimerView, "onQuaternary");
        }
        deafPhoneCheckBox.setTextColor(configManager.getStyles().getOnQuaternaryColor());
        // The deaf-phone disclaimer starts hidden; onDeafPhoneToggled shows it when the box is
        // checked.
        deafPhoneDisclaimerView.setVisibility(View.GONE);

        configManager.getContent(
                APPLY_SCREEN_NAME, FORM_GROUP, "mobilePhoneDisclaimer").applyTextStyle(mobilePhoneDisclaimerView);

        // Matches the disclaimer to the checkbox's current state, because the change listener only
        // reacts to later changes.
        if (mobilePhoneCheckBox.isChecked()) {
            mobilePhoneDisclaimerView.setVisibility(View.VISIBLE);
        } else {
            mobilePhoneDisclaimerView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every widget in the inflated layout, then sets the initial state of the income
     * disclaimer, the SSN end icon and the state dropdown.
     */
    public final void bindViews() {
        progressBar = findViewById(R.id.applyProgressBar);
        ProgressBar progressBar1 = findViewById(R.id.profileLoadingBar);
        memberNumberGroup = findViewById(R.id.memNumberGroup);
        memberNumberTitleView = findViewById(R.id.memNumberTitle);
        memberNumberField = findViewById(R.id.etMemberNumber);
        findViewById(R.id.profileGroup);
        titleView = findViewById(R.id.tvTitle);
        findViewById(R.id.nameGroup);
        nameTitleView = findViewById(R.id.nameTitle);
        nameLabelView = findViewById(R.id.nameLabel);
        firstNameField = findViewById(R.id.etFirstName);
        lastNameField = findViewById(R.id.etLastName);
        findViewById(R.id.addressGroup);
        addressTitleView = findViewById(R.id.addressTitle);
        addressLabelView = findViewById(R.id.addressLabel);
        address1Field = findViewById(R.id.etAddressLine1);
        address2Field = findViewById(R.id.etAddressLine2);
        cityField = findViewById(R.id.etCity);
        stateDropdown = findViewById(R.id.actvDropdownSpinner);
        stateLayout = findViewById(R.id.tilDropdownLayout);
        zipField = findViewById(R.id.etZip);
        findViewById(R.id.contactGroup);
        contactTitleView = findViewById(R.id.contactTitle);
        contactLabelView = findViewById(R.id.contactLabel);
        phoneField = findViewById(R.id.etPhoneNum);
        mobilePhoneCheckBox = findViewById(R.id.cbMobilePhone);
        findViewById(R.id.adaNoticeGroup);
        deafPhoneCheckBox = findViewById(R.id.cbDeafPhoneMainNotice);
        deafPhoneDisclaimerView = findViewById(R.id.tvDeafPhoneDisclaimer);
        mobilePhoneDisclaimerView = findViewById(R.id.tvMobilePhoneDisclaimer);
        emailField = findViewById(R.id.etEmailAddr);
        confirmEmailField = findViewById(R.id.etConfirmEmailAddr);
        findViewById(R.id.addInfoGroup);
        additionalInfoTitleView = findViewById(R.id.addInfoTitle);
        additionalInfoLabelView = findViewById(R.id.addInfoLabel);
        ssnField = findViewById(R.id.etSsn);
        dobField = findViewById(R.id.etDob);
        incomeField = findViewById(R.id.etIncome);
        incomeDisclaimerView = findViewById(R.id.tvIncomeDisclaimer);
        associateIdField = findViewById(R.id.etAssociateId);
        callToActionButton = findViewById(R.id.btnCallToAction);
        // The income disclaimer stays hidden until the income field gains focus.
        incomeDisclaimerView.setVisibility(View.GONE);
        ssnField.setEndIconVisible(false);
        stateDropdown.setFocusable(true);
        stateDropdown.setFocusableInTouchMode(true);
        // Input type 0 stops typing into the dropdown, so a value can only be chosen from the
        // list.
        stateDropdown.setInputType(0);
        // Focusing the dropdown opens it through a click and hides the keyboard; see
        // onStateFocusChangeListener.
        stateDropdown.setOnFocusChangeListener(onStateFocusChangeListener);
    }

    /**
     * Styles the name headers and builds the first and last name validators; isFormValid checks
     * firstNameValidator for null to detect whether this has run.
     */
    public final void bindNameSection(ConfigManager configManager) {
        configManager
                .getContent(APPLY_SCREEN_NAME, FORM_GROUP, "nameTitle")
                .applyTextStyle(nameTitleView);

        configManager
                .getContent(APPLY_SCREEN_NAME, FORM_GROUP, "nameSubtitle")
                .applyTextStyle(nameLabelView);

        LocalizedText applyFirstNamePlaceholder = configManager.getContent(APPLY_SCREEN_NAME,
                FORM_GROUP,
                "firstNamePlaceholder");
        applyFirstNamePlaceholder.applyEditTextStyle(firstNameField);
        firstNameValidator = new FieldValidator(configManager, firstNameField, applyFirstNamePlaceholder);

        LocalizedText applyLastNamePlaceholder = configManager.getContent(APPLY_SCREEN_NAME,
                FORM_GROUP,
                "lastNamePlaceholder");
        applyLastNamePlaceholder.applyEditTextStyle(lastNameField);
        lastNameValidator = new FieldValidator(configManager, lastNameField, applyLastNamePlaceholder);
    }

    /**
     * The order matters: the layout must be inflated before bindViews can find children, and
     * stateDropdown must exist before the adapter and autofill settings are applied.
     */
    public final void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setFillViewport(true);

        // Inflating with attach set to true adds the layout's views straight into this scroll
        // view.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_profile, this, true);

        bindViews();

        stateAdapter = new StateListAdapter(getContext());
        stateDropdown.setAdapter(stateAdapter);

        configureAutofill();

        // The click is routed through the static dispatcher to onViewClick, which forwards to the
        // listener.
        callToActionButton.setOnClickListener(
                v -> dispatchViewClick(this, v));

        mobilePhoneCheckBox.setOnCheckedChangeListener(onMobilePhoneCheckedChangeListener);
        deafPhoneCheckBox.setOnCheckedChangeListener(onDeafPhoneCheckedChangeListener);
    }

    /**
     * Returns true only when the phone text, with parentheses and hyphens removed, fully matches
     * phoneRegex; empty text clears the error but still returns false.
     */
    public final boolean validatePhone() {
        Editable phoneText = phoneField.getText();

        if (phoneText == null || phoneText.length() <= 0) {
            phoneField.setError(null);
            return false;
        }

        try {
            // For example "(123)456-7890" becomes "1234567890" before matching.
            String digits = phoneText.toString().replaceAll("[()-]", "");

            if (!Pattern.compile(phoneRegex).matcher(digits).matches()) {
                phoneField.setError(genericErrorMessage);
                return false;
            }
            phoneField.setError(null);
        } catch (Exception e) {
            phoneField.setError(genericErrorMessage);
            return false;
        }
        phoneField.setError(null);
        return true;
    }

    public final boolean isAssociateIdValid() {
        return associateIdValidator.validate();
    }

    /**
     * First checks the text against the DOB pattern, then parses it strictly and checks the date
     * with DateUtils2.isValidDate; either failure shows the validator's error.
     */
    public final boolean validateDob() {

        if (!dobValidator.validate()) {
            return false;
        }

        // A text can match the pattern yet fail to parse as a real date, such as "02/30/1990"
        // under strict parsing.
        Date parsedDob = parseDob();

        if (parsedDob == null) {

            dobField.setError(dobValidator.errorMessage);
            return false;

        } else if (!DateUtils2.isValidDate(parsedDob)) {

            dobField.setError(dobValidator.errorMessage);
            return false;

        }
        dobField.setError(null);
        return true;

    }

    /**
     * Strips dollar signs and commas before matching incomeRegex, so "$12,345" is checked as
     * "12345"; empty text clears the error and returns false.
     */
    public final boolean validateIncome() {
        Editable incomeText = incomeField.getText();

        if (incomeText == null || incomeText.length() <= 0) {
            incomeField.setError(null);
            return false;
        }

        try {
            // The currency watcher adds these symbols, so they are removed before the regex sees
            // the number.
            String digits = incomeText.toString().replaceAll("[$,]", "");

            if (!Pattern.compile(incomeRegex).matcher(digits).matches()) {
                incomeField.setError(genericErrorMessage);
                return false;
            }
            incomeField.setError(null);
        } catch (Exception e) {
            incomeField.setError(genericErrorMessage);
            return false;
        }
        incomeField.setError(null);
        return true;
    }

    /**
     * Requires exactly nine characters before running the SSN pattern; an empty field clears the
     * error but still counts as invalid.
     */
    public final boolean validateSsn() {
        CharSequence ssnCharacters = ssnField.getText();

        if (ssnCharacters == null || ssnCharacters.length() <= 0) {

            ssnField.setError(null);
            return false;

        } else {

            // "12345678" has eight characters, so the error is set here without running the
            // pattern.
            if (ssnCharacters.length() != 9) {

                ssnField.setError(ssnValidator.errorMessage);
                return false;

            } else if (!ssnValidator.validate()) {

                return false;

            }
            ssnField.setError(null);
            return true;

        }
    }

    /**
     * Alpha 1.0 undoes the half-transparent look set by disableView.
     */
    public static void enableView(View view) {
        view.setEnabled(true);
        view.setAlpha(1.0f);
    }

    public static void disableView(View view) {
        view.setEnabled(false);
        view.setAlpha(0.5f);
    }

    /**
     * Dims and disables both the dropdown and its surrounding layout so the locked state shows on
     * the whole control.
     */
    public final void disableStateSelection() {
        stateDropdown.setEnabled(false);
        stateDropdown.setAlpha(0.5f);

        stateLayout.setAlpha(0.5f);
        stateLayout.setEnabled(false);
    }

    public final boolean validateRequiredFields() {
        boolean fieldsValid = firstNameValidator.validate() &&
                lastNameValidator.validate() &&
                address1Validator.validate() &&
                address2Validator.validateOptional() &&
                cityValidator.validate() &&
                zipValidator.validate();
        if (!fieldsValid) {
            return false;
        }

        // A masked state counts as chosen; otherwise the dropdown text must match an adapter item.
        if (!stateAdapter.isMasked() && getSpinnerPosition() < 0) {
            stateLayout.setError(genericErrorMessage);
            return false;
        }
        stateLayout.setError(null);
        return true;
    }

    /**
     * Checks, in order, the phone (skipped when the deaf-phone box is checked), the email, the
     * confirm email, and then that the two addresses are equal.
     */
    public final boolean validateEmail() {
        if (!deafPhoneCheckBox.isChecked() && !validatePhone()) {
            return false;
        } else if (!emailValidator.validate()) {
            return false;
        } else {
            emailField.setError(null);

            if (!confirmEmailValidator.validate()) {
                return false;
            } else {
                confirmEmailField.setError(null);
                String email = emailField.getTextAsString();
                String confirmEmail = confirmEmailField.getTextAsString();

                if (email.compareTo(confirmEmail) != 0) {
                    confirmEmailField.setError(genericErrorMessage);
                    return false;
                }
                emailField.setError(null);
                confirmEmailField.setError(null);
                return true;
            }
        }
    }

    /**
     * Returns null instead of throwing, both for text that does not parse and for any other error
     * while reading the field.
     */
    public final Date parseDob() {
        try {
            // Strict parsing rejects out-of-range parts such as month 13 rather than rolling them
            // into the next year.
            displayDateFormat.setLenient(false);
            String dob = dobField.getText().toString();
            return displayDateFormat.parse(dob);
        } catch (Throwable throwable) {
            return null;
        }
    }


    public final boolean isInputValid() {
        // Each check runs so that every field shows its own error state
        boolean ssnValid = validateSsn();
        boolean dobValid = validateDob();
        boolean incomeValid = validateIncome();
        boolean isValid = ssnValid && dobValid && incomeValid;

        // The associate ID is checked only when its field is shown and holds text; in that case
        // its result is the value this method returns.
        if (associateIdField.getVisibility() == VISIBLE && !TextUtils.isEmpty(associateIdField.getText())) {
            return isAssociateIdValid();
        }

        return isValid;
    }

    /**
     * Returns the chosen state code, or null when the dropdown text matches no item.
     */
    public String getSelectedState() {
        // While masked the field shows "**" and the adapter holds the real state.
        int stateAdapterPosition = stateAdapter.isMasked() ? 0 : getSpinnerPosition();
        return stateAdapterPosition >= 0 ?
                stateAdapter.getItem(stateAdapterPosition)
                : null;
    }

    /**
     * Copies the widget values into formData and returns a new PreFillData built from it. Some
     * slots carry other fields: the middle name holds the email, firstName2 holds the income,
     * lastName2 holds the associate ID and the suffix holds the birth date.
     */
    public PreFillData buildFormData() {
        formData.setFirstName(firstNameField.getText().toString());
        formData.setLastName(lastNameField.getText().toString());
        formData.setAddress1(address1Field.getText().toString());
        formData.setAddress2(address2Field.getText().toString());
        formData.setCity(cityField.getText().toString());
        formData.setState(getSelectedState());
        formData.setZipCode(zipField.getText().toString());

        // setFormData reads the middle name slot back into the confirm-email field, so both email
        // fields fill from this one value.
        String emailAddress = emailField.getText().toString();
        formData.setMiddleName(emailAddress);
        formData.setEmailAddress(emailAddress);
        formData.setIsMobilePhone(mobilePhoneCheckBox.isChecked());
        formData.setIsNoPhoneDeaf(deafPhoneCheckBox.isChecked());
        // The income is stored as displayed, with its "$" and commas.
        formData.setFirstName2(incomeField.getText().toString());
        formData.setMemberNumber(memberNumberField.getText().toString());

        // Everything from the phone onward sits inside one catch, so a failure stops the later
        // fields from being set while the earlier ones stay written.
        try {
            // A fixed number is sent when the applicant has no phone
            String phoneValue = deafPhoneCheckBox.isChecked()
                    ? "3055551212"
                    : phoneField.getText().toString();

            formData.setPrimaryPhone(phoneValue);
            formData.setSsn(ssnField.getText().toString());
            formData.setLastName2(associateIdField.getText().toString());

            Date dobDate = parseDob();

            // An unparseable birth date leaves the suffix slot unchanged; "02/15/1990" is stored
            // as "19900215".
            if (dobDate != null) {
                formData.setSuffix(compactDateFormat.format(dobDate));
            }
        } catch (Throwable ignored) {
        }

        return new PreFillData(formData);
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void onViewClick(View viewClick) {
        ApplyPage listener = this.listener;
        if (listener != null) {
            listener.onContinue();
        }

    }

    /**
     * Attaches the shared watcher and the per-field regex validators and length limits. It reads
     * genericErrorMessage, so bindContent sets that message first.
     */
    public final void setupInputValidation(ConfigManager configManager) {
        // One watcher is shared by most fields; after every edit it re-runs the full form check
        // and enables or disables the continue button.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                getCallToActionButton(ActivityStore.this).setEnabled(ActivityStore.this.isFormValid());
            }
        };
        // Each messaged validator receives the current genericErrorMessage string and a regex
        // taken from the "validation" business rules.
        firstNameField.createMessagedValidator("", genericErrorMessage, configManager.getBusinessRules().getString("validation", "alphaWithSpace", "regex"));
        firstNameField.addTextWatcher(watcher);
        lastNameField.createMessagedValidator("", genericErrorMessage, configManager.getBusinessRules().getString("validation", "alphaWithSpace", "regex"));
        lastNameField.addTextWatcher(watcher);
        address1Field.createMessagedValidator("", genericErrorMessage, configManager.getBusinessRules().getString("validation", "address1", "regex"));
        address1Field.addTextWatcher(watcher);
        // A configured limit of zero or less leaves the field's length unchanged.
        int address1MaxCharacters = configManager.getBusinessRules().getInt("validation", "address1", "maxCharacters");
        if (address1MaxCharacters > 0) {
            address1Field.setInputLength(address1MaxCharacters);
        }

        address2Field.addTextWatcher(watcher);
        int address2MaxCharacters = configManager.getBusinessRules().getInt("validation", "address2", "maxCharacters");
        if (address2MaxCharacters > 0) {
            address2Field.setInputLength(address2MaxCharacters);
        }

        cityField.createMessagedValidator("", genericErrorMessage, configManager.getBusinessRules().getString("validation", "city", "regex"));
        cityField.addTextWatcher(watcher);
        zipField.createMessagedValidator("", genericErrorMessage, configManager.getBusinessRules().getString("validation", "zipCode", "regex"));
        zipField.addTextWatcher(watcher);
        // Thirteen characters fit ten digits plus two parentheses and a hyphen, as in
        // "(123)456-7890".
        phoneField.setInputLength(13);
        phoneField.addTextWatcher(new PhoneInputFilter());
        phoneField.addTextWatcher(watcher);
        // Stored for validatePhone, which compiles it on each call.
        phoneRegex = configManager.getBusinessRules().getString("validation", "phone", "regex");
        stateDropdown.setOnItemClickListener(onStateItemClickListener);
        // Links the two email fields so that the confirm field is checked against the email field.
        emailField.createMessagedValidator("", genericErrorMessage, configManager.getBusinessRules().getString("validation", "email", "regex"))
                .setChainedField(confirmEmailField);
        confirmEmailField.createValidator().setMatchField(emailField);
        emailField.addTextWatcher(watcher);
        confirmEmailField.addTextWatcher(watcher);
        int emailMaxCharacters = configManager.getBusinessRules().getInt("validation", "email", "maxCharacters");
        if (emailMaxCharacters > 0) {
            emailField.setInputLength(emailMaxCharacters);
            confirmEmailField.setInputLength(emailMaxCharacters);
        }

        ssnField.addTextWatcher(watcher);
        // Formats income as currency while typing; the focus listener shows the income disclaimer
        // only while the field has focus.
        setupIncomeFormatting(incomeField, configManager);
        incomeField.setOnFocusChangeListener((v, hasFocus) -> dispatchIncomeFocusChange(this, v, hasFocus));
        incomeField.addTextWatcher(watcher);
        incomeRegex = configManager.getBusinessRules().getString("validation", "income", "regex");
        // The date watcher runs before the shared watcher because it is added first.
        dobField.addTextWatcher(new DateSlashWatcher());
        dobField.addTextWatcher(watcher);
        associateIdField.addTextWatcher(watcher);
    }

    /**
     * Held as a field so the same listener instance is installed in setupInputValidation.
     */
    public final AdapterView.OnItemClickListener onStateItemClickListener = (parent, view, position, id) -> onStateSelected(parent, view, position, id);

    /**
     * Moves the focus to the zip field once a state is selected
     * and refreshes the continue button.
     */
    private void onStateSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

        // Focus moves to the zip field only when the matched index is above 0; the continue button
        // is refreshed in every case.
        int stateAdapterPosition = getSpinnerPosition();

        if (stateAdapterPosition > 0) {
            zipField.requestFocus();
            ExternalLinks.showKeyboard(zipField);
        }

        callToActionButton.setEnabled(isFormValid());

    }

    /**
     * Opens the dropdown list as soon as it gains focus and hides the soft keyboard, since typing
     * is disabled.
     */
    public final View.OnFocusChangeListener onStateFocusChangeListener = (view, hasFocus) -> {
        if (!hasFocus) {
            return;
        }
        view.performClick();
        ExternalLinks.hideKeyboard();
    };

    /**
     * Returns false before bindNameSection has created the validators, because watchers added in
     * setupInputValidation can fire before then.
     */
    public boolean isFormValid() {
        FieldValidator firstName = this.firstNameValidator;

        // Inside bindContent, setupInputValidation runs before bindNameSection, so this guard
        // covers that window.
        if (firstName == null) {
            return false;
        }

        return validateRequiredFields() && validateEmail() && isInputValid();
    }

    /**
     * Main setup after construction. It applies the theme and header, loads the error text,
     * installs validation, binds each section, then styles the continue button, sets the zip and
     * SSN lengths and styles the income disclaimer.
     */
    public void bindContent(ConfigManager configManager) {
        ThemeStyler styles = configManager.getStyles();
        styles.applyBackground(this);
        configManager.getContent(APPLY_SCREEN_NAME, FORM_GROUP, "headerTitle").applyToTextView(titleView);
        styles.styleProgressBar(progressBar);

        // Must come before setupInputValidation, which passes this string to the field validators.
        genericErrorMessage = configManager.getBusinessRules().getString("constants", "genericError");

        setupInputValidation(configManager);

        bindNameSection(configManager);
        bindContactInfo(configManager);
        bindAddressSection(configManager);
        bindAdditionalInfoSection(configManager);


        LocalizedText continueButton = configManager.getContent(APPLY_SCREEN_NAME, FORM_GROUP, "continueButton");
        continueButton.applyToButton(callToActionButton);

        // These lengths come from business rules keyed "zipCode" and "ssn"; validateSsn separately
        // requires nine characters.
        configManager.getBusinessRules().applyInputLength("zipCode", zipField);
        configManager.getBusinessRules().applyInputLength("ssn", ssnField);

        configManager.getContent(APPLY_SCREEN_NAME, FORM_GROUP, "incomeDisclaimer")
                .applyQuaternaryStyle(incomeDisclaimerView);

        styles.applyTextOnSurface(incomeDisclaimerView);
    }

    /**
     * Shows the mobile disclaimer while the box is checked and reports each change to the
     * listener, which must be set beforehand.
     */
    private void onMobilePhoneToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mobilePhoneDisclaimerView.setVisibility(View.VISIBLE);
        } else {
            mobilePhoneDisclaimerView.setVisibility(View.GONE);
        }
        listener.trackMobileToggle(isChecked);
    }

    public final CompoundButton.OnCheckedChangeListener onMobilePhoneCheckedChangeListener = (button, isChecked) -> onMobilePhoneToggled(button, isChecked);

    public void setListener(ApplyPage listener) {
        this.listener = listener;
    }

    /**
     * Sets the dropdown text only when the adapter finds a case-insensitive match; when the lookup
     * returns -1, the current text stays.
     */
    public void selectState(String incomeValue) {
        int stateIndex = stateAdapter.indexOfIgnoreCase(incomeValue);
        if (stateIndex == -1) {
            return;
        }
        stateDropdown.setText(incomeValue);
    }

    /**
     * Loads prefill data. Field rules are applied first, then every widget is filled, the phone,
     * SSN and birth date are normalised, and the continue button is refreshed. A null argument
     * throws IllegalArgumentException.
     */
    public void setFormData(PreFillData userFormData) {
        if (userFormData == null) {
            throw new IllegalArgumentException();
        }

        formData = new PreFillData(userFormData);
        ApplyPreFillData.FieldRule[] rules = formData.getFieldRules();

        // Rules run before the texts are set, so masking and locking are already in place when
        // values appear.
        if (rules.length > 0) {
            for (ApplyPreFillData.FieldRule rule : rules) {
                applyFieldRule(rule, formData);
            }
        }
        firstNameField.setText(formData.getFirstName());
        lastNameField.setText(formData.getLastName());
        address1Field.setText(formData.getAddress1());
        address2Field.setText(formData.getAddress2());
        cityField.setText(formData.getCity());
        // A masked state already shows "**" from applyFieldRule, so selecting would overwrite it.
        if (!stateAdapter.isMasked()) {
            selectState(formData.getState());
        }
        zipField.setText(formData.getZipCode());
        emailField.setText(formData.getEmailAddress());
        // The confirm-email field is filled from the middle name slot, which buildFormData sets to
        // the email.
        confirmEmailField.setText(formData.getMiddleName());
        mobilePhoneCheckBox.setChecked(formData.isMobilePhone());
        deafPhoneCheckBox.setChecked(formData.isNoPhoneDeaf());
        incomeField.setText(formData.getFirstName2());
        memberNumberField.setText(formData.getMemberNumber());
        associateIdField.setText(formData.getLastName2());

        try {
            String phone = formData.getPrimaryPhone();

            // The phone is filled only when present and the deaf-phone option is off, and it is
            // reduced to digits first.
            if (!TextUtils.isEmpty(phone) && !formData.isNoPhoneDeaf()) {
                Matcher matcher = nonDigitPattern.matcher(phone);
                phoneField.setText(matcher.replaceAll(""));
            }

            String ssn = formData.getSsn();

            if (!TextUtils.isEmpty(ssn)) {
                Matcher matcher = nonDigitPattern.matcher(ssn);
                ssnField.setText(matcher.replaceAll(""));
            }

            String dob = formData.getSuffix();

            // "19900215" is parsed with the compact format and shown as "02/15/1990"; a parse
            // failure jumps to the catch and leaves the field as it was.
            if (!TextUtils.isEmpty(dob)) {
                Date dobDate = compactDateFormat.parse(dob);
                dobField.setText(dobDate != null ? displayDateFormat.format(dobDate) : "");
            }
        } catch (Throwable ignored) {
        }

        // Refreshes the button once after all the setText calls, since the watchers may have run
        // while the fields were only partly filled.
        callToActionButton.setEnabled(isFormValid());
    }

    /**
     * Hides the member number group, or styles its field and title from content and shows it.
     */
    public void setMemberNumberVisible(ConfigManager configManager, boolean isVisible) {
        if (!isVisible) {
            memberNumberGroup.setVisibility(View.GONE);
        } else {
            configManager.getContent(APPLY_SCREEN_NAME, FORM_GROUP, "memberPlaceholder").applyEditTextStyle(memberNumberField);
            configManager.getContent(APPLY_SCREEN_NAME, FORM_GROUP, "memberTitle").applyTextStyle(memberNumberTitleView);
            memberNumberGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Locks and/or masks the widget named by one rule. State is handled separately because its
     * widget is the dropdown, not a SyfEditText.
     */
    public final void applyFieldRule(ApplyPreFillData.FieldRule rule, ApplyPreFillData userFormData) {
        ApplyPreFillData.FieldName fieldName = rule.fieldName;
        // A masked state shows "**" while the adapter keeps the real code; getSelectedState and
        // validateRequiredFields read the masked adapter.
        if (fieldName == ApplyPreFillData.FieldName.STATE) {
            if (rule.isMasked) {
                stateDropdown.setText("**");
                stateAdapter.setMaskText(userFormData.getState());
            }

            if (rule.isLocked) {
                disableStateSelection();
            }

            return;
        }

        // Field names without a widget in getFieldView return null, and their rule is ignored.
        SyfEditText fieldView = getFieldView(fieldName);

        if (fieldView == null) {
            return;
        }

        if (rule.isLocked) {
            ActivityStore.disableView(fieldView);
        }

        // Masking swaps the displayed text through a transformation method; the stored text stays
        // the same.
        if (rule.isMasked) {
            fieldView.setTransformationMethod(
                    new MaskTransformationMethod(fieldView
                            .getEditText()));
        }
    }

    @Nullable
    public final SyfEditText getFieldView(ApplyPreFillData.FieldName fieldName) {
        switch (fieldName) {
            case FIRST_NAME:
                return firstNameField;

            case LAST_NAME:
                return lastNameField;

            case ADDRESS1:
                return address1Field;

            case ADDRESS2:
                return address2Field;

            case PHONE:
                return phoneField;

            case CONFIRM_EMAIL:
                return confirmEmailField;

            case CITY:
                return cityField;

            case EMAIL:
                return emailField;

            case ZIP:
                return zipField;

            case MEMBER_NUMBER:
                return memberNumberField;

            default:
                return null;
        }
    }

    /**
     * Rewrites the field as US currency after each edit, keeping at most maxLength digits and
     * placing the cursor at the end.
     */
    public static class CurrencyTextWatcher extends SimpleTextWatcher {
        /**
         * '$' is a literal prefix and the grouping commas give thousands separators; "##0" forces
         * at least one digit, so 0 shows as "$0".
         */
        public static String currencyPattern = "$###,###,###,###,###,###,###,###,###,###,###,###,##0";
        public final SyfEditText field;
        public final Pattern nonDigitPattern = Pattern.compile("[^\\d]");
        public final DecimalFormat decimalFormat;
        public final int maxLength;

        public CurrencyTextWatcher(SyfEditText editText) {
            // With no configured income limit, up to 15 digits are kept.
            this(editText, 15);
        }

        public CurrencyTextWatcher(SyfEditText editText, int maxLength) {
            field = editText;
            // US locale formatting uses '.' for decimals and ',' for grouping.
            decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            decimalFormat.setCurrency(Currency.getInstance(Locale.US));
            decimalFormat.applyPattern(currencyPattern);

            this.maxLength = maxLength;
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (text == null) {
                return;
            }

            String value = text.toString();

            if (value.isEmpty()) {
                return;
            }

            // Removing the watcher before setText stops the rewrite from calling this method again
            // in a loop.
            field.removeTextWatcher(this);

            try {
                // "$1,2345" yields digits "12345", which formats as "$12,345". Text with no digits
                // makes new BigDecimal throw, and the catch leaves the text as typed.
                String digits = nonDigitPattern.matcher(value).replaceAll("");

                BigDecimal baseAmount = new BigDecimal(
                        digits.substring(0, Math.min(maxLength, digits.length())));

                String displayText = decimalFormat.format(baseAmount);

                if (!TextUtils.isEmpty(displayText)) {
                    field.setText(displayText);
                    field.setSelection(displayText.length());
                }

            } catch (Throwable ignored) {
            }

            // Re-added after the catch so formatting continues on the next edit even when this one
            // failed.
            field.addTextWatcher(this);
        }

    }

    /**
     * A configured "income" maxCharacters above zero sets the digit limit; otherwise the default
     * of 15 is used.
     */
    public static void setupIncomeFormatting(SyfEditText incomeField, ConfigManager configManager) {
        int maxLength = configManager.getBusinessRules().getInt("validation", "income", "maxCharacters");
        if (maxLength > 0) {
            incomeField.addTextWatcher(new CurrencyTextWatcher(incomeField, maxLength));
        } else {
            incomeField.addTextWatcher(new CurrencyTextWatcher(incomeField));
        }
    }

    /**
     * These static dispatchers forward listener callbacks to private instance methods.
     */
    public static void dispatchIncomeFocusChange(ActivityStore activityStore, View view, boolean hasFocus) {
        activityStore.setIncomeDisclaimerVisible(view, hasFocus);
    }

    public static void dispatchDeafPhoneToggle(ActivityStore activityStore, CompoundButton buttonView, boolean isChecked) {
        activityStore.onDeafPhoneToggled(buttonView, isChecked);
    }

    public static void dispatchViewClick(ActivityStore activityStore, View view) {
        activityStore.onViewClick(view);
    }

    /**
     * Installed on the deaf-phone checkbox in initView.
     */
    public final CompoundButton.OnCheckedChangeListener onDeafPhoneCheckedChangeListener = new CheckedChangeListener(this, 0);

    /**
     * Checking the box clears an invalid phone, shows the disclaimer, disables the phone field and
     * unchecks and disables the mobile box. Unchecking reverses this and re-checks the mobile box,
     * which also fires the mobile listener.
     */
    private void onDeafPhoneToggled(final CompoundButton buttonView, final boolean isChecked) {

        if (isChecked) {
            // A valid phone is kept so it comes back if the box is unchecked; buildFormData still
            // sends the fixed number while the box is checked.
            if (!validatePhone()) {
                phoneField.setError(null);
                phoneField.setText("");
            }

            deafPhoneDisclaimerView.setVisibility(View.VISIBLE);
            disableView(phoneField);
            // Setting the checked state fires the mobile box's change listener when the state
            // actually changes, so its disclaimer and tracking update too.
            setCheckBoxState(mobilePhoneCheckBox, false);
            listener.trackHearingToggle(isChecked);

        } else {
            deafPhoneDisclaimerView.setVisibility(View.GONE);
            callToActionButton.setEnabled(isFormValid());
            enableView(phoneField);
            // The box is re-checked as well as re-enabled, not restored to its earlier state.
            setCheckBoxState(
                    mobilePhoneCheckBox, true);
            listener.trackHearingToggle(isChecked);

        }
    }

    /**
     * Enables and checks together, so a disabled box is always unchecked here.
     */
    public void setCheckBoxState(CheckBox checkBox, boolean checked) {
        checkBox.setEnabled(checked);
        checkBox.setChecked(checked);
    }

    /**
     * The view argument is not used; only the focus flag decides visibility.
     */
    private void setIncomeDisclaimerVisible(View view, boolean isVisible) {
        if (isVisible) {
            incomeDisclaimerView.setVisibility(View.VISIBLE);
        } else {
            incomeDisclaimerView.setVisibility(View.GONE);
        }
    }

    /**
     * Submits on the release of Enter when the event is not cancelled, a listener is set and the
     * form is valid, and consumes the key then; in any other case it returns false so the key is
     * handled normally.
     */
    public final boolean onAssociateIdKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        } else if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        } else if (listener != null && !event.isCanceled() && isFormValid()) {
            listener.onContinue();
            return true;
        }

        return false;
    }

    /**
     * Checks one field against the regex and error message looked up through the keys carried by
     * its LocalizedText.
     */
    public static class FieldValidator {
        public final SyfEditText field;
        public final Pattern pattern;
        public final String errorMessage;

        public FieldValidator(
            ConfigManager configManager,
            SyfEditText field,
            LocalizedText localizedText
        ) {
            Pattern.compile("[^\\d]");
            this.field = field;
            // The pattern and error text are resolved once, at construction, from the content's
            // validation and error keys.
            this.pattern = configManager.getPattern(localizedText.getValidationKey());
            this.errorMessage = configManager.getContent(localizedText.getErrorKey()).getValue();
        }

        /**
         * Required check: empty or whitespace-only text clears the error but returns false, so
         * nothing shows until the user types. Otherwise the whole text must match the pattern.
         */
        public boolean validate() {
            Editable text = field.getText();

            if (text != null && TextUtils.getTrimmedLength(text) > 0) {
                if (this.pattern.matcher(text).matches()) {
                    field.setError(null);
                    return true;
                } else {
                    field.setError(this.errorMessage);
                    return false;
                }
            } else {
                field.setError(null);
                return false;
            }
        }

        /**
         * Optional check: empty text passes. Because this uses the raw length, text of only spaces
         * is still matched against the pattern.
         */
        public boolean validateOptional() {
            CharSequence text = field.getText();

            if (text != null && text.length() > 0) {

                if (pattern.matcher(text).matches()) {
                    field.setError(null);
                    return true;
                } else {
                    field.setError(errorMessage);
                    return false;
                }
            } else {
                field.setError(null);
                return true;
            }

        }
    }

}
