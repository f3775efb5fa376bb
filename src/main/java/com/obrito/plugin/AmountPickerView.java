/*
 * Shows autopay amount choices as a single, already-selected option instead of a full list, on top
 * of AutopayEnrollView. addPaymentOptions finds the option that matches the selected payment kind
 * and hands it to showDialog. showDialog builds one selected AutopayOptionView and adds it to the
 * inherited option group. The class also overrides account lookup for JsonBankAccount selections
 * and relabels the continue button.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;

import com.obrito.plugin.model.AutoPayEnrollment;
import com.obrito.plugin.payments.view.AutopayEnrollView;
import com.obrito.plugin.payments.view.AutopayOptionView;

import java.util.List;

public class AmountPickerView extends AutopayEnrollView {

    public AmountPickerView(Context context) {
        this(context, null);
    }

    public AmountPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmountPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addPaymentOptions(List<SelectionOption> options,
                                  AutoPayEnrollment.PaymentOption selected,
                                  int selectedAmount) {
        SelectionOption selectedOption = null;
        // Each option identifier is mapped to a PaymentOption, and the first one equal to selected
        // is kept. If none matches, nothing is added.
        for (SelectionOption option : options) {
            AutoPayEnrollment.PaymentOption payment = AutoPayEnrollment.PaymentOption.fromNameOrLabel(option.getIdentifier());
            if (payment == selected) {
                selectedOption = option;
                break;
            }
        }
        if (selectedOption == null) {
            return;
        }
        // Only OTHER_AMOUNT shows an amount, with selectedAmount formatted by
        // ExternalLinks.formatCents; other choices show just the description.
        if (AutoPayEnrollment.PaymentOption.OTHER_AMOUNT == selected) {
            showDialog(selectedOption.getDescription(), ExternalLinks.formatCents(selectedAmount));
        }
        else {
            showDialog(selectedOption.getDescription(), null);
        }
    }

    public final void showDialog(String header, String amount) {
        // update selected option
        AutopayOptionView amountView = new AutopayOptionView(getContext());
        amountView.applyThemeState(contentProvider, true);
        amountView.updateSelection(true);
        amountView.bindOption(0, header, amount);
        amountView.applyDetailsPadding();

        paymentOptionGroup.addOption(amountView);
    }


    @Override
    public int indexOfAccount(List<BankAccount> optionList, BankAccount selectedOption) {
        // add support for the bank select
        if (selectedOption instanceof AutoPayEnrollment.JsonBankAccount) {
            int index = 0;
            for (BankAccount account : optionList) {
                // identify first match
                if (selectedOption.equals(account)) {
                    return index;
                }
                index += 1;
            }
            return -1;
        }
        else { // go with default implementation.
            return optionList.indexOf(selectedOption);
        }
    }

    @Override
    public void applyContent(ConfigManager manager) {
        // The parent's content runs first, so the submit label set here replaces whatever it put
        // on the continue button.
        super.applyContent(manager);
        final LocalizedText submitButton = manager.getContent("autopay", "modification",
                                                              "submitButton");
        submitButton.applyToButton(continueButton);
    }

}
