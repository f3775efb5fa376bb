package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.obrito.plugin.ViewUtils;

/**
 * A chip of a RadioGroup (a radio button without its circle): a tap checks it and the group unchecks
 * the others; filled while checked, outlined while not.
 */
public class ToggleChip extends AppCompatRadioButton {

    public ToggleChip(Context context) {
        super(context);
    }

    public ToggleChip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checked: filled with checkedColor and text in checkedTextColor. Unchecked: outlined in
     * strokeColor with text in textColor.
     */
    public void setColors(int checkedColor, int checkedTextColor, int strokeColor, int textColor) {
        float radius = ViewUtils.dpToPx(16);
        GradientDrawable checked = new GradientDrawable();
        checked.setCornerRadius(radius);
        checked.setColor(checkedColor);
        GradientDrawable unchecked = new GradientDrawable();
        unchecked.setCornerRadius(radius);
        unchecked.setColor(Color.TRANSPARENT);
        unchecked.setStroke((int) ViewUtils.dpToPx(1), strokeColor);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_checked }, checked);
        background.addState(new int[] {}, unchecked);
        setBackground(background);
        setButtonDrawable(null);
        setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
                new int[] { checkedTextColor, textColor }));
    }
}
