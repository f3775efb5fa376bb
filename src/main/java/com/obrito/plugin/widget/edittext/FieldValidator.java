package com.obrito.plugin.widget.edittext;

import com.obrito.plugin.Logger;

import java.util.regex.Pattern;

/**
 * Decides validity by regex, by equality with matchField, or by both; helper or error text is
 * shown on the field to match.
 */
public class FieldValidator {

    public SyfEditText field;
    public SyfEditText matchField; // this is used if you just want to match a value to another edit text
    public SyfEditText chainedField; // this field is refreshed when this one validates

    public Pattern pattern;
    public String helperText;
    public String errorText;
    public boolean ignoreSpaces;

    /**
     * Constructor
     * @param editText The SyfEditText to validate
     */
    public FieldValidator(SyfEditText editText) {
        this(editText, false, null, null, null);
    }

    public FieldValidator(SyfEditText editText, boolean ignoreSpaces, String helperText, String errorText, String regex) {

        // The field must hold a ValidationEditText, because validation is driven by its listener.
        if(!(editText.getEditText() instanceof ValidationEditText)) {
            throw new IllegalStateException(String.format("Must use %s for validation", "a"));
        }

        this.field = editText;
        this.helperText = helperText;
        this.errorText = errorText;
        this.ignoreSpaces = ignoreSpaces;

        try {
            // With a null or bad regex the pattern stays null; the field is then valid only
            // through a matchField.
            pattern = Pattern.compile(regex);
        }
        catch(Exception e) {
            Logger.logError("b", "Invalid regex");
        }

        editText.setHelperText(helperText);

        ((ValidationEditText)editText.getEditText()).setValidationListener(new ValidationEditText.ValidationListener() {
            @Override
            public void onReset() {
                editText.setHelperText(helperText);
            }

            @Override
            public void onValidate() {
                refresh();
            }
        });

    }

    public FieldValidator(SyfEditText editText, String helperText, String errorText, String regex) {
        this(editText, false, helperText, errorText, regex);
    }

    public void setMatchField(SyfEditText matchField) {
        this.matchField = matchField;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public void setChainedField(SyfEditText chainedField) {
        this.chainedField = chainedField;
    }

    /**
     * Grab the current value from the editText, and test it against the current filter
     */
    public boolean isValid() {

        // With neither a pattern nor a match field the result is always invalid.
        if(pattern == null && matchField == null) {
            // we need at least one of these
            return false;
        }

        String fieldText = field.getTextAsString();
        if (ignoreSpaces) {
            // Only plain spaces are removed; "1234 5678" becomes "12345678".
            fieldText = fieldText.replaceAll(" ", "");
        }

        if(pattern == null && matchField != null) {

            // in this case we need text, otherwise return false
            if(fieldText.isEmpty()) {
                return false;
            }

            // in this case we are looking simply to match
            // a different fields value
            return matchField.getTextAsString().equals(fieldText);
        }


        if(matchField != null && fieldText.equals("")) {
            // we have a match field (meaning we expect input), and we have no input
            return false;
        }

        // matches() needs the whole text to match, not part of it.
        boolean valid = pattern.matcher(fieldText).matches();

        // without a match field, the pattern result decides
        if(matchField == null) {
            return valid;
        }

        // otherwise, see if the text matches
        return valid && matchField.getTextAsString().equals(fieldText);

    }

    // refresh for any chained editText's
    // DO NOT CHAIN CHAIN CHAIN
    public void refresh() {

        boolean valid = isValid();

        if(chainedField != null && chainedField.getValidator() != null) {
            // only refresh our chained field, if
            // we also hold true, and the chained
            // fields text has been validated by
            // the user previously
            if (valid && ((ValidationEditText)chainedField.getEditText()).isValidated()) {
                chainedField.getValidator().refresh();
            }
        }

        if (valid) {
            field.setHelperText(helperText);
        }
        else {
            field.setError(errorText);
        }

    }
}
