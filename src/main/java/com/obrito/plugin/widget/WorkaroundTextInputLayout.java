package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.obrito.plugin.R;

import androidx.core.view.ViewCompat;

/**
 * Keeps the hint of the inner EditText and hands it to this layout on first draw, so the hint is
 * shown by the layout and not twice.
 */
public class WorkaroundTextInputLayout extends TextInputLayout {

    public TextView errorView;
    public TextView helperView;

    public boolean hintApplied;
    public CharSequence originalHint;

    public WorkaroundTextInputLayout(Context context) {
        this(context, null);
    }

    public WorkaroundTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        /* Enable the text field error view, and set its initial padding */
        setErrorEnabled(true);
        // findViewById works here only after setErrorEnabled, which creates the error view; called
        // earlier it returns null.
        errorView = (TextView) findViewById(R.id.textinput_error);
        errorView.setPadding(0, 4, 0, 0);

        /* Enable the text field helper view, and set its initial padding */
        setHelperTextEnabled(true);
        // Same as above: setHelperTextEnabled must come first so the helper view exists.
        helperView = (TextView) findViewById(R.id.textinput_helper_text);
        helperView.setPadding(0, 4, 0, 0);

    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // edit text view is added during setup
        if(child instanceof EditText) {
            // keep the original hint
            originalHint = ((EditText) child).getHint();
        }
        super.addView(child, index, params);
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Runs once, on the first draw while ViewCompat.isLaidOut(this) holds; hintApplied stops it from
        // running again.
        if (!hintApplied && ViewCompat.isLaidOut(this)) {

            // Clearing the layout hint first means the re-apply below takes effect even when the
            // value is unchanged.
            setHint(null);

            EditText editText = getEditText();
            CharSequence hint = editText.getHint();

            // only remove the hint if one was provided
            if(hint != null && hint.length() > 0) {
                // keep a copy of the edit hint
                originalHint = hint;
                // set the edit hint to null
                editText.setHint(null);
            }

            // re-apply the original hint
            setHint(originalHint);
            hintApplied = true;
        }
    }
}
