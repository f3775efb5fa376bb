/*
 * Stacks PaymentOptionView rows vertically and keeps a single selection among them. Each row added
 * through addOption is tracked in a list, given an id of 100 plus its index, and reports its
 * clicks back here. A click marks the row with the matching id as selected, clears the others and
 * notifies the optional listener. getSelectedOption scans for the first row that reports itself
 * selected, and returns null when none does.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PaymentOptionGroupView extends LinearLayout implements PaymentOptionView.OnOptionClickListener {
    public List<PaymentOptionView> options = new ArrayList<>();
    public OptionItemSelectListener optionItemSelectListener = null;

    public PaymentOptionGroupView(Context context) {
        this(context, null);
    }

    public PaymentOptionGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentOptionGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public PaymentOptionView getOption(int index) {
        // Uses the child index rather than the options list; the two match as long as rows are
        // only added through addOption.
        return (PaymentOptionView) getChildAt(index);
    }

    public void addOption(PaymentOptionView view) {
        view.setFocusable(false);
        options.add(view);
        addView(view);
        // The size is read after the add, so the first option gets id 100 and the third gets 102.
        view.setId(100 + options.size() - 1);//options will have id == index within array plus 100
        view.setOnOptionClickListener(this);
    }

    public int getOptionCount() {
        return options.size();
    }

    @Override
    public void onOptionClick(PaymentOptionView view) {
        for (PaymentOptionView paymentOptionView : options) {
            // Rows are matched by id, so the selection depends on the ids set in addOption staying
            // unique.
            boolean isSelected = paymentOptionView.getId() == view.getId();
            paymentOptionView.updateSelection(isSelected);
            // The listener is called once per click, with the clicked row, after that row's
            // selection has been updated.
            if (isSelected && optionItemSelectListener != null) {
                optionItemSelectListener.onOptionSelected(view);
            }
        }
    }

    public OptionItemSelectListener getOptionItemSelectListener() {
        return optionItemSelectListener;
    }

    public void setOptionItemSelectListener(OptionItemSelectListener optionItemSelectListener) {
        this.optionItemSelectListener = optionItemSelectListener;
    }

    public PaymentOptionView getSelectedOption() {
        for (PaymentOptionView view : options) {
            if (view.isOptionSelected()) {
                return view;
            }
        }

        return null;
    }

    public interface OptionItemSelectListener {
        void onOptionSelected(PaymentOptionView view);
    }
}
