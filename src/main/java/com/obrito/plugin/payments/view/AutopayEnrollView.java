/*
 * Builds the autopay enrollment screen: it inflates one layout into this scroll view, styles it
 * and fills its labels from a ConfigManager, then renders the amount options and up to five bank
 * accounts from a PaymentSummary and an AutoPayEnrollment. User actions (amount choice, account
 * choice, agree checkbox, view-all, edit, continue and the terms link) are passed to an
 * AutopayPresenter2. They are dropped while no presenter is set, except in populateAccounts and
 * the other-amount text watcher, which call it without a null check. Callers should run
 * setListener and applyContent before bind. bind builds option rows through contentProvider
 * without a null check, and the screen background stays invisible from applyContent until bind
 * shows it.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.AutopayPresenter2;
import com.obrito.plugin.BankAccount;
import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.LocalizedText;
import com.obrito.plugin.PaymentSummary;
import com.obrito.plugin.ExternalLinks;
import com.obrito.plugin.R;
import com.obrito.plugin.SelectionOption;
import com.obrito.plugin.SimpleTextWatcher;
import com.obrito.plugin.ThemeStyler;
import com.obrito.plugin.model.AutoPayEnrollment;

import java.util.Date;
import java.util.List;

public class AutopayEnrollView extends NestedScrollView {

    public AppCompatButton viewSourcesLabel;
    public AppCompatButton changeSourcesLabel;
    public AppCompatButton continueButton;

    public TextView screenMessage;
    public PaymentOptionGroupView paymentOptionGroup;
    /**
     * Stored by applyContent for later use by populateAccounts and the option builders. It stays
     * null until applyContent receives a non-null provider.
     */
    public ConfigManager contentProvider;
    public TextView selectAmountHeader;
    public TextView selectDateHeader;
    public TextView selectSourceHeader;
    public TextView firstPaymentDateText;
    public TextView futurePaymentsText;
    public TextView firstPaymentDate;
    public TextView futurePayments;
    public TextView noBanksMessage;
    public TextView legalText;
    public RadioGroup paymentSourceGroup;
    public LinearLayout editSourceLayout;
    public View paymentBackground;
    public CardView paymentOptionCard;
    public CardView paymentDateCard;
    public CardView paymentSourceCard;
    /**
     * Receives every user action from this view; assigned through setListener.
     */
    public AutopayPresenter2 listener;
    public View paymentSourceDivider;
    /**
     * The row built for OTHER_AMOUNT, which getOtherAmount reads. It is null until
     * addPaymentOptions meets that option type.
     */
    public AutopayOptionView otherAmountOption;
    public AppCompatCheckBox agreeCheckBox;

    public View.OnClickListener viewAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.viewAllBanks();
            }
        }
    };

    public View.OnClickListener editSourcesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.editBanks();
            }
        }
    };

    public View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.continueAutopay();
            }
        }
    };

    /**
     * Forwards the chosen amount only when the row's tag is a SelectionOption, which
     * createOptionView sets on every row it builds.
     */
    public PaymentOptionGroupView.OptionItemSelectListener optionSelectListener =
            new PaymentOptionGroupView.OptionItemSelectListener() {

                @Override
                public void onOptionSelected(PaymentOptionView optionView) {

                    if (listener != null && optionView.getTag() instanceof SelectionOption) {
                        listener.onAmountSelected((SelectionOption) optionView.getTag());
                    }
                }
            };

    /**
     * checkedId is a button ID, and populateAccounts sets each ID to the account's list position,
     * so the presenter receives a list index. This passes true, whereas populateAccounts reports
     * its initial choice with false.
     */
    public RadioGroup.OnCheckedChangeListener accountCheckedListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (listener != null) {
                        listener.selectSource(checkedId, true);
                    }
                }
            };

    /**
     * CompoundButton calls this only when the checked state actually changes, and that includes
     * the setChecked call in bind.
     */
    public CompoundButton.OnCheckedChangeListener agreeCheckedListener =
            (buttonView, isChecked) -> {
                if (listener != null) {
                    listener.onAgreeChanged();
                }
    };

    /**
     * The terms link inside legalText. updateDrawState removes the underline, so only the colour
     * applied in applyLegalText marks the link.
     */
    public final ClickableSpan legalTextSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (listener != null) {
                listener.openTerms();
            }
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setUnderlineText(false);
        }
    };

    public AutopayEnrollView(@NonNull Context context) {
        this(context, null);
    }

    public AutopayEnrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The view fills its parent, and fillViewport stretches short content to the full height
     * before the children are inflated and wired.
     */
    public AutopayEnrollView(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        inflateView(context);
    }

    /**
     * Inflates and binds layout views.
     *
     * @param context Context.
     * @return inflated View.
     */
    public View inflateView(@NonNull Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes inflate return this view itself, so each lookup below
        // searches this view's own children.
        final View v = inflater.inflate(R.layout.sypi_autopay_enroll_view, this, true);

        paymentBackground = v.findViewById(R.id.makePaymentBackground);
        paymentOptionCard = v.findViewById(R.id.paymentOptionCard);
        paymentDateCard = v.findViewById(R.id.paymentDateCard);
        paymentSourceCard = v.findViewById(R.id.paymentSourceCard);
        screenMessage = v.findViewById(R.id.screenMessage);
        paymentOptionGroup = v.findViewById(R.id.paymentOptionGroup);
        selectAmountHeader = v.findViewById(R.id.selectAmountHeader);
        selectDateHeader = v.findViewById(R.id.selectDateHeader);
        selectSourceHeader = v.findViewById(R.id.selectSourceHeader);
        firstPaymentDateText = v.findViewById(R.id.firstPaymentDateText);
        firstPaymentDate = v.findViewById(R.id.firstPaymentDate);
        futurePaymentsText = v.findViewById(R.id.futurePaymentsText);
        futurePayments = v.findViewById(R.id.futurePayments);
        paymentSourceGroup = v.findViewById(R.id.select_payment_source_group);
        editSourceLayout = v.findViewById(R.id.editSourceLayout);
        noBanksMessage = v.findViewById(R.id.noBanksMessage);
        paymentSourceDivider = v.findViewById(R.id.paymentSourceDivider);
        viewSourcesLabel = v.findViewById(R.id.viewAllSourcesButton);
        changeSourcesLabel = v.findViewById(R.id.editSourcesButton);
        legalText = v.findViewById(R.id.legalText);
        continueButton = v.findViewById(R.id.continueButton);
        agreeCheckBox = v.findViewById(R.id.cbReadAndAgree);

        // Listeners are wired once here. The account RadioGroup listener is attached later, in
        // populateAccounts, after the initial check is set.
        viewSourcesLabel.setOnClickListener(viewAllClickListener);
        changeSourcesLabel.setOnClickListener(editSourcesClickListener);
        continueButton.setOnClickListener(continueClickListener);
        paymentOptionGroup.setOptionItemSelectListener(optionSelectListener);
        agreeCheckBox.setOnCheckedChangeListener(agreeCheckedListener);

        return v;
    }

    public void applyLegalText(ConfigManager contentProvider) {
        LocalizedText text = contentProvider
                .getContent("autopay", "enrollment", "legalText");
        LocalizedText linkText = contentProvider
                .getContent("autopay", "enrollment",
                        "termsLinkText");

        String str = text.getValue();
        // An empty legal text leaves legalText as it was.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        String link = linkText.getValue();

        String placeHolder = "terms_and_conditions_link_text";
        // The span bounds come from where the placeholder sits before replacement, and the end
        // uses the link's length rather than the placeholder's. For example, "See
        // terms_and_conditions_link_text." with link "Terms" gives start 4 and end 9, which covers
        // exactly "Terms" in "See Terms.".
        int spanStart = str.indexOf(placeHolder);
        int spanEnd = spanStart + link.length();
        str = str.replace(placeHolder, link);

        legalText.setText(str);
        int linkColor = Color.parseColor("#007AFF"); // standard ios blue
        ConfigManager.applySpan(legalText, spanStart, spanEnd, linkColor, legalTextSpan);
    }

    public void applyContent(ConfigManager contentProvider) {
        // A null provider returns before anything is stored, so the previous contentProvider and
        // styling stay in place.
        if (contentProvider == null) {
            return;
        }
        this.contentProvider = contentProvider;

        ThemeStyler styles = contentProvider.getStyles();
        styles.applyBackground(paymentBackground);
        styles.applySurfaceBackground(paymentOptionCard);
        styles.applySurfaceBackground(paymentDateCard);
        styles.applySurfaceBackground(paymentSourceCard);

        styles.styleCheckBoxOnBackground(agreeCheckBox);
        styles.styleCheckBoxPrimary(agreeCheckBox);
        styles.applyTextColor(firstPaymentDate, "onQuaternary");
        styles.applyTextOnBackground(legalText);

        contentProvider.getContent("autopay", "enrollment",
                "enrollMessage").applyToTextView(screenMessage);

        contentProvider.getContent("autopay", "enrollment",
                "selectAmountHeader").applyToTextView(selectAmountHeader);

        contentProvider.getContent("autopay", "enrollment",
                "selectDateHeader").applyToTextView(selectDateHeader);

        contentProvider.getContent("autopay", "enrollment",
                "selectSourceHeader").applyToTextView(selectSourceHeader);

        contentProvider.getContent("autopay", "enrollment",
                "viewAllSourcesButton").applyToButton(viewSourcesLabel);

        contentProvider.getContent("autopay", "enrollment",
                "editSourcesButton").applyToButton(changeSourcesLabel);

        contentProvider.getContent("autopay", "enrollment",
                "submitButton").applyToTextView(continueButton);

        contentProvider.getContent("autopay", "enrollment",
                "noBanksMessage").applyToTextView(noBanksMessage);

        contentProvider.getContent("autopay", "futurePayments").applyToTextView(
                futurePayments);

        contentProvider.getContent("autopay", "enrollment",
                "firstPaymentDateText").applyToTextView(firstPaymentDateText);

        contentProvider.getContent("autopay", "enrollment",
                "futurePaymentsText").applyToTextView(futurePaymentsText);

        // One quaternary colour is used for both the edit-sources divider drawable and the
        // standalone divider.
        int dividerColor = styles.getQuaternaryColor();
        editSourceLayout.getDividerDrawable().setTint(dividerColor);
        paymentSourceDivider.setBackgroundColor(dividerColor);

        applyLegalText(contentProvider);
        // INVISIBLE keeps the layout space while the screen has no data; bind makes it visible.
        paymentBackground.setVisibility(View.INVISIBLE);
    }

    /**
     * Check if terms are agreed and checked.
     *
     * @return state of the checkbox.
     */
    public boolean isTermsChecked() {
        return agreeCheckBox.isChecked();
    }

    public void setListener(AutopayPresenter2 listener) {
        this.listener = listener;
    }

    public void bind(PaymentSummary paymentSummary, AutoPayEnrollment enrollment,
                     @Nullable Date firstDueDate, boolean agreeChecked) {

        addPaymentOptions(paymentSummary.getPaymentOptions(), enrollment.getPaymentOption(),
                enrollment.getPaymentAmount());
        populateAccounts(paymentSummary.getBankAccounts(), enrollment.getBankAccount());

        // A null firstDueDate removes both the date label and its value instead of showing an
        // empty date.
        if (firstDueDate != null) {
            setFirstPaymentDate(firstDueDate);
        } else {
            hideFirstPaymentDate();
        }
        // Only five accounts are listed, so the view-all button appears from six accounts up: six
        // show it, five do not.
        setViewAllSourcesVisible(paymentSummary.getBankAccounts().size() > 5);
        agreeCheckBox.setChecked(agreeChecked);
        // Shown last, after options, accounts and date are in place.
        paymentBackground.setVisibility(View.VISIBLE);
    }

    public void populateAccounts(List<BankAccount> bankAccounts, BankAccount selectedAccount) {

        // A null or empty list shows the no-banks message and returns before the listener is
        // attached or any source is reported.
        if (bankAccounts == null || bankAccounts.isEmpty()) {
            noBanksMessage.setVisibility(View.VISIBLE);
            return;
        }
        noBanksMessage.setVisibility(View.GONE);
        // An account missing from the list (index -1) falls back to the first row. An account at
        // position five or later would fall outside the five rows, so it is moved to the front of
        // the list passed in. For example, with seven accounts and the choice at index 6, it
        // becomes index 0 and the others shift down one. Indices reported later refer to this new
        // order.
        int selectedIdx = indexOfAccount(bankAccounts, selectedAccount);
        if (selectedIdx < 0) {
            selectedIdx = 0;
        } else if (selectedIdx >= 5) {
            // move selected item to top position
            bankAccounts.add(0, bankAccounts.remove(selectedIdx));
            selectedIdx = 0;
        }

        int size = Math.min(bankAccounts.size(), 5);
        for (int i = 0; i < size; i++) {
            BankAccount bankAccount =  bankAccounts.get(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            AppCompatRadioButton button = (AppCompatRadioButton) inflater
                    .inflate(R.layout.sypi_bank_account_item_view, this, false);
            // The ID is the list position, which accountCheckedListener hands to selectSource as
            // the index.
            button.setId(i);
            button.setText(bankAccount.getDisplayName());
            // Keeps these buttons out of the parent's saved-state restore; their IDs are plain
            // positions 0 to 4.
            button.setSaveFromParentEnabled(false);
            if (contentProvider != null) {
                contentProvider.getStyles().styleCheckBoxOnBackground(button);
            }
            if (i == selectedIdx) {
                button.setChecked(true);
            }
            paymentSourceGroup.addView(button);
        }
        // The listener is attached only after the initial check, and the starting choice is
        // reported directly with false. listener must already be set, because this call has no
        // null check.
        paymentSourceGroup.setOnCheckedChangeListener(accountCheckedListener);
        listener.selectSource(selectedIdx, false);
    }

    /**
     * Parses the other-amount field's text with ExternalLinks.parseCurrencyToInt. It needs
     * otherAmountOption, so an OTHER_AMOUNT option must have been added.
     */
    public int getOtherAmount() {
        String str = otherAmountOption.getRightItemViewText();
        return ExternalLinks.parseCurrencyToInt(str);
    }

    /**
     * Reads the identifier from the SelectionOption tag that createOptionView put on the selected
     * row.
     */
    public String getSelectedOption() {
        return ((SelectionOption) paymentOptionGroup.getSelectedOption().getTag()).getIdentifier();
    }

    public String getSelectedOptionDesc() {
        return ((SelectionOption) paymentOptionGroup.getSelectedOption().getTag()).getDescription();
    }

    public PaymentOptionView getSelectedPaymentOption() {
        return paymentOptionGroup.getSelectedOption();
    }

    public void setFirstPaymentDate(Date dueDate) {
        String prettyDate = PaymentSummary.formatDisplayDate(dueDate);
        firstPaymentDate.setText(prettyDate);
        // The same formatted string serves as the spoken description.
        firstPaymentDate.setContentDescription(prettyDate);
    }

    public void hideFirstPaymentDate() {
        firstPaymentDateText.setVisibility(View.GONE);
        firstPaymentDate.setVisibility(View.GONE);
    }

    public void addPaymentOptions(List<SelectionOption> options,
                                  AutoPayEnrollment.PaymentOption paymentOption,
                                  int otherAmount) {
        LocalizedText text;
        // With no saved choice, the minimum payment row is the one selected.
        if (paymentOption == null) {
            paymentOption = AutoPayEnrollment.PaymentOption.MINIMUM_PAYMENT_DUE;
        }
        for (SelectionOption option : options) {

            AutoPayEnrollment.PaymentOption type = AutoPayEnrollment.PaymentOption
                    .fromNameOrLabel(option.getIdentifier());
            // Only rows whose mapped type equals the saved choice are built selected.
            boolean selected = (paymentOption == type);
            PaymentOptionView optionView = null;

            // The type alone fixes the index, whatever order the options arrive in: 0 for minimum,
            // 1 for statement balance, 2 for other amount. A type not matched here leaves
            // optionView null, so nothing is added.
            switch (type) {
                case MINIMUM_PAYMENT_DUE:
                    text = contentProvider.getContent(
                            "autopay", "enrollment",
                            "minimumPaymentMessage");
                    optionView = createOptionView(0, option, text, selected);
                    break;
                case STATEMENT_BALANCE:
                    text = contentProvider.getContent(
                            "autopay", "enrollment",
                            "statementBalanceMessage");
                    optionView = createOptionView(1, option, text, selected);
                    break;
                case OTHER_AMOUNT:
                    optionView = createOtherAmountView(2, option, selected, otherAmount);
                    break;
            }
            if (optionView != null) {
                paymentOptionGroup.addOption(optionView);
            }
        }
    }

    public AutopayOptionView createOptionView(int index, SelectionOption option,
                                              LocalizedText content, boolean selected) {
        // bindDetails runs first, so the theme colour is set before the details are styled and the
        // text exists when updateSelection decides whether to show it. The SelectionOption tag is
        // what the selection getters read.
        AutopayOptionView optionView = new AutopayOptionView(getContext());
        optionView.bindDetails(contentProvider, content);
        optionView.updateSelection(selected);
        optionView.setTag(option);
        optionView.bindOption(index, option.getDescription(), null);
        return optionView;
    }

    public AutopayOptionView createOtherAmountView(int index, SelectionOption option,
                                                   boolean selected, int otherAmount) {
        // Kept in a field so getOtherAmount can read its text later.
        otherAmountOption = createOptionView(index, option,
                contentProvider.getContent("autopay", "enrollment",
                        "otherAmountMessage"), selected);

        otherAmountOption.setMode(PaymentOptionView.OptionMode.MODE_CUSTOM);
        otherAmountOption.applyDetailsPadding();

        EditText editText = otherAmountOption.getRightEditText();
        // setMode(MODE_CUSTOM) above leaves the field disabled, so it is enabled here only when
        // this row is the saved choice, and the saved amount replaces any earlier text.
        editText.setEnabled(selected);
        editText.setText(ExternalLinks.formatCents(otherAmount));
        // The watcher is added after setText, so filling in the saved amount does not notify the
        // presenter. Later edits call onOptionChanged without a null check on listener.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                listener.onOptionChanged();
            }
        });

        return otherAmountOption;
    }

    public void setViewAllSourcesVisible(boolean visible) {
        // GONE also removes the button's layout space.
        if (visible) {
            viewSourcesLabel.setVisibility(View.VISIBLE);
        } else {
            viewSourcesLabel.setVisibility(View.GONE);
        }
    }

    public int indexOfAccount(List<BankAccount> bankAccounts, BankAccount account) {
        // List.indexOf matches by BankAccount.equals and returns -1 when the account is absent.
        return bankAccounts.indexOf(account);
    }

    public void setContinueButtonEnabled(boolean enabled) {
        continueButton.setEnabled(enabled);
    }
}
