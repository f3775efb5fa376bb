/*
 * Extends the validated text field so that, once a card-number formatter is attached, its text
 * value comes from the formatter's getRawDigits and setInputLength stops adding a length filter.
 * Until setCardNumberFormatter is called, it behaves exactly like its parent.
 */
package com.obrito.plugin.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.obrito.plugin.CardNumberTextWatcher;

public class SyfEditCardNumber extends SyfEditText {

    public CardNumberTextWatcher cardFormatter;

    public SyfEditCardNumber(Context context) {
        this(context, null);
    }

    public SyfEditCardNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyfEditCardNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getTextAsString() {
        // FieldValidator.isValid reads the text through this override, so once a formatter is set,
        // patterns are tested against getRawDigits rather than the displayed text.
        if(cardFormatter == null) {
            return super.getTextAsString();
        }
        return cardFormatter.getRawDigits();
    }

    public void setCardNumberFormatter(CardNumberTextWatcher formatter) {
        cardFormatter = formatter;
        cardFormatter.attachLayout(this);
    }

    @Override
    public void setInputLength(int maxLength) {
        if(cardFormatter == null) {
            // card formatter has logic that handles input length
            super.setInputLength(maxLength);
        }
    }
}
