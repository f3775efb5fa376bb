/*
 * Login screen. The constructor inflates the layout, binds child views and wires click and key
 * listeners; applyBranding then fills in texts, colors, icons, input limits and validators from
 * config. setFormVisible switches between two modes: a form with an editable user name, and a
 * remembered-user mode that shows a name label and a "not you" link. getUserId and isUserNameValid
 * read whichever of the two is visible. Taps and the Enter key validate locally and forward
 * actions to the LoginPresenter, and most handlers do nothing when no listener is set.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.obrito.plugin.widget.edittext.SyfEditText;

public class LoginView extends ScrollView {

    public ImageView topBannerView;
    public TextView legalTextView;
    public AppCompatButton termsButton;
    public AppCompatButton privacyButton;
    public AppCompatButton registerButton;
    public AppCompatButton helpButton;
    public AppCompatButton applyButton;
    public AppCompatButton loginButton;
    public View footerView;
    public View termsPrivacyDivider;
    public View loginDivider;
    public View applyRegisterDivider;
    public TextView loginTitleView;
    public TextView userNameView;
    public TextView notYouView;
    public String helpText;
    public String forgotPasswordText;
    public ImageView biometricsIcon;
    public ImageView userProfileImageView;
    public SyfEditText userNameEditText;
    public SyfEditText passwordEditText;
    /**
     * Null until setListener. onRegisterClicked calls it without a check, so the biometrics icon
     * needs a listener before it is tapped.
     */
    public LoginPresenter listener = null;
    public String userNameErrorText;
    public String passwordErrorText;
    /**
     * Optional leading whitespace, at least one non-whitespace character, then anything. For
     * example "  a" passes, while "   " has no non-whitespace character and fails.
     */
    public String nonBlankRegex = "\\s*\\S+.*";
    public LocalizedText loginHelper;


    public LoginView(Context context) {
        super( context );
        setId( R.id.sypi_login_loading );
        initLayout();
    }

    /**
     * true selects remembered-user mode: the title and user name field are hidden, the label and
     * "not you" link are shown, and the help button shows forgotPasswordText. false does the
     * opposite with helpText. Both texts stay null until applyBranding has run.
     */
    public void setFormVisible( boolean showMenu ) {
        int showFormView = showMenu ? View.GONE : View.VISIBLE;
        int showMenuView = showMenu ? View.VISIBLE : View.GONE;
        loginTitleView.setVisibility( showFormView );
        userNameEditText.setVisibility( showFormView );
        userNameView.setVisibility( showMenuView );
        notYouView.setVisibility( showMenuView );
        String buttonText = showMenu ? forgotPasswordText : helpText;
        helpButton.setText( buttonText );
    }

    public final void initLayout() {
        // Matching the parent with fillViewport set lets the inflated content stretch to the full
        // screen height even when it is shorter.
        setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        setFillViewport( true );
        LayoutInflater.from( getContext() ).inflate( R.layout.sypi_login, this, true );

        // bindViews must run first because every listener is attached to a field it assigns.
        bindViews();
        bindListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindListeners() {
        notYouView.setOnClickListener( view -> onLoginHelpClicked( view ) );
        helpButton.setOnClickListener( view -> onSwitchUserClicked( view ) );
        loginButton.setOnClickListener( view -> onUserLoginClicked( view ) );
        biometricsIcon.setOnClickListener( view -> onRegisterClicked( view ) );
        registerButton.setOnClickListener( view -> onForgotPasswordClicked( view ) );
        applyButton.setOnClickListener( view -> onApplyClicked( view ) );
        termsButton.setOnClickListener( view -> onTermsClicked( view ) );
        privacyButton.setOnClickListener( view -> onPrivacyClicked( view ) );
        passwordEditText.setOnKeyListener( ( v, keyCode, event ) -> onKeyPressed( v, keyCode, event ));
    }


    private boolean onKeyPressed( View v, int keyCode, KeyEvent event ) {
        // Acts only on the release of a non-cancelled Enter key while a listener exists. Returning
        // false lets other key handling continue, and true is returned only when login is
        // forwarded.
        if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && listener != null && !event.isCanceled() ) {
            // The user name is checked first, so when both fields are invalid only the user name
            // error is shown here.
            if ( !isUserNameValid() ) {
                userNameEditText.setError( userNameErrorText );
                return false;
            }
            if ( !isPasswordValid() ) {
                passwordEditText.setError( passwordErrorText );
                return false;
            }

            listener.onUserLoginClicked();
            return true;
        }
        return false;
    }

    public final boolean isUserNameValid() {
        // In remembered-user mode the name comes from the label, so it counts as valid without
        // checking the field.
        if ( userNameView.getVisibility() == View.VISIBLE ) {
            return true;
        }
        return userNameEditText.getValidator().isValid();
    }

    public final boolean isPasswordValid() {
        return passwordEditText.getValidator().isValid();
    }

    private void onApplyClicked( View v ) {
        if ( listener != null ) {
            listener.onApplyClicked();
        }
    }

    private void onRegisterClicked( View v ) {
        listener.showBiometricPrompt();
    }

    public void setPassword( String password ) {
        passwordEditText.setText( password );
    }

    public void setUserEditText( String userName ) {
        userNameEditText.setText( userName );
    }

    public void setUserTitle( String userName ) {
        userNameView.setText( userName );
    }

    /**
     * The login button and the biometrics icon are not part of this set and keep their state.
     */
    public void disableInputs() {
        userNameEditText.setEnabled( false );
        passwordEditText.setEnabled( false );
        applyButton.setEnabled( false );
        registerButton.setEnabled( false );
        helpButton.setEnabled( false );
        termsButton.setEnabled( false );
        privacyButton.setEnabled( false );
    }

    public void enableInputs() {
        userNameEditText.setEnabled( true );
        passwordEditText.setEnabled( true );
        applyButton.setEnabled( true );
        registerButton.setEnabled( true );
        helpButton.setEnabled( true );
        termsButton.setEnabled( true );
        privacyButton.setEnabled( true );
    }

    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    public String getUserId() {
        // The source follows the mode: the label text when it is visible, otherwise the typed
        // value.
        boolean userNameVisible = userNameView.getVisibility() == View.VISIBLE;
        return userNameVisible ? userNameView.getText().toString() : userNameEditText.getText().toString();
    }

    public final void bindViews() {
        footerView = findViewById( R.id.glBottomFooter );
        applyRegisterDivider = findViewById( R.id.applyRegisterDivider );
        loginDivider = findViewById( R.id.loginDivider );
        termsPrivacyDivider = findViewById( R.id.termsPrivacyDivider );
        userProfileImageView = findViewById( R.id.userProfileImage );
        loginTitleView = findViewById( R.id.loginTitle );
        userNameView = findViewById( R.id.userName );
        notYouView = findViewById( R.id.tvNotYou );
        biometricsIcon = findViewById( R.id.biometricsIcon );
        userNameEditText = findViewById( R.id.etUserName );
        passwordEditText = findViewById( R.id.etPassword );
        helpButton = findViewById( R.id.btnLoginHelp );
        loginButton = findViewById( R.id.btnLogin );
        applyButton = findViewById( R.id.btnApply );
        registerButton = findViewById( R.id.btnRegister );
        topBannerView = findViewById( R.id.topBanner );
        termsButton = findViewById( R.id.btnTerms );
        privacyButton = findViewById( R.id.btnPrivacy );
        legalTextView = findViewById( R.id.legalText );
        final ColorStateList colorDefault = ColorStateList.valueOf( Color.RED );
    }

    public void setButtonsVisible( boolean visible ) {
        // Only the apply button and two dividers change; the register button and other footer
        // items keep their visibility.
        int viewVisibility =  visible ? VISIBLE : GONE;
        applyButton.setVisibility( viewVisibility );
        applyRegisterDivider.setVisibility( viewVisibility );
        loginDivider.setVisibility( viewVisibility );
    }

    private void onLoginHelpClicked( View view ) {
        // The keyboard is hidden and password focus cleared before switching to form mode, then
        // the keyboard is reopened on the user name field.
        ExternalLinks.hideKeyboard();
        passwordEditText.clearFocus();
        setFormVisible( false );
        // INVISIBLE hides the icon but keeps its layout space.
        setBiometricsVisible( false );
        if ( listener != null ) {
            listener.onChangeUsernameClicked();
        }
        ExternalLinks.requestFocusAndShowKeyboard( userNameEditText );
    }

    private void onSwitchUserClicked( View view ) {
        if ( listener != null ) {
            // Passes true while in form mode, that is, when the name label is not visible.
            boolean isFormViewVisible = userNameView.getVisibility() != View.VISIBLE;
            listener.onForgotClicked( isFormViewVisible );
        }
    }

    private void onForgotPasswordClicked( View view ) {
        if ( listener != null ) {
            listener.onRegisterClicked();
        }
    }

    private void onUserLoginClicked( View view ) {
        ExternalLinks.hideKeyboard();
        passwordEditText.clearFocus();
        userNameEditText.clearFocus();

        if ( listener == null ) {
            return;
        }
        // When both fields fail, both errors are shown at once; otherwise only the first failing
        // field is marked.
        if ( !isUserNameValid() && !isPasswordValid() ) {
            passwordEditText.setError( passwordErrorText );
            userNameEditText.setError( userNameErrorText );
            return;
        }
        if ( !isUserNameValid() ) {
            userNameEditText.setError( userNameErrorText );
            return;
        }
        if ( !isPasswordValid() ) {
            passwordEditText.setError( passwordErrorText );
            return;
        }

        listener.onUserLoginClicked();
    }

    private void onTermsClicked( View view ) {
        if ( listener != null ) {
            listener.onTermsClicked();
        }
    }

    private void onPrivacyClicked( View v ) {
        if ( listener != null ) {
            listener.onPrivacyPolicyClicked();
        }
    }

    public void setViewVisibility( boolean visible ) {
        // INVISIBLE keeps the screen's layout space, unlike GONE.
        setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setBiometricsVisible( boolean visible ) {
        int viewVisibility = visible ? VISIBLE : INVISIBLE;
        biometricsIcon.setVisibility( viewVisibility );
    }

    public ImageView getTopBanner() {
        return topBannerView;
    }

    public void setListener( LoginPresenter listener ) {
        this.listener = listener;
    }

    public void applyBranding( ConfigManager configManager ) {
        ThemeStyler themeStyler = configManager.getStyles();
        // Without styles nothing is branded, so error texts, validators and help texts stay unset.
        if ( themeStyler == null ) {
            return;
        }
        themeStyler.applyBackground( this );
        footerView.setBackgroundColor( themeStyler.getQuaternaryColor() );
        themeStyler.applyBackgroundColor( applyRegisterDivider, "quaternary" );
        themeStyler.applyBackgroundColor( loginDivider, "quaternary" );
        final Drawable userProfileImage = ResourcesCompat.getDrawable( getResources(), R.drawable.sypi_ic_sypi_login_user_profile, null );
        if ( userProfileImage != null ) {
            userProfileImage.setTint( themeStyler.getPrimaryColor() );
            userProfileImageView.setImageDrawable( userProfileImage );
        }

        String loginTitle = configManager.getContent( "login", "loginAccountTitle" ).getValue();
        loginTitleView.setText( loginTitle );
        themeStyler.applyTextOnBackground( loginTitleView );
        themeStyler.applyTextOnBackground( userNameView );
        String notYouText = configManager.getContent( "login", "notYouButton" ).getValue();
        notYouView.setText( notYouText );
        notYouView.setTextColor( themeStyler.getPrimaryColor() );
        configManager.getContent( "login", "usernamePlaceholder" ).applyToEditText( userNameEditText );
        configManager.getContent( "login", "passwordPlaceholder" ).applyToEditText( passwordEditText );
        // Length limits come from business rules under validation/username and
        // validation/password, key "maxCharacters".
        int maxUserNameNum = configManager.getBusinessRules().getInt( "validation", "username", "maxCharacters" );
        int maxPasswordNum = configManager.getBusinessRules().getInt( "validation", "password", "maxCharacters" );
        userNameEditText.setInputLength( maxUserNameNum );
        passwordEditText.setInputLength( maxPasswordNum );
        userNameErrorText = configManager.getContent( "login", "usernameError" ).getValue();
        // Both fields get a validator built from nonBlankRegex, with the configured error text.
        userNameEditText.createMessagedValidator( "", userNameErrorText, nonBlankRegex );
        passwordErrorText = configManager.getContent( "login", "passwordError" ).getValue();
        passwordEditText.createMessagedValidator( "", passwordErrorText, nonBlankRegex );

        final ColorStateList colorDefault = ColorStateList.valueOf( themeStyler.getColor( "primary", Color.RED ) );
        loginHelper = configManager.getContent( "login", "continueButton" );
        loginHelper.applyToButton( loginButton );
        themeStyler.styleSecondaryButtonWithBackground( loginButton );
        // Stored so setFormVisible can swap them; the button starts with helpText, which is the
        // form-mode text.
        helpText = configManager.getContent( "login", "helpButton" ).getValue();
        forgotPasswordText = configManager.getContent( "login", "forgotPasswordButton" ).getValue();
        helpButton.setText( helpText );
        helpButton.setTextColor( themeStyler.getPrimaryColor() );
        // Tinted only if the layout supplied an icon drawable.
        if ( biometricsIcon.getDrawable() != null ) {
            biometricsIcon.getDrawable().setTint( themeStyler.getPrimaryColor() );
        }
        biometricsIcon.setContentDescription( "Fingerprint/Face Authentication login for my app" );
        String applyText = configManager.getContent( "login", "applyButton" ).getValue();
        applyButton.setText( applyText );
        applyButton.setTextColor( themeStyler.getPrimaryColor() );
        // The apply and register icons are tinted with the primary color and placed on the left
        // side of their buttons.
        Drawable applyIcon = getResources().getDrawable( R.drawable.sypi_ic_creditcard );
        applyIcon.setTint( themeStyler.getPrimaryColor() );
        applyButton.setCompoundDrawablesWithIntrinsicBounds( applyIcon, null, null, null );
        String registerText = configManager.getContent( "login", "registerButton" ).getValue();
        registerButton.setText( registerText );
        registerButton.setTextColor( themeStyler.getPrimaryColor() );
        Drawable registerIcon = getResources().getDrawable( R.drawable.sypi_register );
        registerIcon.setTint( themeStyler.getPrimaryColor() );
        registerButton.setCompoundDrawablesWithIntrinsicBounds( registerIcon, null, null, null );
        String termsText = configManager.getContent( "login", "termsButton" ).getValue();
        termsButton.setText( termsText );
        termsButton.setTextColor( themeStyler.getPrimaryColor() );
        // A tinted dot drawable serves as the divider between the terms and privacy buttons.
        Drawable deviderDot = getResources().getDrawable( R.drawable.sypi_ic_dot_black );
        deviderDot.setTint( themeStyler.getPrimaryColor() );
        termsPrivacyDivider.setBackground( deviderDot );
        String privacyText = configManager.getContent( "login", "privacyButton" ).getValue();
        privacyButton.setText( privacyText );
        privacyButton.setTextColor( themeStyler.getPrimaryColor() );
        // String.replace swaps every occurrence of the literal "company_name" with the official
        // company name, so "© company_name" becomes "© " followed by that name.
        String legalText = configManager.getContent( "login", "disclaimerTitle" ).getValue().replace( "company_name", configManager.getOfficialCompanyName() );
        legalTextView.setText( legalText );
        legalTextView.setTextColor( themeStyler.getTextColor( "onQuaternary", null ).intValue() );
        // 0.6 alpha dims the disclaimer relative to the other texts.
        legalTextView.setAlpha( 0.6f );
    }
}
