/*
 * Wraps a material TextInputLayout around a ValidationEditText that it builds itself, unless the
 * sypi_willProvideEditText attribute is true. Most text, listener and formatting calls are
 * forwarded to that inner edit text, and an optional FieldValidator decides validity. Helper and
 * error text share one line: an empty error brings back the stored helper text, and errorShown
 * records whether a real error is visible. Instance state is saved to a Bundle holding the parent
 * state, the inner field's id, its focus and any shown error, and is restored from the same keys.
 */
package com.obrito.plugin.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.MainThread;
import com.obrito.plugin.R;
import com.obrito.plugin.ViewUtils;


public class SyfEditText extends TextInputLayout {

    public CharSequence helperText;
    public FieldValidator validator;
    public boolean errorShown;

    public SyfEditText(Context context) {
        this(context, null, 0);
    }

    public SyfEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyfEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    /* Apply attributes to this view */
    public final void initAttributes(Context context, AttributeSet attrs) {
        // Keeps state saving on so that the onSaveInstanceState and onRestoreInstanceState
        // overrides below run for this layout.
        setSaveEnabled(true);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SyfEditText);
        int id = array.getResourceId(R.styleable.SyfEditText_sypi_textID, 0);
        // When the attribute is false or missing, a ValidationEditText is built from the same
        // attrs. Otherwise the caller must add its own, because most forwarding methods below call
        // getEditText() without a null check.
        if(!array.getBoolean(R.styleable.SyfEditText_sypi_willProvideEditText, false)) {
            ValidationEditText editText = new ValidationEditText(getContext(), attrs);
            // An id of 0 means sypi_textID was not given. A generated nonzero id is used instead,
            // which matters because onRestoreInstanceState only reapplies nonzero ids.
            if (id == 0) {
                id = View.generateViewId();
            }
            editText.setId(id);
            addView(editText);

        }
        array.recycle();

        // The error and helper areas are enabled before their text views are looked up by id and
        // given a top pad.
        setErrorEnabled(true);
        setHelperTextEnabled(true);

        // 5dp is converted to pixels, and the cast drops any fraction.
        int pad = (int)ViewUtils.dpToPx(5.0f);

        TextView error = findViewById(R.id.textinput_error);
        error.setPadding(0, pad, 0, 0);

        TextView helper = findViewById(R.id.textinput_helper_text);
        helper.setPadding(0, pad, 0, 0);
    }

    /**
     * Add a text changed event listener
     * @param textWatcher A TextWatcher
     */
    public void addTextWatcher(TextWatcher textWatcher) {
        getEditText().addTextChangedListener(textWatcher);
    }

    /**
     * Remove a text changed event listener
     * @param textWatcher A TextWatcher
     */
    public void removeTextWatcher(TextWatcher textWatcher) {
        getEditText().removeTextChangedListener(textWatcher);
    }

    /**
     * Fetch the current text in the field
     * @return an Editable object
     */
    public Editable getText() {
        return getEditText().getText();
    }

    /**
     * Fetch the current text in the field as a String object
     * @return a String object
     */
    public String getTextAsString() {
        // A null Editable becomes an empty string, so callers such as FieldValidator.isValid can
        // call String methods on the result directly.
        Editable text = getText();
        if(text != null) {
            return text.toString();
        }
        return "";
    }

    /**
     * Generate a new validator (no message)
     * @return a FieldValidator object
     */
    public FieldValidator createValidator() {
        // This replaces any earlier validator. The FieldValidator constructor throws
        // IllegalStateException unless the inner field is a ValidationEditText. With no regex,
        // Pattern.compile(null) fails and is logged, so isValid stays false until a match field is
        // set.
        validator = new FieldValidator(this);
        return validator;
    }

    /**
     * Generate a new validator with helper text, error text and pattern
     * @return a FieldValidator object
     */
    public FieldValidator createMessagedValidator(String message, String replaceHint, String regex) {
        // message becomes the helper text, shown at once, and replaceHint is passed as the
        // validator's error text.
        validator = new FieldValidator(this, message, replaceHint, regex);
        return validator;
    }

    /**
     * Fetch the validator
     * @return FieldValidator object
     */
    public FieldValidator getValidator() {
        return validator;
    }

    /**
     * Determines if this field's validator is valid
     * @return boolean if field is valid
     */
    public boolean isValid() {
        // A field with no validator is never treated as valid.
        if(validator == null) {
            return false;
        }
        return validator.isValid();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle did not come from onSaveInstanceState below, so it goes
        // straight to the parent.
        if(!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;

        Parcelable superState = bundle.getParcelable("saved_instance");
        super.onRestoreInstanceState(superState);

        View editText = getEditText();
        if(editText == null) {
            return;
        }

        // onSaveInstanceState writes 0 when there was no edit text, so that case leaves the
        // current id alone.
        int id = bundle.getInt("SavedStateEtId");
        if(id != 0) {
            editText.setId(id);
        }

        String error = bundle.getString("SAVE_ERROR");
        // An empty string is saved whenever no error was shown, so only a visible error is
        // reapplied.
        if(!TextUtils.isEmpty(error)) {
            setError(error);
        }

        if(bundle.getBoolean("SAVE_FOCUSED")) {
            // restore focus
            MainThread.post(() -> editText.requestFocus());
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // save the default stuff
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("saved_instance", superState);

        View editText = getEditText();
        if(editText == null) {
            // The same keys are still written with neutral values, so the restore path reads
            // defaults rather than missing entries.
            bundle.putInt("SavedStateEtId", 0);
            bundle.putBoolean("SAVE_FOCUSED", false);
            bundle.putString("SAVE_ERROR", "");
            return bundle;
        }

        bundle.putInt("SavedStateEtId", editText.getId());
        bundle.putBoolean("SAVE_FOCUSED", editText.isFocused());

        CharSequence error = getError();
        // The error text is kept only while errorShown is true. For example, after setHelperText
        // runs, errorShown is false, so "" is saved even if getError() still returns text.
        String errorString = errorShown && error != null ? error.toString() : "";
        bundle.putString("SAVE_ERROR", errorString);

        return bundle;
    }

    @Override
    public void setError(CharSequence error) {
        // An empty or null error switches back to helper mode. It calls super.setHelperText, not
        // the override, so the stored helperText and errorShown are left unchanged.
        if(TextUtils.isEmpty(error)) {
            // reset for helper mode
            super.setError("");
            // bring back the custom text
            super.setHelperText(helperText);
        }
        else {
            // show it
            super.setError(error);
            errorShown = true;
        }
    }

    @Override
    public void setHelperText(CharSequence helperText) {
        // The value is stored so that setError("") can bring it back later. If it is empty,
        // setError("") runs first and then the parent receives the same empty helper text again.
        this.helperText = helperText;
        if(TextUtils.isEmpty(helperText)) {
            setError("");
        }
        super.setHelperText(helperText);
        errorShown = false;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // The listener goes to the inner edit text, so focus changes on the layout itself do not
        // reach it.
        getEditText().setOnFocusChangeListener(listener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        getEditText().setOnKeyListener(l);
    }

    /* Helper method to set text */
    public final void setText(CharSequence text) {
        getEditText().setText(text);
    }

    public final void setText(int resourceId) {
        getEditText().setText(resourceId);
    }

    /**
     * A negative length is ignored, but 0 is accepted and blocks all input.
     */
    public void setInputLength(int maxLength) {
        if(maxLength < 0) {
            return;
        }

        // Existing filters are kept and a new LengthFilter is appended. Repeated calls therefore
        // stack: calling with 10 and then with 5 leaves both filters, and the limit of 5 wins.
        InputFilter[] oldFilters = getEditText().getFilters();

        InputFilter[] filters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, filters, 0, oldFilters.length);
        filters[filters.length - 1] = new InputFilter.LengthFilter(maxLength);

        getEditText().setFilters(filters);
    }

    public void setValidationListener(ValidationEditText.ValidationListener listener) {
        EditText editText = getEditText();
        // A caller-provided edit text that is not a ValidationEditText has no listener slot, so
        // the call does nothing.
        if(editText instanceof ValidationEditText) {
            ((ValidationEditText)editText).setValidationListener(listener);
        }
    }

    public void setSelection(int position) {
        getEditText().setSelection(position);
    }

    public void setTextColor(int color) {
        getEditText().setTextColor(color);
    }

    public void setTransformationMethod(TransformationMethod method) {
        getEditText().setTransformationMethod(method);
    }

}
