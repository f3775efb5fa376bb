/*
 * Resolves colors from a theme JSON object and applies them to Android widgets. The constructor
 * requires five color objects and reads an optional button corner radius. getColor and
 * getTextColor choose the dark or light set by themeManager.isLoaded(), while getPaletteColor
 * searches the palette first and then the text set. Color strings go through Color.parseColor; a
 * missing key, an empty string or a bad string falls back to the caller's default. The style
 * methods turn these colors into ColorStateLists, bordered ripple button backgrounds and check-box
 * or radio StateListDrawables.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obrito.plugin.widget.ToggleChip;
import com.obrito.plugin.widget.edittext.SyfEditText;

import androidx.core.graphics.ColorUtils;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

public class ThemeStyler {

    /**
     * ColorStateList uses the first row that matches, so each color array passed with these states
     * must follow the same order: enabled color first, disabled second.
     */
    public static final int[][] enabledStates = new int[][] {
            new int[] { android.R.attr.state_enabled},
            new int[] {-android.R.attr.state_enabled},
    };

    public static final int[][] checkedStates = new int[][] {
            new int[] { android.R.attr.state_checked},
            new int[] {-android.R.attr.state_checked},
    };

    /**
     * The disabled row comes first, so a disabled button takes that color whether or not it is
     * checked; applyCheckboxTint supplies its three colors in this order.
     */
    public static final int[][] switchStates = new int[][] {
            new int[] {-android.R.attr.state_enabled},
            new int[] { android.R.attr.state_checked},
            new int[] {-android.R.attr.state_checked},
    };

    /**
     * alphaToInt(0.6f) is floor(153.6), which is 153, and alphaToInt(0.38f) is floor(97.28), which
     * is 97.
     */
    public static final int mediumEmphasisAlpha = alphaToInt(0.6f);
    public static final int lowEmphasisAlpha = alphaToInt(0.38f);

    public final ConfigManager themeManager;
    public JsonObject lightPalette;
    public JsonObject darkPalette;
    public JsonObject lightText;
    public JsonObject darkText;
    public JsonObject feedbackPalette;
    public JsonObject viewProperties;
    /**
     * This 4dp default remains whenever the radius is missing or cannot be parsed.
     */
    public float cornerRadius = 4.0f;

    public ThemeStyler(JsonObject json, ConfigManager manager) throws Exception {
        this.themeManager = manager;
        // viewProperties is not part of this check. If it is absent, the lookup below throws
        // inside the try, and the default radius is kept.
        if (json.has("paletteLight") && json.has("paletteDark") &&
                json.has("textLight") && json.has("textDark") &&
                    json.has("feedback")) {
            lightPalette = json.getAsJsonObject("paletteLight");
            darkPalette = json.getAsJsonObject("paletteDark");
            lightText = json.getAsJsonObject("textLight");
            darkText = json.getAsJsonObject("textDark");
            feedbackPalette = json.getAsJsonObject("feedback");
            viewProperties = json.getAsJsonObject("viewProperties");
            try {
                // The radius is read as a string and parsed, so "8" gives 8.0f dp, which
                // createButtonDrawable converts to pixels.
                cornerRadius = Float.parseFloat(viewProperties.get("buttonCornerRadius").getAsString());
            }catch(Exception e){/* keep the default radius */}
        }
        else {
            // The exception is checked, so every caller must handle a theme that lacks one of the
            // five required objects.
            throw new Exception("Invalid json");
        }
    }

    public Integer getColor(String paletteKey, Integer defaultColor) {
        JsonObject json;
        // The dark set is chosen whenever themeManager.isLoaded() returns true; otherwise the
        // light set is used.
        if(themeManager.isLoaded()) {
            json = darkPalette;
        }
        else {
            json = lightPalette;
        }
        return getColorFromJson(json, paletteKey, defaultColor);
    }

    public Integer getTextColor(String paletteKey, Integer defaultColor) {
        JsonObject json;
        if(themeManager.isLoaded()) {
            json = darkText;
        }
        else {
            json = lightText;
        }
        return getColorFromJson(json, paletteKey, defaultColor);
    }

    /**
     * The string is trimmed before parsing, so " #FF0000 " resolves to red. A missing key or an
     * empty string returns defaultColor, and an unparseable string is caught and returns it too. A
     * null default can therefore come back as null.
     */
    public Integer getColorFromJson(JsonObject json, String key, Integer defaultColor) {
        try {
            String colorText = JsonUtils.getStringOrEmpty(json, key).trim();
            if(!TextUtils.isEmpty(colorText)) {
                return Color.parseColor(colorText);
            }
        }
        catch (Exception e) {
            // Not valid color
        }
        return defaultColor;
    }

    /**
     * The two-stage lookup lets text-only keys such as "onPrimary" resolve here. An invalid
     * palette string throws straight to the catch and returns the default, without trying the text
     * set.
     */
    public Integer getPaletteColor(String key, Integer defaultColor) {
        try {
            boolean loaded = themeManager.isLoaded();
            String colorText = JsonUtils.getStringOrEmpty(loaded ? darkPalette : lightPalette, key).trim();
            if(!TextUtils.isEmpty(colorText)) {
                return Color.parseColor(colorText);
            }
            colorText = JsonUtils.getStringOrEmpty(loaded ? darkText : lightText, key).trim();
            if(!TextUtils.isEmpty(colorText)) {
                return Color.parseColor(colorText);
            }
        }
        catch (Exception e) {
            // Not valid color
        }
        return defaultColor;
    }

    /**
     * Fetches the corresponding color from the color palette, or returns default color.
     */
    public int getSuccessColor() {
        // The feedback colors come from a single set that does not switch between dark and light.
        return getColorFromJson(feedbackPalette, "success", Color.GREEN);
    }

    /**
     * Fetches the corresponding color from the color palette, or returns default color.
     */
    public int getErrorColor() {
        return getColorFromJson(feedbackPalette, "error", Color.RED);
    }

    // Colors

    // Background Colors

    /**
     * Fetches the corresponding color from the color palette, or returns default color.
     */
    public int getBackgroundColor() { return getColor("background", Color.GRAY); }

    // Surface & Content

    /**
     * Fetches the corresponding color from the color palette, or returns default color.
     */
    public int getOnQuaternaryColor() { return getTextColor("onQuaternary", Color.BLACK); }

    /**
     * Fetches the corresponding color from the color palette, or returns default color.
     */
    public int getOnSecondaryColor() {return getTextColor("onSecondary", Color.BLACK); }

    /**
     * Fetches the corresponding color from the color palette, or returns default color.
     */
    public int getOnSurfaceColor() {return getTextColor("onSurface", Color.BLACK); }

    /**
     * Fetches the corresponding color from the color palette, or returns default color.
     */
    public int getPrimaryColor() { return getColor("primary", Color.BLACK); }

    /**
     * Fetches the corresponding color from the color palette, or returns default color.
     */
    public int getQuaternaryColor() { return getColor("quaternary", Color.GRAY); }

    /**
     * Fetches the corresponding color from the color palette, or returns default color.
     */
    public int getSurfaceColor() { return getColor("surface", Color.WHITE); }

    // Buttons

    public static ColorStateList createColorStateList(int enabledColor, int disabledColor) {
        // The colors line up with enabledStates: the enabled color first, then the disabled one.
        return new ColorStateList(enabledStates, new int[] {
                enabledColor,
                disabledColor });
    }

    public void applyButtonStyle(AppCompatButton button, String buttonBg, String buttonText, String buttonBorder) {
        // Every color uses a null default so that a missing key shows up as null. The disabled
        // colors are always taken from quaternary and onQuaternary.
        Integer bg = getPaletteColor(buttonBg, null);
        Integer bgDis = getPaletteColor("quaternary", null);
        Integer text = getPaletteColor(buttonText, null);
        Integer textDis = getPaletteColor("onQuaternary", null);
        Integer border = getPaletteColor(buttonBorder, null);
        Integer borderDis = getPaletteColor("quaternary", null);
        // The background is replaced only when all six colors resolve; a null key, as in
        // stylePrimaryTextButton, therefore leaves the existing background untouched.
        if(bg != null && bgDis != null && border != null && borderDis != null
                && text != null && textDis != null) {
            button.setBackgroundDrawable(createButtonDrawable(button.getResources(), bg, bgDis,
                    border,borderDis, text, textDis));
        }
        // The text color is applied independently of the background, so it can change even when
        // the background is left as it was.
        if(text != null && textDis != null) {
            ColorStateList color = createColorStateList(text, textDis);
            button.setTextColor(color);
            // getCompoundDrawables returns the start, top, end and bottom slots, and empty slots
            // are null, hence the check before tinting.
            Drawable[] drawables = button.getCompoundDrawables();
            for(Drawable drawable : drawables) {
                if(drawable != null) {
                    drawable.setTintList(color);
                }
            }
        }
    }

    public final Drawable createButtonDrawable(Resources res, int bgColor, int bgDisColor, int strokeColor,
                                          int strokeDisColor, int rippleColor, int rippleDisColor) {
        Drawable drawable = res.getDrawable(R.drawable.sypi_generic_bordered_button);
        // Drawables loaded from the same resource share state, so mutate() keeps the radius and
        // colors set here from changing other buttons.
        drawable.mutate();
        // The cast requires the bordered-button resource to be a GradientDrawable.
        GradientDrawable button = (GradientDrawable) drawable;
        button.setCornerRadius(ViewUtils.dpToPx(cornerRadius));
        // A 2dp border is drawn only when the border color differs from the background.
        // stylePrimaryButton uses "primary" for both, so it gets a zero-width stroke;
        // styleTertiaryButton uses tertiary with onTertiary and gets a visible border whenever
        // those two colors differ.
        if(strokeColor != bgColor) {
            ColorStateList strokeColors = createColorStateList(strokeColor , strokeDisColor);
            button.setStroke((int) ViewUtils.dpToPx(2), strokeColors);
        }
        else {
            button.setStroke(0, Color.BLACK);
        }
        ColorStateList btnColors = createColorStateList(bgColor, bgDisColor);
        button.setColor(btnColors);
        ColorStateList rippleColors = createColorStateList(rippleColor, rippleDisColor);
        // The ripple takes the button's text colors. With a null mask, the ripple is bounded by
        // the button shape.
        return new RippleDrawable(rippleColors, button, null);//for touch effect
    }

    public void styleProgressBar(ProgressBar progress) {
        applyProgressColors(progress, getPrimaryColor(), getQuaternaryColor());
    }

    /**
     * The indicatorColor goes to the background tint at the low-emphasis alpha, 97 out of 255, and
     * trackColor goes to the progress tint. styleProgressBar passes primary as the progress color
     * and quaternary as the faded background.
     */
    public void applyProgressColors(ProgressBar progress, int trackColor, int indicatorColor) {
        ColorStateList bgColors = createColorStateList(indicatorColor, indicatorColor);
        progress.setBackgroundTintList(bgColors.withAlpha(lowEmphasisAlpha));
        progress.setProgressTintList(createColorStateList(trackColor, trackColor));
    }

    public void tintProgressBar(ProgressBar progress) {
        Drawable drawable = progress.getIndeterminateDrawable();
        // The drawable is mutated before tinting so that other progress bars sharing it keep their
        // color.
        drawable.mutate();
        drawable.setTint(getOnSecondaryColor());
        progress.setIndeterminateDrawable(drawable);
    }

    public void tintProgressBarPrimary(ProgressBar progress) {
        Drawable drawable = progress.getIndeterminateDrawable();
        drawable.mutate();
        drawable.setTint(getPrimaryColor());
        progress.setIndeterminateDrawable(drawable);
    }

    /**
     * Style a primary button with the primary palette colors.
     */
    public void stylePrimaryButton(AppCompatButton button) {
        applyButtonStyle(button, "primary", "onPrimary", "primary");
    }

    /**
     * Style a secondary button with the secondary palette colors.
     */
    public void styleSecondaryButton(AppCompatButton button) {
        applyButtonStyle(button, "secondary", "onSecondary", "secondary");
    }

    /**
     * Style a secondary button whose text and border use the onSecondary color.
     */
    public void styleSecondaryButtonWithBackground(AppCompatButton button) {
        // The border and the text come from the same key, so a non-null border guarantees a
        // non-null text color for the ripple below.
        Integer bg = getPaletteColor("secondary", null);
        Integer text = getPaletteColor("onSecondary", null);
        Integer border = getPaletteColor("onSecondary", null);
        if(bg != null && border != null) {
            // The disabled colors are the same as the enabled ones, so this button looks identical
            // when disabled.
            Drawable btnBackground = createButtonDrawable(button.getResources(), bg, bg,
                    border, bg, text, text);
            button.setBackgroundDrawable(btnBackground);
        }
        else {
            // When a color is missing, the background is removed rather than left in place; this
            // differs from applyButtonStyle.
            button.setBackground(null);
        }
        if(text != null) {
            ColorStateList color = createColorStateList(text, text);
            button.setTextColor(color);
            Drawable[] drawables = button.getCompoundDrawables();
            for(Drawable drawable : drawables) {
                if(drawable != null) {
                    drawable.setTintList(color);
                }
            }
        }
    }

    /**
     * Style a tertiary button with the tertiary palette colors.
     */
    public void styleTertiaryButton(AppCompatButton button) {
        applyButtonStyle(button, "tertiary", "onTertiary", "onTertiary");
    }

    /**
     * Style a button whose text uses the primary palette color.
     */
    public void stylePrimaryTextButton(AppCompatButton button) {
        applyButtonStyle(button, null, "primary", null);
    }

    // Edit Texts

    /**
     * Style an edit box with the surface palette colors.
     */
    public void styleEditText(SyfEditText editText) {
        applyEditTextStyle(editText, "onSurface", "surface");
    }

    public void applyEditTextStyle(SyfEditText editText, String textText, String textBg) {
        Integer text = getTextColor(textText, null);
        ColorStateList textBgColor = null;
        getColor(textBg, null);
        Integer hintColor = getTextColor(textText, null);
        // The error color comes from the palette, not the feedback set, and the red default means
        // it is never null, so the error color is always applied.
        Integer errorColor = getColor("error", Color.RED);
        if (text != null) {
            editText.setTextColor(text);
            textBgColor = createColorStateList(text, text);
            editText.setDefaultHintTextColor(textBgColor);
        }
        if (hintColor != null) {
            ColorStateList hintColorList = createColorStateList(hintColor, hintColor);
            editText.setHelperTextColor(hintColorList);
        }
        if (errorColor != null) {
            ColorStateList errorColorList = createColorStateList(errorColor, errorColor);
            editText.setErrorTextColor(errorColorList);
        }
    }

    // Check boxes & Radio Buttons

    /**
     * Tint a compound button with the onBackground text and primary palette colors.
     */
    public void styleCheckBoxOnBackground(CompoundButton radioButton) {
        applyCheckboxTint(radioButton, "onBackground", "primary");
    }

    /**
     * Style a check box with the onBackground text and primary palette colors.
     */
    public void styleCheckBoxDefault(CompoundButton radioButton) {
        applyCheckboxDrawable(radioButton, "onBackground", "primary", "onPrimary");
    }

    /**
     * Style a radio button with the onBackground text and primary palette colors.
     */
    public void styleCheckBoxPrimary(CompoundButton radioButton) {
        styleRadioButton(radioButton, "onBackground", "primary", "onPrimary");
    }

    /**
     * Each existing button drawable is wrapped in an 8dp inset, and buttons without one are
     * skipped. Calling this twice nests a second inset.
     */
    public void inset(CompoundButton...buttons) {
        int padding = (int) ViewUtils.dpToPx(8);
        for(CompoundButton button : buttons) {
            Drawable drawable = CompoundButtonCompat.getButtonDrawable(button);
            if(drawable != null) {
                button.setButtonDrawable(new InsetDrawable(drawable, padding));
            }
        }
    }

    // Switches

    public void styleSwitch(SwitchCompat syfSwitch) {
        // When checked, the thumb uses the background color and the track the primary color; when
        // unchecked they use light gray and gray. There is no separate disabled color.
        int primary = getColor("primary", Color.BLUE);
        int switchOn = getColor("background", Color.WHITE);
        ColorStateList thumbState = new ColorStateList(checkedStates, new int[] {
                switchOn,
                Color.LTGRAY });
        ColorStateList trackState = new ColorStateList(checkedStates, new int[] {
                primary,
                Color.GRAY });
        DrawableCompat.setTintList(syfSwitch.getThumbDrawable(), thumbState);
        DrawableCompat.setTintList(syfSwitch.getTrackDrawable(), trackState);
    }

    // Theme colors

    /**
     * Sets the view background to the primary palette color, or white.
     */
    public void applyPrimaryBackground(View view) {
        applyBackgroundColor(view, "primary");
    }

    /**
     * Sets the view background to the primary palette color, or white.
     */
    public void applyPrimaryBackgroundColor(View view) {
        view.setBackgroundColor(getColor("primary", Color.WHITE));
    }

    /**
     * Sets the view background to the quaternary palette color, or light gray.
     */
    public void applyQuaternaryBackgroundColor(View view) {
        view.setBackgroundColor(getColor("quaternary", 0xFFCCCCCC));
    }

    /**
     * Sets the view background to the background palette color, or white.
     */
    public void applyBackground(View view) {
        view.setBackgroundColor(getColor("background", Color.WHITE));
    }

    /**
     * Sets the view background, or a card's background, to the surface palette color, or white.
     */
    public void applySurfaceBackground(View view) {
        int color = getColor("surface", Color.WHITE);
        // CardView needs setCardBackgroundColor; setBackgroundColor would replace the card's own
        // rounded background drawable.
        if(view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(color);
        }
        else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Sets the text color from the onBackground color palette, or {@link Color#BLACK}.
     */
    public void applyTextOnBackground(TextView textView) {
        applyTextColor(textView, "onBackground");
    }

    public void applyEditTextOnBackground(SyfEditText editText) {
        applyEditTextStyle(editText, "onBackground", "background");
    }

    public int getOnBackgroundColor() {
        return getTextColor("onBackground", Color.BLACK);
    }

    public void applyBackgroundColor(View view, String key) {
        view.setBackgroundColor(getColor(key, Color.WHITE));
    }

    public void applyTextColor(TextView textView, String key) {
        textView.setTextColor(getTextColor(key, Color.BLACK));
    }

    public int getOnPrimaryColor() {
        return getTextColor("onPrimary", Color.BLACK);
    }

    /**
     * Sets the text color from the onPrimary color palette, or {@link Color#BLACK}.
     */
    public void applyTextOnPrimary(TextView textView) {
        applyTextColor(textView, "onPrimary");
    }

    public void applyImageTint(ImageView imageView, String key) {
        // The enabled tint uses the palette-then-text lookup, and the disabled tint uses
        // quaternary.
        Integer color = getPaletteColor(key, Color.BLACK);
        Integer altColor = getColor("quaternary", Color.LTGRAY);
        ColorStateList colors = new ColorStateList(enabledStates, new int[] { color, altColor });
        ImageViewCompat.setImageTintList(imageView, colors);
    }

    public int getAccentColor() {
        return getColor("primary", Color.BLUE);
    }

    public void applyTextOnSurface(TextView textView) {
        applyTextColor(textView, "onSurface");
    }

    /**
     * Style a toolbar using the primary palette colors.
     */
    public void styleToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(getColor("primary", Color.WHITE));
        toolbar.setTitleTextColor(getTextColor("onPrimary", Color.WHITE));
    }

    /**
     * Style a tab layout using the primary palette colors.
     */
    public void styleTabLayout(TabLayout toolbar) {
        toolbar.setBackgroundColor(getColor("primary", Color.WHITE));
        // Normal and selected tabs get the same onPrimary text color, so only the indicator marks
        // the selected tab.
        toolbar.setTabTextColors(getPaletteColor("onPrimary", Color.WHITE), getPaletteColor("onPrimary", Color.WHITE));
        toolbar.setSelectedTabIndicatorColor(getPaletteColor("onPrimary", Color.WHITE));
    }

    public void styleToggleChip(ToggleChip chip) {
        chip.setColors(getPrimaryColor(), getOnPrimaryColor(), getOnSurfaceColor(), getOnSurfaceColor());
    }

    public void applyCheckboxDrawable(CompoundButton button, String textKey, String bgKey, String darkBgKey) {
        int textColor = getTextColor(textKey, Color.BLACK);
        int bgColor = getColor(bgKey, null);
        int drawableBgColor = getTextColor(darkBgKey, null);
        // The active drawable is a layer list: the rectangle layer takes the bgKey color and the
        // tick layer takes the darkBgKey text color.
        LayerDrawable active = (LayerDrawable) button.getContext().getResources().getDrawable(R.drawable.sypi_ic_checkbox_active);
        GradientDrawable circle = (GradientDrawable) active.findDrawableByLayerId(R.id.rectangle);
        VectorDrawable tick = (VectorDrawable) active.findDrawableByLayerId(R.id.tick);
        button.setTextColor(textColor);
        circle.setTint(bgColor);
        tick.setTint(drawableBgColor);
        StateListDrawable drawable = new StateListDrawable();
        Drawable inactive = AppCompatResources.getDrawable(button.getContext(), R.drawable.sypi_ic_checkbox_inactive);
        if(inactive != null) {
            inactive.setTint(bgColor);
        }
        // The checked state is added first, so a checked button shows the active drawable and
        // every other state shows the inactive one.
        drawable.addState(new int[] { android.R.attr.state_checked }, active);
        drawable.addState(new int[] { -android.R.attr.state_checked }, inactive);
        int padding = (int) ViewUtils.dpToPx(8);
        Drawable insetDrawable = new InsetDrawable(drawable, padding);
        button.setButtonDrawable(insetDrawable);
    }

    public void applyCheckboxTint(CompoundButton button, String textKey, String bgKey) {
        int textColor = getTextColor(textKey, Color.BLACK);
        // This unchecked color is looked up in the text set, with primary as the fallback, whereas
        // the checked color below comes from the palette with a blue fallback. The three entries
        // follow switchStates: the disabled color is the text color at alpha 97, then checked,
        // then unchecked.
        int bgColor = getTextColor(bgKey, getPrimaryColor());
        ColorStateList tintStates = new ColorStateList(switchStates, new int[] {
                ColorUtils.setAlphaComponent(textColor, lowEmphasisAlpha),
                getColor(bgKey, Color.BLUE),
                bgColor });
        button.setButtonTintList(tintStates);
        button.setTextColor(textColor);
    }

    public void styleRadioButton(CompoundButton radioButton, String textKey, String bgKey, String darkBgKey) {
        int textColor = getTextColor(textKey, Color.BLACK);
        // No inset is requested, so the radio drawable is set without padding, unlike the
        // check-box drawable.
        Drawable drawable = createRadioDrawable(radioButton.getContext(), bgKey, darkBgKey,false);
        radioButton.setTextColor(textColor);
        radioButton.setButtonDrawable(drawable);
    }

    /**
     * The layering matches applyCheckboxDrawable, but the tinted shape is the "circle" layer. The
     * inset flag decides whether 8dp of padding wraps the result.
     */
    public Drawable createRadioDrawable(Context context, String bgKey, String darkBgKey, boolean inset) {
        int bgColor = getColor(bgKey, null);
        int drawableBgColor = getTextColor(darkBgKey, null);
        LayerDrawable active = (LayerDrawable) AppCompatResources.getDrawable(context, R.drawable.sypi_ic_radio_active);
        GradientDrawable circle = (GradientDrawable) active.findDrawableByLayerId(R.id.circle);
        VectorDrawable tick = (VectorDrawable) active.findDrawableByLayerId(R.id.tick);
        circle.setTint(bgColor);
        tick.setTint(drawableBgColor);
        Drawable inactive = AppCompatResources.getDrawable(context, R.drawable.sypi_ic_radio_inactive);
        if(inactive != null) {
            inactive.setTint(bgColor);
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_checked }, active);
        drawable.addState(new int[] { -android.R.attr.state_checked }, inactive);
        if(inset) {
            int padding = (int) ViewUtils.dpToPx(8);
            return new InsetDrawable(drawable, padding);
        }
        return drawable;
    }

    /**
     * The value is clamped so that 1.0 or more gives 255 and 0 or less gives 0. In between, alpha
     * times 256 stays below 256, so the floor never exceeds 255; for example, 0.999 gives
     * floor(255.74), which is 255.
     */
    public static int alphaToInt(float alpha) {
        int intAlpha = 0xFF;
        if (alpha >= 1.0) {
            intAlpha = 0xFF;
        }
        else if (alpha <= 0.0) {
            intAlpha = 0;
        }
        else {
            intAlpha = (int) Math.floor((double) alpha * 256);
        }
        return intAlpha;
    }

}
