/*
 * A scrolling form that collects date of birth, income, an email address when required and an
 * optional associate ID, then hands them to a PayfoneDetailsPresenter. setup inflates the layout
 * and attaches text watchers that re-run isFormValid after every edit to enable or disable the
 * continue button. bind must run before populate or any typing, because validation reads the
 * regexes, error strings and dobPattern that bind loads from ConfigManager. populate fills the
 * fields from a PreFillData, and collectFormData writes them back just before the continue button
 * calls applyDetails.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.widget.edittext.SyfEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayfoneDetailsView extends NestedScrollView {
    /**
     * Keeps the slash formatting of DateSlashWatcher and then refreshes the continue button.
     */
    public class DobTextWatcher extends DateSlashWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            continueButton.setEnabled(isFormValid());
        }
    }

    public class ButtonStateWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            continueButton.setEnabled(isFormValid());
        }
    }

    public PayfoneDetailsPresenter listener;
    public Pattern dobPattern;

    /**
     * Dates travel in yyyyMMdd form and are shown as MM/dd/yyyy, so "19850704" displays as
     * "07/04/1985".
     */
    public final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    public ProgressBar progressBar;
    public TextView headerTitle;
    public SyfEditText dobField;
    public SyfEditText emailField;
    public SyfEditText incomeField;
    public SyfEditText associateIdField;
    public TextView incomeDisclaimer;
    public AppCompatButton continueButton;
    public boolean emailRequired;

    public String dobError;
    public String incomeError;
    public String incomeRegex;
    public String genericError;

    public PreFillData formData;

    /**
     * formData is set before setup, so collectFormData always has an object to write into.
     */
    public PayfoneDetailsView(Context context) {
        super(context);
        formData = new PreFillData();
        setup();
    }

    /**
     * findViews must run after the inflate and before any watcher is attached, since the fields
     * are null until then.
     */
    public final void setup() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_payfone_details, this, true);
        findViews();

        ButtonStateWatcher buttonStateWatcher = new ButtonStateWatcher();
        emailField.addTextWatcher(buttonStateWatcher);
        incomeField.addTextWatcher(buttonStateWatcher);
        incomeField.setOnFocusChangeListener(this::setDisclaimerVisibility);
        dobField.addTextWatcher(new DobTextWatcher());
        associateIdField.addTextWatcher(buttonStateWatcher);
        continueButton.setOnClickListener(this::onContinueClicked);
    }

    public final void findViews() {
        progressBar = findViewById(R.id.applyProgressBar);
        headerTitle = findViewById(R.id.tvHeaderTitle);
        incomeDisclaimer = findViewById(R.id.tvIncomeDisclaimer);
        dobField = findViewById(R.id.etDob);
        emailField = findViewById(R.id.etEmailAddr);
        incomeField = findViewById(R.id.etIncome);
        associateIdField = findViewById(R.id.etAssociateId);
        continueButton = findViewById(R.id.btnContinue);
    }

    private void onContinueClicked(View view) {
        if (listener != null) {
            collectFormData();
            listener.applyDetails(formData);
        }
    }

    public void setListener(PayfoneDetailsPresenter listener) {
        this.listener = listener;
    }

    public void bind(ConfigManager config) {
        ThemeStyler style = config.getStyles();

        style.applyBackground(this);
        style.styleProgressBar(progressBar);

        LocalizedText text = config.getContent("apply","payfone","details","headerTitle");
        text.applyToTextView(headerTitle);

        genericError = config.getBusinessRules().getString("constants", "genericError");

        text = config.getContent("apply","payfone","details","dobPlaceholder");
        text.applyToEditText(dobField);

        dobField.setOnFocusChangeListener(this::onDobFocusChanged);

        text = config.getContent("apply","payfone","details","dobError");
        dobError = text.getValue();

        // The DOB regex is compiled once here. The income regex is kept as a string and compiled
        // on each validateIncome call.
        String regex = config.getBusinessRules().getString("validation", "dob", "regex");
        dobPattern = Pattern.compile(regex);

        ActivityStore.setupIncomeFormatting(incomeField, config);

        text = config.getContent("apply","payfone","details","incomeError");
        incomeError = text.getValue();

        incomeRegex = config.getBusinessRules().getString("validation", "income", "regex");

        text = config.getContent("apply","payfone","details","incomePlaceholder");
        text.applyToEditText(incomeField);

        text = config.getContent("apply","payfone","details","incomeDisclaimer");
        text.applyQuaternaryStyle(incomeDisclaimer);


        text = config.getContent("apply","payfone","details","emailPlaceholder");
        text.applyToEditText(emailField);

        text = config.getContent("apply","payfone","details","emailError");
        regex = config.getBusinessRules().getString("validation", "email", "regex");
        // Email and associate ID checks live in the fields' own validators, which isFormValid
        // reads back through isValid.
        emailField.createMessagedValidator("", text.getValue(), regex);

        // The associate ID field is shown only when the applyFormAssociateIdField feature is on;
        // while hidden, isFormValid skips it.
        if (config.getFeatures().getBoolean("applyFormAssociateIdField", false)) {
            text = config.getContent("apply","payfone","details","associateId");
            text.applyToEditText(associateIdField);

            config.getBusinessRules().applyInputLength("associateId", associateIdField);

            text =  config.getContent("apply","payfone","details","associateIdError");
            regex = config.getBusinessRules().getString("validation", "associateId", "regex");
            associateIdField.createMessagedValidator("", text.getValue(), regex);
            associateIdField.setVisibility(View.VISIBLE);
        }else {
            associateIdField.setVisibility(View.GONE);
        }

        text = config.getContent("apply","payfone","details", "continueButton");
        text.applyTertiaryButtonStyle(continueButton);
    }

    /**
     * Validation runs when the field loses focus, not when it gains it.
     */
    private void onDobFocusChanged(View view, boolean focused) {
        if (focused) {
            return;
        }

        validateDob();
    }

    /**
     * A null argument throws IllegalArgumentException. The view works on a new PreFillData built
     * from models, so collectFormData later writes into that instance rather than into the
     * caller's object. Income is read from firstName2, associate ID from lastName2 and DOB from
     * suffix.
     */
    public void populate(PreFillData models) {
        if (models == null) {
            throw new IllegalArgumentException();
        }

        formData = new PreFillData(models);

        if (emailRequired) {
            emailField.setText(formData.getEmailAddress());
        }

        incomeField.setText(formData.getFirstName2());
        associateIdField.setText(formData.getLastName2());

        // A missing or badly formed DOB throws inside the try and is ignored, leaving the DOB
        // field as it was.
        try {
            String dob = formData.getSuffix();
            Date d = apiDateFormat.parse(dob);

            if (d != null) {
                dobField.setText(displayDateFormat.format(d));
            }
        } catch (Throwable ignored) {
        }
    }


    public final boolean matchesDobPattern() {
        final String input = dobField.getTextAsString();

        if (TextUtils.isEmpty(input)) {
            return false;
        }

        Matcher matcher = dobPattern.matcher(input);

        return matcher.matches();
    }


    /**
     * Strict parsing rejects dates such as "02/30/1990" that lenient parsing would roll into
     * March; any failure returns null.
     */
    public final Date parseDob(SyfEditText field) {
        try {
            displayDateFormat.setLenient(false);
            String text = field.getText().toString();

            return displayDateFormat.parse(text);
        } catch (Throwable ignored) {
        }

        return null;
    }

    public final boolean isDobValid() {
        return DateUtils2.isValidDate(parseDob(dobField));
    }

    /**
     * validateDob and validateIncome also set or clear the error text on their fields, so each
     * edit updates the messages shown. Email is required only while its field is visible. A blank
     * associate ID passes, and a filled one must satisfy its validator.
     */
    public boolean isFormValid() {
        if (TextUtils.isEmpty(dobField.getText()) || !validateDob() ) {
            return false;
        }

        if (TextUtils.isEmpty(incomeField.getText()) || !validateIncome()) {
            return false;
        }

        if ((emailField.getVisibility() == View.VISIBLE) &&
                (TextUtils.isEmpty(emailField.getText()) || !emailField.isValid()) ) {
            return false;
        }

        if ((associateIdField.getVisibility() == View.VISIBLE) &&
                (!TextUtils.isEmpty(associateIdField.getText()) && !associateIdField.isValid()) ) {
            return false;
        }

        return true;
    }

    /**
     * Writes the fields into formData and returns that same instance. "07/04/1985" is stored as
     * "19850704"; if the DOB text does not parse strictly, suffix keeps its previous value.
     */
    public PreFillData collectFormData() {
        if (emailRequired) {
            formData.setEmailAddress(emailField.getText().toString());
        }
        formData.setFirstName2(incomeField.getText().toString());
        formData.setLastName2(associateIdField.getText().toString());
        try {
            displayDateFormat.setLenient(false);
            String displayDate = dobField.getText().toString();
            Date d = displayDateFormat.parse(displayDate);
            String dobString = apiDateFormat.format(d);
            formData.setSuffix(dobString);
        } catch (Throwable ignored) {
        }
        return formData;
    }

    /**
     * Besides setting visibility, the flag decides whether populate and collectFormData touch the
     * email field.
     */
    public void setEmailRequired(boolean emailRequired) {
        this.emailRequired = emailRequired;
        if (emailRequired) {
            emailField.setVisibility(View.VISIBLE);
        } else {
            emailField.setVisibility(View.GONE);
        }
    }

    /**
     * The income disclaimer is visible only while the income field has focus.
     */
    private void setDisclaimerVisibility(View view, boolean shown) {
        if (shown) {
            incomeDisclaimer.setVisibility(View.VISIBLE);
        } else {
            incomeDisclaimer.setVisibility(View.GONE);
        }
    }

    /**
     * Text that fails the configured pattern shows dobError, text that matches but is not a real
     * date shows genericError, and success clears the error.
     */
    public final boolean validateDob() {
        if (!matchesDobPattern()) {
            dobField.setError(dobError);
            return false;
        }
        if (!isDobValid()) {
            dobField.setError(genericError);
            return false;
        }
        dobField.setError(null);
        return true;
    }

    public final boolean validateIncome() {
        CharSequence incomeText = incomeField.getText();
        if (incomeText != null && incomeText.length() > 0) {
            try {
                // Dollar signs and commas are stripped first, so "$52,000" is checked as "52000".
                // Any exception from compiling or matching, such as a malformed configured regex,
                // shows genericError. Empty text returns false without setting an error.
                String income = incomeText.toString().replaceAll("[$,]", "");
                Matcher matcher = Pattern.compile(incomeRegex).matcher(income);
                if (!matcher.matches()) {
                    incomeField.setError(incomeError);
                    return false;
                }
                incomeField.setError(null);
                return true;
            } catch (Exception err) {
                incomeField.setError(genericError);
                return false;
            }
        }
        return false;
    }
}
