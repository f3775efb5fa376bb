package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The feedback form: an issue to pick (from sypi_feedback_issues), a free text and an optional e-mail for a reply. Picks and
 * button taps are reported to the FeedbackPresenter.
 */
public class FeedbackView extends LinearLayout {

    public TextView headerView;
    public RadioGroup issueGroup;
    public EditText feedbackField;
    public EditText emailField;
    public AppCompatButton submitButton;
    public AppCompatButton cancelButton;
    public View progressView;
    public FeedbackPresenter presenter;

    public FeedbackView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sypi_feedback_form, this, true);
        headerView = findViewById(R.id.tvHeader);
        issueGroup = findViewById(R.id.rgIssues);
        feedbackField = findViewById(R.id.etFeedback);
        emailField = findViewById(R.id.etEmail);
        submitButton = findViewById(R.id.btnSubmit);
        cancelButton = findViewById(R.id.btnCancel);
        progressView = findViewById(R.id.progressView);
        for (String issue : getResources().getStringArray(R.array.sypi_feedback_issues)) {
            RadioButton option = new RadioButton(context);
            option.setId(View.generateViewId());
            option.setText(issue);
            issueGroup.addView(option);
        }

        issueGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (presenter != null) {
                presenter.onIssueSelected(getSelectedOption());
            }
        });
        submitButton.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.onSubmitClicked();
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.onCancelClicked();
            }
        });
    }

    public void setPresenter(FeedbackPresenter presenter) {
        this.presenter = presenter;
    }

    public void setContent(ConfigManager config) {
        config.getContent("appFeedback", "form", "header").applyToTextView(headerView);
        config.getContent("appFeedback", "form", "submit").applyToButton(submitButton);
        config.getContent("appFeedback", "form", "cancel").applySecondaryButtonStyle(cancelButton);
    }

    /** The text of the checked issue, or null when none is checked. */
    public String getSelectedOption() {
        RadioButton checked = findViewById(issueGroup.getCheckedRadioButtonId());
        return checked != null ? checked.getText().toString() : null;
    }

    public String getFeedbackText() {
        return feedbackField.getText().toString();
    }

    public String getEmail() {
        return emailField.getText().toString();
    }

    /** While submitting, the buttons are disabled and the progress view is shown. */
    public void setSubmitting(boolean submitting) {
        submitButton.setEnabled(!submitting);
        cancelButton.setEnabled(!submitting);
        progressView.setVisibility(submitting ? View.VISIBLE : View.GONE);
    }
}
