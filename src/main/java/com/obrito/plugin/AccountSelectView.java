/*
 * Builds a verification screen from an inflated layout with a header, a label, one validated input
 * field, cancel and continue buttons and a step progress bar. The constructor runs setupViews,
 * which finds the child views and then wires the key and click handlers. bind must be called
 * afterwards with a ConfigManager to fill the texts, the input length limit, the validator, and
 * the two messages kept in errorText and cancelMessage. The continue button or the Enter key calls
 * the listener's onSubmit only when the field is valid. Cancel passes the stored cancelMessage to
 * onCancel.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.StepProgressGroup;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.List;

public class AccountSelectView extends ConstraintLayout {

    /**
     * Callbacks to the host; while no listener is set, submit and cancel actions do nothing.
     */
    public interface VerificationListener {

        /**
         * Behavior to be executed when the user submits the content provided.
         */
        void onSubmit();

        /**
         * Behavior to be executed when the user cancels the verification.
         */
        void onCancel(String cancelMessage);

    }

    public TextView header;
    public TextView headerLabel;
    public SyfEditText dataInputLayout;
    public AppCompatButton cancelButton;
    public AppCompatButton continueButton;
    public StepProgressGroup progressGroup;

    public VerificationListener listener = null;
    /**
     * Both messages are filled by bind; until then they are null and are passed on as null.
     */
    public String errorText;
    public String cancelMessage;

    public AccountSelectView(Context context) {
        super(context);
        setupViews();
    }

    public final void setupViews() {
        // Attaching to this view itself means the views found below are descendants of this
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_cvv_ssn_verify, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.MATCH_PARENT));

        progressGroup = findViewById(R.id.stepProgressGroup);
        header = findViewById(R.id.header);
        headerLabel = findViewById(R.id.headerLabel);
        dataInputLayout = findViewById(R.id.dataInputLayout);
        cancelButton = findViewById(R.id.cancelButton);
        continueButton = findViewById(R.id.continueButton);
        // This must come after the lookups, because bindListeners dereferences the input and
        // button fields.
        bindListeners();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, the inner edit text is marked important for accessibility.
            dataInputLayout.getEditText().setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public final void bindListeners() {
        dataInputLayout.setOnKeyListener(this::onKeyPressed);
        cancelButton.setOnClickListener(this::onCancelClicked);
        continueButton.setOnClickListener(this::onContinueClicked);
    }


    public String getDataInput() {
        return dataInputLayout.getText().toString();
    }

    /**
     * Gets the internal data input edit text.
     */
    public SyfEditText getDataInputLayout() {
        return this.dataInputLayout;
    }

    private void onContinueClicked(View view) {
        if (listener == null) {
            return;
        }
        // An invalid entry shows the errorText from bind instead of submitting. With no listener,
        // the click is ignored before any validation.
        if (dataInputLayout.isValid() == false) {
            dataInputLayout.setError(errorText);
        } else {
            listener.onSubmit();
        }
    }

    /**
     * Static entry point that routes a key event to the private handler, for callers outside this
     * class.
     */
    public static boolean forwardKey(AccountSelectView target, View view, int code, KeyEvent event) {
        return target.onKeyPressed(view, code, event);
    }

    private boolean onKeyPressed(View view, int code, KeyEvent event) {
        boolean handled = false;
        // Only the release of a non-canceled Enter key counts. It submits when a listener is set
        // and the input is valid, and returns true only then. Other keys and invalid input fall
        // through to default handling without showing an error.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (code == KeyEvent.KEYCODE_ENTER) {
                if (event.isCanceled() == false) {
                    if (listener != null && dataInputLayout.isValid()) {
                        listener.onSubmit();
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    private void onCancelClicked(View view) {
        if (listener != null) {
            listener.onCancel(cancelMessage);
        }
    }

    public void setListener(VerificationListener listener) {
        this.listener = listener;
    }

    public void bind(ConfigManager manager, String stack, boolean international, List<String> steps) {
        progressGroup.setSteps(manager, steps, 1);

        // Example: international true selects the "international" content branch and the "cvv"
        // rules; false selects "us" and "ssnLastFour".
        String content = international ? "international" : "us";

        manager.getContent(stack, "verification", "title").applyToTextView(header);
        manager.getContent(stack, "verification", content, "subTitle").applyToTextView(headerLabel);
        manager.getContent(stack, "verification", content, "fieldPlaceholder").applyToEditText(dataInputLayout);
        manager.getContent(stack, "verification", "cancelButton").applySecondaryButtonStyle(cancelButton);
        manager.getContent(stack, "verification", "continueButton").applyToButton(continueButton);

        String inputType = international ? "cvv" : "ssnLastFour";
        // The business rules supply the maximum length, which becomes the field's input limit.
        int maxCharacters = manager.getBusinessRules().getInt("validation",
                                                              inputType,
                                                              "maxCharacters");
        dataInputLayout.setInputLength(maxCharacters);

        String description = manager.getContent(stack, "verification", content, "fieldDescription").getValue();
        String error = manager.getContent(stack, "verification", content, "fieldError").getValue();

        // The key is chosen again by the same rule, here to read the matching regex.
        inputType = (!international) ? "ssnLastFour" : "cvv";
        String pattern = manager.getBusinessRules().getString("validation",
                                                              inputType,
                                                              "regex");

        // The validator is built from the field description, the error text and the regex read
        // above.
        dataInputLayout.createMessagedValidator(description, error, pattern);

        errorText = manager.getContent(stack, "verification", content, "fieldError").getValue();
        cancelMessage = manager.getContent(stack, "verification", "cancelAlertMessage").getValue();

    }

    /**
     * Set whether the step progress is visible or not
     */
    public void setProgressVisible(boolean enabled) {
        // GONE rather than INVISIBLE, so the hidden bar gives up its layout space.
        progressGroup.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
