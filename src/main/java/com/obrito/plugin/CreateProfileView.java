/*
 * Builds the profile-creation step of registration: a layout with username, password, re-entered
 * password and email fields, cancel and register buttons, a card image with product name and last
 * four digits, and a consent line with a tappable span. The constructor inflates the layout and
 * wires the listeners. applyLocalization then pulls texts, length limits, regex validators and the
 * card surface color from ConfigManager, so it should run before setCardInfo, which reads that
 * color. User actions go to the RegistrationPresenter given through setListener: cancel asks it
 * for a cancel dialog, register submits only after all four fields validate, and a tap on the
 * consent span triggers a tracking call. setProfileData and getProfileData copy field text to and
 * from a ProfileData holder.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.FieldValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

/**
 * The visual representation of the Create Profile screen.
 */
public class CreateProfileView extends ConstraintLayout {

    /**
     * Each view field from here through registerButton and consentView is looked up once in
     * initViews and is null before the layout is inflated.
     */
    public StepProgressGroup progressGroup;
    public TextView header;
    public TextView headerLabel;
    public ImageView cardImageView;
    public TextView productNameView;
    public TextView productLast4View;
    public SyfEditText usernameInput;
    public SyfEditText passwordInput;
    public SyfEditText rePasswordInput;
    public SyfEditText emailInput;
    public AppCompatButton cancelButton;
    public AppCompatButton registerButton;
    public TextView consentView;
    /**
     * Receives the cancel, submit and consent-tracking calls; while it is null, those taps do
     * nothing.
     */
    public RegistrationPresenter listener;
    /**
     * Set by applyLocalization from the style surface color and read by setCardInfo; it stays 0, a
     * fully transparent color, if setCardInfo runs first.
     */
    public int cardBackgroundColor;

    /**
     * Constructs a new instance with the given context.
     * @param context The current Context in which this view is being used.
     */
    public CreateProfileView(Context context) {
        super(context);
        // Runs during construction, so the child views and their click listeners exist as soon as
        // the constructor returns.
        initViews();
    }

    public final void initViews() {
        // Passing attachToRoot as true adds the inflated children directly to this
        // ConstraintLayout, which is why findViewById on this view finds them right afterwards.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_registration_create_profile, this, true);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressGroup = findViewById(R.id.stepProgressGroup);
        header = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        cardImageView = findViewById(R.id.cardImage);
        productNameView = findViewById(R.id.productName);
        productLast4View = findViewById(R.id.productLast4);
        usernameInput = findViewById(R.id.useridInputLayout);
        passwordInput = findViewById(R.id.passwordInputLayout);
        rePasswordInput = findViewById(R.id.rePasswordInputLayout);
        emailInput = findViewById(R.id.emailInputLayout);
        consentView = findViewById(R.id.consentToEComm);
        cancelButton = findViewById(R.id.cancelButton);
        registerButton = findViewById(R.id.registerButton);

        // Must come after the lookups, because it dereferences the buttons and the password fields
        // found above.
        setupListeners();
    }

    public final void setupListeners() {
        cancelButton.setOnClickListener(v -> CreateProfileView.this.onCancelClicked(v));
        registerButton.setOnClickListener(v -> CreateProfileView.this.onContinueClicked(v));

        // Re-checks the confirmation field whenever the password changes, so a mismatch error
        // appears or clears without the user editing the confirmation field again.
        SimpleTextWatcher refreshListener = new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the refresh while either field is empty; for example, typing the first
                // password character while the confirmation is still blank does not flag the
                // confirmation.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(rePasswordInput.getText())) {
                    rePasswordInput.getValidator().refresh();
                }
            }
        };
        passwordInput.addTextWatcher(refreshListener);
    }

    private void onContinueClicked(View view) {
        // The listener check comes first, so with no listener validation does not run at all and
        // no error states are shown.
        if(listener != null && validateInputs()) {
            listener.submitRegistration();
        }
    }

    private void onCancelClicked(View view) {
        if(listener != null) {
            listener.showCancelDialog();
        }
    }

    /**
     * Refreshes all four validators before reading any result, so one tap puts every invalid field
     * into its error state; the && chain below only stops reading results early and does not stop
     * any refresh.
     */
    public final boolean validateInputs() {
        usernameInput.getValidator().refresh();
        passwordInput.getValidator().refresh();
        rePasswordInput.getValidator().refresh();
        emailInput.getValidator().refresh();

        return usernameInput.isValid()
                && passwordInput.isValid()
                && rePasswordInput.isValid()
                && emailInput.isValid();
    }

    /**
     * Applies localized and styled content where required.
     * @param config The {@link ConfigManager}
     * @param stepLabels the list of labels for the step progress indicator
     */
    public void applyLocalization(ConfigManager config, List<String> stepLabels) {
        progressGroup.setSteps(config, stepLabels, 2);

        config.getContent("userRegistration", "profile", "title").applyToTextView(header);
        config.getContent("userRegistration", "profile", "subTitle").applyToTextView(headerLabel);
        config.getContent("userRegistration", "profile", "usernamePlaceholder").applyToEditText(usernameInput);
        config.getContent("userRegistration", "profile", "passwordPlaceholder").applyToEditText(passwordInput);
        config.getContent("userRegistration", "profile", "passwordReenterPlaceholder").applyToEditText(rePasswordInput);
        config.getContent("userRegistration", "profile", "emailPlaceholder").applyToEditText(emailInput);
        config.getContent("userRegistration", "profile", "cancelButton").applySecondaryButtonStyle(cancelButton);
        config.getContent("userRegistration", "profile", "continueButton").applyToButton(registerButton);
        config.getStyles().applyTextOnBackground(productNameView);

        cardBackgroundColor = config.getStyles().getSurfaceColor();

        // Length limits come from business rules keyed by validation, field name and
        // maxCharacters; the password limit further down is applied to both password fields so the
        // confirmation can hold any full-length password.
        final int usernameLength = config.getBusinessRules().getInt("validation", "username", "maxCharacters");
        usernameInput.setInputLength(usernameLength);

        final int emailLength = config.getBusinessRules().getInt("validation", "email", "maxCharacters");
        emailInput.setInputLength(emailLength);

        // Set up validators
        usernameInput.createMessagedValidator(
                config.getContent("userRegistration", "profile", "usernameDescription").getValue(),
                config.getContent("userRegistration", "profile", "usernameError").getValue(),
                config.getBusinessRules().getString("validation", "username", "regex"));

        passwordInput.createMessagedValidator(
                config.getContent("userRegistration", "profile", "passwordDescription").getValue(),
                config.getContent("userRegistration", "profile", "passwordError").getValue(),
                config.getBusinessRules().getString("validation", "password", "regex"));

        // The confirmation field gets a plain validator with error text only; setMatchField ties
        // it to passwordInput, and the text watcher from setupListeners refreshes it when the
        // password changes.
        final FieldValidator rePasswordValidator = rePasswordInput.createValidator();
        rePasswordValidator.setErrorText(config.getContent("userRegistration", "profile", "passwordReenterError").getValue());
        rePasswordValidator.setMatchField(passwordInput);

        emailInput.createMessagedValidator(
                config.getContent("userRegistration", "profile", "emailDescription").getValue(),
                config.getContent("userRegistration", "profile", "emailError").getValue(),
                config.getBusinessRules().getString("validation", "email", "regex"));

        final int passwordMax = config.getBusinessRules().getInt("validation", "password", "maxCharacters");
        passwordInput.setInputLength(passwordMax);
        rePasswordInput.setInputLength(passwordMax);

        applyConsentText(config);
    }

    /**
     * Sets the Selected product text
     * @param productName the name of the selected product
     */
    public void setProductName(String productName) {
        setTextOrHide(productNameView, productName);
    }

    /**
     * Sets the consent text and applies a clickable span
     * @param config The {@link ConfigManager}
     */
    public void applyConsentText(ConfigManager config) {
        LocalizedText contentItem = config.getContent("userRegistration", "profile", "consent");
        final String spanText = "CONSENT TO ELECTRONIC COMMUNICATIONS";
        int spanStart = contentItem.getValue().indexOf(spanText);
        int spanEnd = spanStart + spanText.length();
        contentItem.applyToTextView(consentView);
        ConfigManager.applySpan(consentView, spanStart, spanEnd, Color.parseColor("#007AFF"), consentSpan);
    }

    /**
     * Sets the listener notified of user actions.
     * @param listener The listener.
     */
    public void setListener(RegistrationPresenter listener) {
        this.listener = listener;
    }

    /**
     * Sets the current data.
     * @param profileData The account data provided by the user.
     */
    public void setProfileData(final ProfileData profileData) {
        // A null holder leaves every field as it is.
        if(profileData == null) {
            return;
        }

        usernameInput.setText(profileData.getUsername());
        passwordInput.setText(profileData.getPassword());
        rePasswordInput.getEditText().setText(profileData.getRePassword());
        emailInput.getEditText().setText(profileData.getEmail());
    }

    /**
     * Builds a new holder from the current field text on each call, so later edits to the fields
     * do not change an object returned earlier.
     */
    public ProfileData getProfileData() {
        ProfileData data = new ProfileData();
        data.setUsername(usernameInput.getText().toString());
        data.setPassword(passwordInput.getText().toString());
        data.setRePassword(rePasswordInput.getEditText().getText().toString());
        data.setEmail(emailInput.getEditText().getText().toString());
        return data;
    }

    /**
     * Sets a card image to display.
     * @param promoBanner The card info to display.
     */
    public void setCardInfo(PromoBanner promoBanner) {
        // The image view is shown and its container recolored even when promoBanner is null or has
        // no URL; only the async load, which is given the loading-card drawable, is skipped.
        cardImageView.setVisibility(VISIBLE);
        findViewById(R.id.cardImageLayout).setBackgroundColor(cardBackgroundColor);
        if (promoBanner != null && !TextUtils.isEmpty(promoBanner.getImageUrl())) {
            ImageLoader.loadImageAsync(promoBanner.getImageUrl(), cardImageView, R.drawable.sypi_ic_loading_card);
        }
    }

    /**
     * Sets the last4 digits to display for the selected product
     * @param productLastFourDigits the last 4 digits of the selected product
     */
    public void setProductLast4(String productLastFourDigits) {
        setTextOrHide(productLast4View, productLastFourDigits);
    }

    /**
     * Shows the TextView with the given text; does nothing when there is no content.
     */
    public final void setTextOrHide(TextView view, String text) {
        // Null or empty text leaves the view's visibility and its earlier text unchanged; this
        // method never hides the view.
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Created as an instance field, so it exists before applyLocalization passes it to applySpan;
     * it reads listener at tap time, so a listener set later is still used.
     */
    public final ClickableSpan consentSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.trackConsent();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Turns off the underline that ClickableSpan draws by default.
            ds.setUnderlineText(false);
        }
    };

    /**
     * Represents the user-provided data for this step
     */
    public static class ProfileData {

        public String username;
        public String password;
        public String rePassword;
        public String email;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getRePassword() {
            return rePassword;
        }

        public void setRePassword(String rePassword) {
            this.rePassword = rePassword;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
