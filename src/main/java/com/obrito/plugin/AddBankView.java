/*
 * Shows the add-bank form: routing number, account number, a confirmation of the account number
 * and a nickname, with a check image and a done button. bindLabels must run after construction. It
 * styles the view, fills text from config content, and then wires each field's validator, focus
 * listener and the shared text watcher. Every text change in any field checks all four validators
 * again to enable or disable the done button. Taps on that button go to the listener's onSaveBank.
 * collectValues and restoreValues copy the four inputs into a list and back, in a fixed order.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.ArrayList;

public class AddBankView extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener {
    public LinearLayout detailsCard;
    public View background;
    public TextView legalText;
    public TextView title;
    public SyfEditText routingNumberField;
    public SyfEditText accountNumberField;
    public SyfEditText confirmAccountNumberField;
    public SyfEditText nicknameField;
    public ImageView checkImage;
    public AppCompatButton doneButton;

    /**
     * Receives done-button taps. While it is null, onClick returns without doing anything.
     */
    public DeleteBankPresenter listener;
    /**
     * One watcher shared by all four fields. getFormValidator creates it on first use.
     */
    public TextWatcher formValidator;
    /**
     * Holds the inputs in the order routing, account, confirm, nickname. restoreValues uses it
     * only when it holds exactly four entries.
     */
    public ArrayList<String> values = new ArrayList<>();

    public AddBankView(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.sypi_payment_addbank, this, true);

        background = findViewById(R.id.addBankBackground);
        detailsCard = findViewById(R.id.bankAccountDetailsCard);
        checkImage = findViewById(R.id.addBankCheckImage);
        title = findViewById(R.id.bankAccountDetailsHeader);
        routingNumberField = findViewById(R.id.etRoutingNumber);
        accountNumberField = findViewById(R.id.etAccountNumber);
        confirmAccountNumberField = findViewById(R.id.etConfirmAccountNumber);
        nicknameField = findViewById(R.id.etNickname);
        legalText = findViewById(R.id.tvLegalText);
        doneButton = findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
    }

    public void setupAccountField(SyfEditText editText, AddBankStrings strings) {
        // Builds the account validator from config text and the bank-account regex, then chains
        // the confirm field onto the returned validator.
        editText.createMessagedValidator(strings.getAccountNumberDescription(),
                strings.getAccountNumberError(), strings.getBankAccountRegex())
                .setChainedField(confirmAccountNumberField);
        editText.setOnFocusChangeListener(this);
        editText.addTextWatcher(getFormValidator());
        // Maximum input length comes from config, through AddBankStrings.
        editText.setInputLength(strings.getBankAccountMaxLength());
    }

    public void setupNicknameField(SyfEditText editText, AddBankStrings strings) {
        editText.setOnFocusChangeListener(this);
        // letters, digits and spaces only
        String nickNameRegex = "^[a-zA-Z0-9\\ ]*$";
        editText.createMessagedValidator(strings.getNicknameDescription(),
                strings.getNicknameError(), nickNameRegex);

        editText.addTextWatcher(getFormValidator());
    }

    public void setupRoutingField(SyfEditText editText, AddBankStrings strings) {
        editText.createMessagedValidator(strings.getRoutingNumberDescriptionText(),
                                         strings.getRoutingNumberError(),
                                         strings.getRoutingNumberRegex());
        editText.setOnFocusChangeListener(this);
        editText.addTextWatcher(getFormValidator());
        editText.setInputLength(strings.getRoutingNumberMaxLength());
    }

    public String getAccountConfirmNumber() {
        return confirmAccountNumberField.getTextAsString();
    }

    public String getAccountNumber() {
        return accountNumberField.getTextAsString();
    }

    /**
     * The same instance is added to every field, so an edit in any field calls updateDoneButton.
     */
    public TextWatcher getFormValidator() {
        if (this.formValidator == null) {
            this.formValidator = new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateDoneButton();
                }
            };
        }
        return formValidator;
    }

    public String getNickName() {
        return nicknameField.getTextAsString();
    }

    public String getRoutingNumber() {
        return routingNumberField.getTextAsString();
    }

    public ArrayList<String> getValues() {
        return values;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (v == doneButton) {
            listener.onSaveBank();

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Shows the check image while one of the three number fields has focus. Losing focus, or
        // focus on the nickname's inner EditText, hides it.
        setCheckVisible(hasFocus && v != nicknameField.getEditText());
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    /**
     * Builds a new list instead of changing the old one. The order must match the indexes
     * restoreValues reads, e.g. index 0 is the routing number and index 3 is the nickname.
     */
    public void collectValues() {
        ArrayList<String> addBankInputValues = new ArrayList<>();
        addBankInputValues.add(getRoutingNumber());
        addBankInputValues.add(getAccountNumber());
        addBankInputValues.add(getAccountConfirmNumber());
        addBankInputValues.add(getNickName());
        setValues(addBankInputValues);
    }

    public void restoreValues() {
        // Any other size leaves the fields untouched. That includes the empty list a fresh view
        // starts with, and a null set through setValues.
        if (values != null && values.size() == 4) {
            routingNumberField.setText(values.get(0));
            accountNumberField.setText(values.get(1));
            confirmAccountNumberField.setText(values.get(2));
            nicknameField.setText(values.get(3));
        }
    }

    public void setListener(DeleteBankPresenter listener) {
        this.listener = listener;
    }

    public void bindLabels(ConfigManager session) {
        // Without config or styles nothing is bound. The fields then get no validators, and the
        // done button stays as inflated.
        if (session == null || session.getStyles() == null) {
            return;
        }
        // Hidden until a focus change on a number field shows it.
        checkImage.setVisibility(GONE);
        String description = getResources().getString(R.string.sypi_add_bank_check_image_description);
        checkImage.setContentDescription(description);
        session.getStyles().applyBackground(background);
        session.getStyles().applySurfaceBackground(detailsCard);

        session.getContent("payment", "editBanks", "addBank", "header").applyTextAndDescription(title);
        session.getContent("payment", "editBanks", "addBank",
                "routingNumberPlaceholder").applyToEditText(routingNumberField);
        session.getContent("payment", "editBanks", "addBank",
                "accountNumberPlaceholder").applyToEditText(accountNumberField);
        session.getContent("payment", "editBanks", "addBank",
                "confirmAccountNumberPlaceholder").applyToEditText(confirmAccountNumberField);
        session.getContent("payment", "editBanks", "addBank",
                "nicknamePlaceholder").applyToEditText(nicknameField);
        session.getContent("payment", "editBanks", "addBank",
                "legalText").applyTextAndDescription(legalText);
        session.getContent("payment", "editBanks", "addBank",
                "doneButton").applyToButton(doneButton);

        // Validation text, regexes and lengths for the four setup methods below are all read from
        // the same session.
        AddBankStrings strings = new AddBankStrings(session);

        setupRoutingField(routingNumberField, strings);
        setupAccountField(accountNumberField, strings);
        setupConfirmField(confirmAccountNumberField, strings);
        setupNicknameField(nicknameField, strings);
    }

    public void setCheckVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden image takes no layout space.
        checkImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setupConfirmField(SyfEditText editText, AddBankStrings strings) {
        // Ties this validator to the account field through setMatchField, so the confirmation is
        // checked against that field.
        editText.createMessagedValidator(strings.getConfirmAccountNumberDescription(),
                strings.getConfirmAccountNumberError(), strings.getAccountNumberRegex())
                .setMatchField(accountNumberField);
        editText.setOnFocusChangeListener(this);
        editText.addTextWatcher(getFormValidator());
        editText.setInputLength(strings.getBankAccountMaxLength());
    }

    public void updateDoneButton() {
        // Enabled only when all four validators pass. With &&, the checks stop at the first
        // invalid field.
        doneButton.setEnabled(routingNumberField.isValid()
                && accountNumberField.isValid()
                && confirmAccountNumberField.isValid()
                && nicknameField.isValid());
    }
}
