/*
 * One selectable payment option row, with a radio button holding the description on the left and
 * either a fixed amount label or an amount input on the right. In MODE_DEFAULT the label shows the
 * amount. In MODE_CUSTOM, selecting the row reveals the input, focuses it and opens the keyboard,
 * and each edit is reformatted as currency. The row handles clicks itself and passes them to an
 * OnOptionClickListener, while direct touches on the input are swallowed.
 */
package com.obrito.plugin.payments.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.ExternalLinks;
import com.obrito.plugin.R;
import com.obrito.plugin.ThemeStyler;

public class PaymentOptionView extends RelativeLayout implements View.OnClickListener {

    public enum OptionMode {
        MODE_DEFAULT,
        MODE_CUSTOM
    }

    public interface OnOptionClickListener {
        void onOptionClick(PaymentOptionView view);
    }

    public AppCompatRadioButton leftRadioButton;
    public TextView rightTextView;
    public AppCompatEditText rightEditText;

    /**
     * Updated by updateSelection even when the radio button is hidden.
     */
    public boolean selected = false;
    public int optionIndex;
    public OptionMode mode = OptionMode.MODE_DEFAULT;
    public OnOptionClickListener clickListener = null;

    public PaymentOptionView(Context context) {
        this(context, null);
    }
    public PaymentOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PaymentOptionView(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);
        initViews();
    }

    public View inflateLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.sypi_payment_option_item_view, this, true);
    }

    /**
     * Calls the overridable inflateLayout, so a subclass can supply another layout as long as it
     * contains the radioButton, rightLabel and rightInput ids.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        View view = inflateLayout(getContext());

        leftRadioButton = view.findViewById(R.id.radioButton);
        rightTextView = view.findViewById(R.id.rightLabel);
        rightEditText = view.findViewById(R.id.rightInput);
        // The input looks like plain text and ignores direct touches, so only updateSelection
        // gives it focus.
        rightEditText.setBackground(null);
        rightEditText.setCursorVisible(false);
        rightEditText.setMovementMethod(null);
        rightEditText.setOnTouchListener(PaymentOptionView::ignoreTouch);
        this.setOnClickListener(this);

        rightEditText.addTextChangedListener(amountWatcher);

        rightEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        clickListener = listener;
    }

    public void bindContent(ConfigManager contentProvider) {
        if (contentProvider == null) {
            return;
        }

        ThemeStyler styler = contentProvider.getStyles();
        styler.styleCheckBoxOnBackground(getLeftRadioButton());
        styler.applyTextOnSurface(getRightTextView());
    }

    public void bindOption(int position, String description, String value) {
        bindOptionWithHint(position, description, value, null);
    }

    /**
     * An empty description hides the radio button and an empty value hides the label; the hint is
     * applied only together with a value.
     */
    public void bindOptionWithHint(int position, String description, String value, String hint) {
        optionIndex = position;
        if (TextUtils.isEmpty(description)) {
            leftRadioButton.setVisibility(GONE);
        }
        else {
            leftRadioButton.setVisibility(VISIBLE);
            leftRadioButton.setText(description);
        }
        if (TextUtils.isEmpty(value)) {
            rightTextView.setVisibility(GONE);
        }
        else {
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(value);
            rightEditText.setHint(hint);
        }

        // offset ids keep the radio button and input unique per option
        leftRadioButton.setId(100000 + position);
        // For example, position 3 gives ids 100003 and 200003.
        rightEditText.setId(position + 200000);
    }

    /**
     * Only a visible radio button is updated; selecting a custom row swaps the label for the
     * focused input, while any other case hides the keyboard and clears input focus without
     * changing which of the two is visible.
     */
    public void updateSelection(boolean selected) {
        this.selected = selected;
        if (leftRadioButton == null || leftRadioButton.getVisibility() != VISIBLE) {
            return;
        }

        leftRadioButton.setChecked(selected);
        if (this.mode == OptionMode.MODE_CUSTOM && selected) {
            rightEditText.setVisibility(VISIBLE);
            rightEditText.requestFocus();
            ExternalLinks.showKeyboard(rightEditText);
            rightTextView.setVisibility(GONE);
        }
        else {
            ExternalLinks.hideKeyboard();
            rightEditText.clearFocus();
        }
    }

    public boolean isOptionSelected() {
        return selected;
    }

    public void setMode(OptionMode mode) {
        this.mode = mode;
    }

    public OptionMode getMode() {
        return mode;
    }

    public int getIndex() {
        return optionIndex;
    }

    public AppCompatRadioButton getLeftRadioButton() {
        return leftRadioButton;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public EditText getRightEditText() {
        return rightEditText;
    }

    /**
     * Returns null when no description is shown.
     */
    public String getLeftItemViewText() {
        if ( leftRadioButton == null || leftRadioButton.getVisibility() != VISIBLE ) {
            return null;
        }
        return leftRadioButton.getText().toString();
    }

    public String getRightItemViewText() {
        if ( mode == OptionMode.MODE_DEFAULT ) {
            return rightTextView.getText().toString();
        }
        else {
            return rightEditText.getText().toString();
        }
    }

    public final TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable editable) {
            // Detaches itself before rewriting the text, because setText would otherwise call this
            // method again without end, and then moves the caret to the end of the formatted
            // amount.
            try {
                rightEditText.removeTextChangedListener(this);
                String text = ExternalLinks.formatCurrencyString(editable.toString());
                rightEditText.setText(text);
                rightEditText.setSelection(rightEditText.getText().length());
                rightEditText.addTextChangedListener(this);
            }
            catch (Throwable e) {
                // ignored
            }
        }
    };

    /**
     * Returns true, which consumes every touch on the input.
     */
    public static boolean ignoreTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onClick(View view) {
        if ( clickListener != null ) {
            clickListener.onOptionClick(this);
        }
    }

    /**
     * Runs the row's own touch handling for every event, including events over child views, and
     * returns false so the children still receive them; a tap on a child can therefore also click
     * the row.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        this.onTouchEvent(event);

        return false;
    }
}
