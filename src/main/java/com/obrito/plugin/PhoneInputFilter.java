/*
 * Text watcher that inserts the punctuation of the pattern (XXX)XXX-XXXX while the user types.
 * beforeTextChanged records the old length, and afterTextChanged formats only when the text grew,
 * so deleting never puts characters back. isFormatting blocks the nested callbacks caused by the
 * watcher's own inserts.
 */
package com.obrito.plugin;

import android.text.Editable;
import android.text.TextWatcher;

public class PhoneInputFilter implements TextWatcher {
    public int previousLength;
    public boolean isFormatting = false;

    public PhoneInputFilter() {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        this.previousLength = charSequence.length();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!isFormatting) {
            if (this.previousLength < editable.length()) {
                isFormatting = true;
                formatPhone(editable);
                isFormatting = false;
            }
        }
    }

    /**
     * Each mark is inserted only if missing at its fixed index. For example, typing 4 after
     * (555)123 gives (555)1234 of length 9, and a dash at index 8 makes it (555)123-4.
     */
    public final void formatPhone(Editable editable) {
        int length = editable.length();
        if (length >= 1 && editable.charAt(0) != '(') {
            editable.insert(0, "(");
            length = editable.length();
        }

        if (length >= 5 && editable.charAt(4) != ')') {
            editable.insert(4, ")");
            length = editable.length();
        }

        if (length >= 9 && editable.charAt(8) != '-') {
            editable.insert(8, "-");
        }

    }
}
