/*
 * Extends the material edit text so that it reports to a single ValidationListener. It calls
 * onValidate after done, go or unspecified editor actions, on losing focus and on the back key
 * before the IME sees it, and it calls onReset on gaining focus and on every text edit. A
 * validated flag becomes true once validation runs on non-empty text, and FieldValidator reads
 * this flag before refreshing a chained field. While instance state is being restored, text
 * changes are ignored and the next focus change is skipped.
 */
package com.obrito.plugin.widget.edittext;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.textfield.TextInputEditText;
import com.obrito.plugin.R;

public class ValidationEditText extends TextInputEditText {

    public interface OnStateRestoreListener {
        void onStateRestored();
    }

    public interface ValidationListener {
        void onReset();
        void onValidate();
    }

    public OnStateRestoreListener stateRestoreListener;
    public ValidationListener validationListener;
    public boolean validated;
    public boolean restoring;
    public boolean skipFocusChange;

    public ValidationEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public ValidationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onEditorAction (int actionCode) {
        // Validation runs before the parent handles the action, so the listener sees the text
        // before any default action handling.
        if(actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_ACTION_GO || actionCode == EditorInfo.IME_ACTION_UNSPECIFIED) {
            validate();
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // skip the first focus change after a state restore
        if(skipFocusChange) {
            skipFocusChange = false;
            return;
        }

        // Losing focus validates, while gaining focus returns the field to its helper text.
        if(!focused) {
            validate();
        }
        else if(validationListener != null) {
            validationListener.onReset();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            validate();
        }
        // The back key triggers validation first. Every key, back included, is then passed to
        // dispatchKeyEvent and its result is returned.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Call our validation callback if it's registered
     */
    public final void validate() {

        if(validationListener == null) {
            return;
        }

        // we didn't just wipe out this value, so we've been
        // 'officially' validated
        if(!TextUtils.isEmpty(getText())) {
            // This class never sets the flag back to false, so it stays true even if the text is
            // later cleared.
            validated = true;
        }

        validationListener.onValidate();
    }

    public boolean isValidated() {
        return validated;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // While this flag is set, onTextChanged returns early, skipping both onReset and the
        // parent's handling of the restored text.
        restoring = true;
        super.onRestoreInstanceState(state);
        if(stateRestoreListener != null) {
            stateRestoreListener.onStateRestored();
        }

        // Set after the restore, so the next focus change, such as the one from SyfEditText's
        // posted requestFocus, neither validates nor resets.
        skipFocusChange = true;
        restoring = false;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if(restoring) {
            return;
        }

        // editing resets the field to its helper state
        if(validationListener != null) {
            validationListener.onReset();
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    public void setOnStateRestoreListener(OnStateRestoreListener listener) {
        stateRestoreListener = listener;
    }

    public void setValidationListener(ValidationListener listener) {
        validationListener = listener;
    }
}
