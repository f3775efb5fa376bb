/*
 * Builds the make-a-payment screen, which has three cards: one for amount options, one for the
 * scheduled date and one for the bank account source, followed by legal text and a continue
 * button. The constructor inflates the layout and caches the child views. bindContent then applies
 * styles and text from the ConfigManager, wires the listeners and hides the background.
 * bindPaymentDetails fills the options and accounts from a PaymentSummary and makes the screen
 * visible again. User actions are forwarded to the MakePaymentPresenter set through
 * setPaymentListener, and the click, option and source listeners skip the call while no presenter
 * is set.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

import com.obrito.plugin.DateUtils2;
import com.obrito.plugin.MakePaymentPresenter;
import com.obrito.plugin.PaymentSummary;
import com.obrito.plugin.ExternalLinks;
import com.obrito.plugin.R;
import com.obrito.plugin.SelectionOption;
import com.obrito.plugin.SimpleTextWatcher;
import com.obrito.plugin.BankAccount;
import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.ThemeStyler;

import androidx.core.widget.ImageViewCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MakePaymentView extends LinearLayout {

    /**
     * Receives user actions; it stays null until setPaymentListener is called, which is why the
     * listeners below check it before forwarding.
     */
    public MakePaymentPresenter presenter;
    /**
     * Set only by a non-null bindContent, and read by populateOptions and createOptionView, so
     * bindContent must run before bindPaymentDetails.
     */
    public ConfigManager contentProvider;

    public View backgroundView;
    public CardView optionCard;
    public CardView dateCard;
    public CardView sourceCard;

    public TextView amountHeader;
    public TextView dateHeader;
    public TextView sourceHeader;
    public AppCompatButton changeDateButton;
    public AppCompatRadioButton dateRadioButton;
    public View dateMessageContainer;
    public TextView dateMessageText;
    public PaymentOptionGroupView optionGroup;
    public PaymentSummary paymentDetails;
    public RadioGroup sourceRadioGroup;
    public AppCompatButton viewAllSourcesButton;
    public AppCompatButton editSourcesButton;
    public TextView legalText;
    public AppCompatButton continueButton;
    public ImageView errorIcon;

    /**
     * Read once in bindContent and shown by bindPaymentDetails when the scheduled date falls after
     * the due date.
     */
    public String pastDueMessage;

    public MakePaymentView(Context context) {
        this(context, null);
    }
    public MakePaymentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MakePaymentView(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);

        inflateView(context);
    }

    /**
     * Runs from the constructor, so every view field below is set before any bind call.
     */
    public final View inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.sypi_make_a_payment_view, this, true);

        backgroundView = findViewById(R.id.makePaymentBackground);
        optionCard = findViewById(R.id.paymentOptionCard);
        dateCard = findViewById(R.id.paymentDateCard);
        sourceCard = findViewById(R.id.paymentSourceCard);

        optionGroup = view.findViewById(R.id.paymentOptionGroup);
        amountHeader = findViewById(R.id.select_payment_amount_header);
        dateHeader = findViewById(R.id.select_payment_date_header);
        sourceHeader = findViewById(R.id.select_payment_source_header);
        dateRadioButton = view.findViewById(R.id.select_payment_date_date);
        changeDateButton = view.findViewById(R.id.select_payment_date_change);
        dateMessageContainer = view.findViewById(R.id.select_payment_date_message_container);
        dateMessageText = view.findViewById(R.id.select_payment_date_message_text);
        sourceRadioGroup = view.findViewById(R.id.select_payment_source_group);
        viewAllSourcesButton = view.findViewById(R.id.select_payment_source_view_all);
        editSourcesButton = view.findViewById(R.id.select_payment_source_edit);
        legalText = view.findViewById(R.id.legalText);
        continueButton = view.findViewById(R.id.select_payment_continue);
        errorIcon = findViewById(R.id.ivErrorIcon);

        return view;
    }

    public void bindContent(ConfigManager contentProvider) {
        // Without a provider nothing is styled, no listeners are attached and the background keeps
        // its inflated visibility.
        if (contentProvider == null) {
            return;
        }

        this.contentProvider = contentProvider;
        this.contentProvider.getStyles()
                .applyBackground(backgroundView);
        this.contentProvider.getStyles()
                .applySurfaceBackground(optionCard);
        this.contentProvider.getStyles()
                .applySurfaceBackground(dateCard);
        this.contentProvider.getStyles()
                .applySurfaceBackground(sourceCard);

        contentProvider
                .getContent("payment", "makePayment", "selectAmountHeader")
                .applyToTextView(amountHeader);
        contentProvider
                .getContent("payment", "makePayment", "selectDateHeader")
                .applyToTextView(dateHeader);
        contentProvider
                .getContent("payment", "makePayment", "selectSourceHeader")
                .applyToTextView(sourceHeader);

        contentProvider
                .getContent("payment", "makePayment", "changeDateButton")
                .applyPrimaryTextButtonStyle(changeDateButton);

        contentProvider
                .getContent("payment", "makePayment", "viewAllSourcesButton")
                .applyPrimaryTextButtonStyle(viewAllSourcesButton);
        contentProvider
                .getContent("payment", "makePayment", "editSourcesButton")
                .applyPrimaryTextButtonStyle(editSourcesButton);

        contentProvider
                .getContent("payment", "makePayment", "legalText")
                .applyToTextView(legalText);

        contentProvider
                .getContent("payment", "makePayment", "submitButton")
                .applyToButton(continueButton);

        pastDueMessage = contentProvider
                    .getContent("payment", "selectDate", "datePastDueDateMsg")
                    .getValue();

        dateMessageContainer.setBackgroundColor(contentProvider.getStyles().getQuaternaryColor());
        dateMessageText.setTextColor(contentProvider.getStyles().getOnQuaternaryColor());
        dateMessageText.setAlpha(0.6f);

        ImageViewCompat.setImageTintList(errorIcon, ColorStateList.valueOf(contentProvider.getStyles().getErrorColor()));

        // Listeners are attached here, not in inflateView, so buttons do nothing until content has
        // been bound.
        changeDateButton.setOnClickListener(changeDateClickListener);
        viewAllSourcesButton.setOnClickListener(viewAllClickListener);
        editSourcesButton.setOnClickListener(editSourcesClickListener);
        continueButton.setOnClickListener(submitClickListener);

        optionGroup.setOptionItemSelectListener(optionSelectListener);

        // Kept invisible, still taking up layout space, until bindPaymentDetails has filled the
        // cards and shows it.
        backgroundView.setVisibility(View.INVISIBLE);
    }

    public void setPaymentListener(MakePaymentPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The summary is stored first because populateOptions, populateBankAccounts and
     * createOptionView read the current selection from paymentDetails rather than from their
     * arguments.
     */
    public void bindPaymentDetails(PaymentSummary details) {
        this.paymentDetails = details;

        populateOptions(details.getPaymentOptions());
        populateBankAccounts(details.getBankAccounts());

        // A scheduled date on the current calendar day gets a " - Today" suffix on its label.
        if (isToday(details.getScheduledDate())) {
            dateRadioButton.setText(String.format("%s - Today", details.getScheduledDateText()));
        }
        else {
            dateRadioButton.setText(details.getScheduledDateText());
        }

        final ConfigManager provider = this.contentProvider;
        if (provider != null) {
            provider.getStyles().styleCheckBoxOnBackground(dateRadioButton);
        }

        // Warns only when a minimum above zero is due and a due date exists; for example, a due
        // date on the 10th and a scheduled date on the 12th shows pastDueMessage, while a minimum
        // of zero hides the container whatever the dates.
        if (details.getMinimumPaymentDue() > 0 && details.getDueDate() != null &&
            DateUtils2.isAfter(details.getScheduledDate(), details.getDueDate())) {
            dateMessageContainer.setVisibility(View.VISIBLE);
            dateMessageText.setText(pastDueMessage);
        }
        else {
            dateMessageContainer.setVisibility(View.GONE);
        }

        backgroundView.setVisibility(View.VISIBLE);
    }

    /**
     * Appends one view per option to the group, then checks the one at the summary's selected
     * index; a null or empty list leaves the group untouched and skips the selection as well.
     */
    public final void populateOptions(List<SelectionOption> options) {
        if (options == null || options.isEmpty()) {
            return;
        }

        PaymentOptionView optionView;
        // Requires contentProvider to have been set by bindContent.
        ThemeStyler styles = contentProvider.getStyles();

        for (int i = 0; i < options.size(); i++) {
            optionView = createOptionView(styles, options.get(i), i);
            optionGroup.addOption(optionView);
        }

        // This index is an option's position in the list, the same value bindOption stores and
        // getIndex returns.
        int currentIndex = paymentDetails.getSelectedOptionIndex();
        optionGroup.getOption(currentIndex).updateSelection(true);
    }

    /**
     * Shows at most five accounts as radio buttons, checks the one matching the summary's selected
     * bank, writes that choice back into the summary, and only then starts reporting user changes.
     */
    public final void populateBankAccounts(List<BankAccount> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            viewAllSourcesButton.setVisibility(View.GONE);
            return;
        }

        BankAccount account;
        AppCompatRadioButton radioButton;
        BankAccount currentSelected = paymentDetails.findSelectedBank();
        // Falls back to the first account when nothing matches or the match lies beyond the first
        // five; for example, with seven accounts and the sixth one selected, index 0 is checked.
        int radioButtonToCheck = 0;

        for (int i = 0; i < accounts.size() && i < 5; i++) {
            account = accounts.get(i);

            radioButton = (AppCompatRadioButton) LayoutInflater.from(getContext())
                    .inflate(R.layout.sypi_bank_account_item_view, MakePaymentView.this, false);
            // The button id equals the account's list index (0 to 4), and that id is the value the
            // checked-change listener passes to onSourceSelected.
            radioButton.setId(i);
            radioButton.setText(account.getDisplayName());

            final ConfigManager provider = this.contentProvider;
            if (provider != null) {
                provider.getStyles().styleCheckBoxOnBackground(radioButton);
            }

            // Bank ids are compared ignoring case, and if several accounts match, the last one
            // wins.
            if (currentSelected != null &&
                currentSelected.getBankId().equalsIgnoreCase(account.getBankId())) {
                // to be checked later
                radioButtonToCheck = i;
            }

            sourceRadioGroup.addView(radioButton);
        }

        AppCompatRadioButton selectedChild = (AppCompatRadioButton) sourceRadioGroup.getChildAt(radioButtonToCheck);
        selectedChild.setChecked(true);
        // Reads the summary's own account list at the same index; when called from
        // bindPaymentDetails this is the same list as accounts.
        BankAccount bankAccount = paymentDetails.getBankAccounts().get(radioButtonToCheck);
        paymentDetails.setSelectedBankName(bankAccount.getBankId());

        // The view-all button appears only when accounts were cut off, that is, six or more of
        // them.
        if (accounts.size() > 5) {
            viewAllSourcesButton.setVisibility(View.VISIBLE);
        }
        else {
            viewAllSourcesButton.setVisibility(View.GONE);
        }

        // Registered after setChecked, so the initial check does not reach the presenter as a user
        // choice.
        sourceRadioGroup.setOnCheckedChangeListener(sourceCheckedListener);
    }

    /**
     * True when the date has the same year and day of year as now, with both values read from a
     * Calendar in the default time zone.
     */
    public final boolean isToday(Date scheduledDate) {
        Date now = new Date(System.currentTimeMillis());
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(now);
        Calendar calendarScheduled = Calendar.getInstance();
        calendarScheduled.setTime(scheduledDate);

        return calendarNow.get(Calendar.YEAR) == calendarScheduled.get(Calendar.YEAR) &&
                calendarNow.get(Calendar.DAY_OF_YEAR) == calendarScheduled.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Builds an editable amount row for the option whose identifier is other_amount (compared
     * ignoring case) and a plain labelled row for any other option; both rows get the description
     * and formatted amount as their content description.
     */
    public final PaymentOptionView createOptionView(ThemeStyler styles, SelectionOption option, int index) {
        if (option.getIdentifier().equalsIgnoreCase("other_amount")) {
            PaymentOptionEditView optionEditView = new PaymentOptionEditView(getContext());
            optionEditView.bindContent(contentProvider);
            optionEditView.bindOption(index, option.getDescription(), ExternalLinks.formatCents(option.getValue()));
            optionEditView.setRightButtonViewVisibility(View.GONE);
            optionEditView.setContentDescription(
                    formatDescription(option.getDescription(), ExternalLinks.formatCents(option.getValue())));

            EditText editText = optionEditView.getRightEditText();
            editText.setVisibility(View.VISIBLE);
            // Every edit, including the setText calls just below, calls onSelectionChanged on the
            // presenter.
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    getListener(MakePaymentView.this).onSelectionChanged();
                }
            });

            final int otherAmountCents = paymentDetails.getPaymentAmountCents();
            final int selectedOptionIndex = paymentDetails.getSelectedOptionIndex();

            // Prefills the stored amount only when this other-amount option is the selected one
            // and the amount is above zero; otherwise the input starts at $0.00.
            if (selectedOptionIndex == index && otherAmountCents > 0) {
                editText.setText(ExternalLinks.formatCents(otherAmountCents));
            }
            else {
                editText.setText("$0.00");
            }

            return optionEditView;
        }
        else {
            PaymentOptionView optionView = new PaymentOptionView(getContext());
            optionView.bindContent(contentProvider);
            optionView.bindOption(index, option.getDescription(), ExternalLinks.formatCents(option.getValue()));
            optionView.setContentDescription(formatDescription(option.getDescription(),
                    ExternalLinks.formatCents(option.getValue())));

            return optionView;
        }
    }

    /**
     * Joins the description and the amount with one space, for use as the content description.
     */
    public final String formatDescription(String description, String value) {
        return String.format("%s %s", description, value);
    }

    public void setContinueButtonEnabled(boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    public PaymentOptionView getSelectedPaymentOption() {
        return optionGroup.getSelectedOption();
    }

    /**
     * Static accessor that lets the anonymous listeners read the presenter at event time rather
     * than when they are created.
     */
    public static MakePaymentPresenter getListener(MakePaymentView view) {
        return view.presenter;
    }

    public View.OnClickListener changeDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getListener(MakePaymentView.this) != null) {
                getListener(MakePaymentView.this).onChangeDate();
            }
        }
    };

    public View.OnClickListener viewAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getListener(MakePaymentView.this) != null) {
                getListener(MakePaymentView.this).onViewAllBanks();
            }
        }
    };

    public View.OnClickListener editSourcesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getListener(MakePaymentView.this) != null) {
                getListener(MakePaymentView.this).onEditBanks();
            }
        }
    };

    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getListener(MakePaymentView.this) != null) {
                getListener(MakePaymentView.this).onSubmitPayment();
            }
        }
    };

    /**
     * Passes the option's stored position, so the presenter gets the same index that
     * getSelectedOptionIndex uses.
     */
    public PaymentOptionGroupView.OptionItemSelectListener optionSelectListener =
            new PaymentOptionGroupView.OptionItemSelectListener() {
        @Override
        public void onOptionSelected(PaymentOptionView itemView) {
            if (getListener(MakePaymentView.this) != null) {
                getListener(MakePaymentView.this).onOptionSelected(itemView.getIndex());
            }
        }
    };

    /**
     * The id passed in is the checked button's id, which populateBankAccounts set to the account's
     * list index.
     */
    public RadioGroup.OnCheckedChangeListener sourceCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (getListener(MakePaymentView.this) != null) {
                getListener(MakePaymentView.this).onSourceSelected(i);
            }
        }
    };

    /**
     * Relies on the other-amount row being the group's last child, and writes the same $0.00
     * default that createOptionView uses.
     */
    public void resetOtherAmount() {
        int lastIndex = optionGroup.getChildCount() - 1; // edit view
        optionGroup.getOption(lastIndex).rightEditText.setText("$0.00");
    }
}
