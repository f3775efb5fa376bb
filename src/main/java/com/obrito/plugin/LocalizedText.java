/*
 * Wraps one localized content entry, a JSON object holding a value, key, accessibility label,
 * validation key and error key, together with the dotted path it was found under, and pushes that
 * entry onto Android views. Each apply method first sets the text or hint and the content
 * description from the entry. If a ThemeStyler has been set, it then styles the view. Instances
 * sort by path alone.
 */
package com.obrito.plugin;

import android.text.Html;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.obrito.plugin.widget.ToggleChip;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.Collection;
import java.util.Iterator;

public class LocalizedText implements Comparable<LocalizedText> {
    public final JsonObject data;
    /**
     * The keys joined with dots; this is the only thing compareTo looks at.
     */
    public final String path;
    public ThemeStyler styler;

    /**
     * Builds a path-only instance: data stays null, and every getter passes that null to
     * JsonUtils.
     */
    public LocalizedText(String... keys) {
        path = joinKeys(keys);
        data = null;
    }

    /**
     * Puts a dot between neighbouring keys and none at the ends: ("a", "b", "c") gives "a.b.c",
     * and a single "a" gives "a". A null or empty array throws.
     */
    public static String joinKeys(String... keys) {
        if (keys == null || keys.length <= 0) {
            throw new IllegalArgumentException("Arguments must not be null or empty");
        }
        StringBuilder pathBuilder = new StringBuilder();
        for (int index = 0, keysLength = keys.length; index < keysLength; index++) {
            pathBuilder.append(keys[index]);
            if (index + 1 < keysLength) {
                pathBuilder.append('.');
            }
        }
        return pathBuilder.toString();
    }

    public LocalizedText(Collection<String> keys, JsonObject content) {
        // The constructor rejects an empty collection itself, because joinKeys(Collection) would
        // quietly return an empty path.
        if (keys == null || keys.size() <= 0) {
            throw new IllegalArgumentException("Arguments must not be null or empty");
        }
        this.data = content;
        this.path = joinKeys(keys);
    }

    /**
     * Joins the same way as the array form, but null or empty input returns an empty string
     * instead of throwing. The loop takes the first element without checking, which works only
     * because emptiness was ruled out above.
     */
    public static String joinKeys(Collection<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return "";
        }
        StringBuilder pathBuilder = new StringBuilder();
        Iterator<String> it = keys.iterator();
        while (true) {
            pathBuilder.append(it.next());
            if (it.hasNext()) {
                pathBuilder.append('.');
            } else {
                return pathBuilder.toString();
            }
        }
    }

    public String getPath() {
        return this.path;
    }

    public String getValue() {
        return JsonUtils.getStringOrEmpty(data, "value");
    }

    public String getKey() {
        return JsonUtils.getStringOrEmpty(data, "key");
    }

    public String getAccessibilityLabel() {
        return JsonUtils.getStringOrEmpty(data, "accessibilityLabel");
    }

    public String getValidationKey() {
        return JsonUtils.getStringOrEmpty(data, "validationKey");
    }

    public String getErrorKey() {
        return JsonUtils.getStringOrEmpty(data, "errorKey");
    }

    public void setStyler(ThemeStyler styler) {
        this.styler = styler;
    }

    /**
     * The toolbar announces the value, not the accessibility label, and styling is skipped when
     * there is no styler.
     */
    public void applyToToolbar(Toolbar toolbar) {
        toolbar.setTitle(getValue());
        toolbar.announceForAccessibility(getValue());
        if (styler == null) return;
        styler.styleToolbar(toolbar);
    }

    /**
     * Unlike the other apply methods, this one calls the styler unconditionally, so setStyler must
     * already have been given a non-null styler.
     */
    public void applyToToggleChip(ToggleChip toggleChip) {
        applyTextAndDescription(toggleChip);
        styler.styleToggleChip(toggleChip);
    }

    public void applyToTextView(TextView textView) {
        applyTextAndDescription(textView);
        if (styler == null) return;
        styler.applyTextOnBackground(textView);
    }

    /**
     * For values written as HTML (bullets, line breaks): the text is set formatted, the description
     * as it stands.
     */
    public void applyFormattedTo(TextView textView) {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        textView.setText(Html.fromHtml(getValue(), Html.FROM_HTML_MODE_LEGACY));
        textView.setContentDescription(getAccessibilityLabel());
        if (styler == null) return;
        styler.applyTextOnBackground(textView);
    }

    /**
     * Edit texts get the value as a hint rather than as text, so whatever the user typed is left
     * alone.
     */
    public void applyToEditText(SyfEditText editText) {
        setHintAndDescription(editText);
        if (styler == null) return;
        styler.applyEditTextOnBackground(editText);
    }

    public void applyToCompoundButton(CompoundButton compound) {
        applyTextAndDescription(compound);
        if (styler == null) return;
        styler.styleCheckBoxOnBackground(compound);
    }

    public void applyToButton(AppCompatButton button) {
        applyTextAndDescription(button);
        if (styler == null) return;
        styler.stylePrimaryButton(button);
    }

    public void applyErrorStyle(TextView errorView) {
        applyTextAndDescription(errorView);
        if (styler == null) return;
        styler.applyTextOnPrimary(errorView);
    }

    /**
     * Colours the text with the styler's primary colour directly rather than through a styler
     * method.
     */
    public void applyTextColor(TextView textView) {
        applyTextAndDescription(textView);
        if (styler == null) return;
        textView.setTextColor(styler.getPrimaryColor());
    }

    public void applyQuaternaryStyle(TextView quaternaryView) {
        applyTextAndDescription(quaternaryView);
        if (styler == null) return;
        styler.applyBackgroundColor(quaternaryView, "onQuaternary");
    }

    public void applyTextStyle(TextView textView) {
        applyTextAndDescription(textView);
        if (styler == null) return;
        styler.applyTextOnSurface(textView);
    }

    public void applyEditTextStyle(SyfEditText editText) {
        setHintAndDescription(editText);
        if (styler == null) return;
        styler.styleEditText(editText);
    }

    public void applyPrimaryTextButtonStyle(AppCompatButton button) {
        applyTextAndDescription(button);
        if (styler == null) return;
        styler.stylePrimaryTextButton(button);
    }

    public void applyTertiaryButtonStyle(AppCompatButton button) {
        applyTextAndDescription(button);
        if (styler == null) return;
        styler.styleTertiaryButton(button);
    }

    public void applySecondaryButtonStyle(AppCompatButton button) {
        applyTextAndDescription(button);
        if (styler == null) return;
        styler.styleSecondaryButton(button);
    }

    /**
     * The shared first step of most apply methods; later styling can change how the text looks but
     * not the text set here.
     */
    public void applyTextAndDescription(TextView textView) {
        textView.setText(getValue());
        textView.setContentDescription(getAccessibilityLabel());
    }

    public void setHintAndDescription(SyfEditText editText) {
        editText.setHint(getValue());
        editText.setContentDescription(getAccessibilityLabel());
    }

    /**
     * Orders by path only, lexicographically, so "a.b" sorts before "a.c"; two instances with
     * equal paths compare as 0 even when their data differs.
     */
    @Override
    public int compareTo(LocalizedText other) {
        return path.compareTo(other.path);
    }
}
