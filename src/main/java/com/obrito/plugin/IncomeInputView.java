/*
 * Shows an annual net income editor. The field is reformatted as currency after each edit, and the
 * save button is enabled only when the input validates and differs from the profile's stored
 * value. Save, cancel and focus events go to the presenter set by setListener. bind must run
 * before editing, since it stores the ApplicantProfile that isValueChanged and the save handler
 * read, and it attaches the formatting watcher. Saving writes the parsed amount into that shared
 * profile before notifying the presenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.edittext.SyfEditText;

public class IncomeInputView extends LinearLayout
{
    public TextView headerView;
    public SyfEditText incomeInput;
    public TextView disclaimerView;
    public AppCompatButton saveButton;
    public AppCompatButton cancelButton;

    /**
     * Shared profile object, set only by bind.
     */
    public ApplicantProfile incomeData;
    public AnnualNetIncomePresenter flowHost;
    /**
     * Rewrites the field after every edit with setText, which would re-enter this watcher, so it
     * removes itself first and re-adds itself afterwards.
     */
    public TextWatcher formatWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            try
            {
                // stop listening
                incomeInput.removeTextWatcher(this);

                // update the text
                String newValue = ExternalLinks.formatDigitsAsCurrency(s.toString());
                incomeInput.setText(newValue);

                // Runs while the watcher is detached, so the "$0" default doesn't trigger
                // formatting again.
                applyDefaultIfEmpty();

                // put the cursor at the end
                incomeInput.setSelection(incomeInput.getText().length());

                // start listening again
                incomeInput.addTextWatcher(this);

                // Re-evaluated after each reformat, because validity and change status depend on
                // the new text.
                updateSaveEnabled();
            }
            catch (Throwable t)
            {
                // no-op
            }
        }
    };

    public IncomeInputView(Context context)
    {
        this(context, null);
    }

    public IncomeInputView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public IncomeInputView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public IncomeInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setListener(AnnualNetIncomePresenter listener)
    {
        flowHost = listener;
    }

    public final void initViews()
    {
        // Inflates with attach set to true, so the children found below belong to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_edit_profile_income, this, true);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        headerView = findViewById(R.id.tvHeader);
        incomeInput = findViewById(R.id.etAnnualNetIncome);
        disclaimerView = findViewById(R.id.tvDisclaimer);
        saveButton = findViewById(R.id.btnSave);
        cancelButton = findViewById(R.id.btnCancel);

        saveButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        updateSaveEnabled();
    }

    public final void updateSaveEnabled()
    {
        String income = incomeInput.getTextAsString();
        // Both conditions must hold; isValueChanged is skipped when the input is invalid.
        saveButton.setEnabled(incomeInput.isValid() && isValueChanged(income));
    }

    public void bind(ConfigManager configManager, ApplicantProfile data)
    {
        // Without config or styles nothing is bound, and incomeData stays unset.
        if (configManager != null && configManager.getStyles() != null)
        {
            this.incomeData = data;

            configManager.getContent("profile", "income", "instructionsLabel").applyToTextView(headerView);
            configManager.getContent("profile", "income", "incomePlaceholder").setHintAndDescription(incomeInput);
            configManager.getContent("profile", "income", "saveButton").applyToButton(saveButton);
            configManager.getContent("profile", "income", "cancelButton").applySecondaryButtonStyle(cancelButton);

            // The pattern requires at least one digit anywhere in the text.
            incomeInput.createMessagedValidator("", "This is a required field.", ".*[0-9].*");

            String disclosureContent = configManager.getContent("profile", "income", "disclosure").getValue();
            // The regex matches a literal backslash followed by n in the content and turns each
            // into a blank line, so "A\nB" written with a backslash becomes two paragraphs.
            disclosureContent = disclosureContent.replaceAll("\\\\n", "\n\n");
            disclaimerView.setText(disclosureContent);
            configManager.getStyles().applyTextOnBackground(disclaimerView);
            disclaimerView.setAlpha(0.6f);

            // A stored 0 leaves the field empty, and applyDefaultIfEmpty then fills it with "$0".
            if (data.getAnnualNetIncome() != 0)
            {
                String income = formatAmount(data.getAnnualNetIncome());
                incomeInput.setText(income);
            }

            applyDefaultIfEmpty();

            // Added after the initial value is set, so that value doesn't pass through the
            // formatting watcher.
            incomeInput.addTextWatcher(formatWatcher);

            incomeInput.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
        }
    }

    private void onFocusChanged(View view, boolean hasFocus)
    {
        // Only gaining focus is reported.
        if (flowHost != null && hasFocus)
        {
            flowHost.onAnnualNetIncomeClick();
        }
    }

    public final String formatAmount(int amount)
    {
        // Drops the last three characters, the decimal point and two cents digits when formatCents
        // ends that way, so a whole amount is shown.
        String display = ExternalLinks.formatCents(amount);
        return display.substring(0, display.length() - 3);
    }

    public boolean isValueChanged(String income)
    {
        // Appends "00" to the whole-amount text before parsing. A result of 0 returns false, so
        // "$0" never enables save.
        int currentIncome = ExternalLinks.parseCurrencyToInt(income + "00");

        int profileIncome = incomeData.getAnnualNetIncome();

        // a zero amount never counts as a change
        return currentIncome != 0 ? profileIncome != currentIncome : false;
    }

    public void clearInputFocus()
    {
        incomeInput.clearFocus();
    }

    public final int parseCents(String rawInput)
    {
        // For example, "$1,234" becomes "$1,234.00" before parsing.
        String annualAmount = String.format("%s%s", rawInput, ".00");
        return ExternalLinks.parseCurrencyToInt(annualAmount);
    }

    public View.OnClickListener saveClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (flowHost != null)
            {
                // Runs only when a presenter is set. The profile is updated before onSaveClick, so
                // the presenter sees the new amount.
                incomeData.setAnnualNetIncome(parseCents(incomeInput.getTextAsString()));
                flowHost.onSaveClick();
            }
        }
    };

    public View.OnClickListener cancelClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (flowHost != null) flowHost.onCancelClick();
        }
    };

    public final void applyDefaultIfEmpty()
    {
        if (incomeInput.getTextAsString().isEmpty())
        {
            incomeInput.setText("$0");
        }
    }

    /**
     * Overrides the updateSaveEnabled result until the next edit recomputes it.
     */
    public void disableSave()
    {
        saveButton.setEnabled(false);
    }

    public void enableSave()
    {
        saveButton.setEnabled(true);
    }
}
