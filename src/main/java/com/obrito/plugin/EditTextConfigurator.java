/*
 * Sets up entry fields from an eligibility state: a card-number field gets a formatter limited to
 * the primary maximum length, and every field gets a validator built from the state's required
 * message, invalid message and regex.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.widget.edittext.SyfEditCardNumber;
import com.obrito.plugin.widget.edittext.SyfEditText;

public class EditTextConfigurator extends EligibilityView {

    public EditTextConfigurator(Context context) {
        super(context);
    }

    @Override
    public void applyFieldState(SyfEditText editText, EligibilityView.EligibilityViewState state) {
        // Only SyfEditCardNumber fields get the formatter; other SyfEditText fields go straight to
        // validation.
        if (editText instanceof SyfEditCardNumber) {
            ((SyfEditCardNumber) editText).setCardNumberFormatter(
                    new CardNumberTextWatcher(state.getPrimaryMaxLength())
            );
        }

        editText.createMessagedValidator(
                state.getPrimaryRequiredMessage(),
                state.getPrimaryInvalidMessage(),
                state.getPrimaryRegex());
    }
}
