/*
 * Slide-in message bar at the top of a screen frame. show posts the display to the main thread and
 * schedules an automatic hide; a message already visible slides out before the new one slides in.
 * Views are found from the root in the constructor, so with a null root every view stays null and
 * show and hide do nothing. Icon tints come from applyTheme; before it runs, applyIcon passes null
 * tint lists.
 */
package com.obrito.plugin;

import android.content.res.ColorStateList;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

public class MessageBar {

    public PluginViewController host;

    /**
     * One shared instance, so removeCallbacks can cancel the hide scheduled by an earlier show.
     */
    public Runnable hideRunnable = () -> hideAnimated();

    public ViewGroup frameContainer;
    public View barContainer;
    public ImageView iconView;
    public TextView textView;

    public ColorStateList infoTint;
    public ColorStateList errorTint;
    public ColorStateList successTint;

    public MessageBar(ViewGroup root, PluginViewController host) {
        this.host = host;
        // Skips the lookups, which leaves isShowing returning false and show and hide as no-ops.
        if (root == null) return;

        frameContainer = root.findViewById(R.id.sypi_frameContainer);
        barContainer = root.findViewById(R.id.sypi_msg_bar_container);
        iconView = root.findViewById(R.id.sypi_msg_bar_icon);
        textView = root.findViewById(R.id.sypi_msg_bar_text);
    }

    public boolean isShowing() {
        return barContainer != null && barContainer.getVisibility() == View.VISIBLE;
    }

    public void show(int type, String message) {
        // Default display time is 7000 ms, i.e. 7 seconds.
        showFor(type, message, 7000);
    }

    public void showFor(int type, String message, int millis) {
        // Nothing is shown or scheduled when the views are missing or the host is inactive.
        if (frameContainer == null || barContainer == null || !host.isActive()) return;

        // Cancelling the earlier timer makes the latest call set the hide time, e.g. show at 0 ms
        // and again at 5000 ms hides at 12000 ms, not 7000 ms.
        MainThread.removeCallbacks(hideRunnable);
        // The DeferredRunnable calls showFrom, which reaches replaceMessage on the main thread.
        MainThread.post(new DeferredRunnable(this, type, message));
        MainThread.postDelayed(hideRunnable, millis);
    }

    private void replaceMessage(int type, String message) {
        // When a message is visible, the new one is shown only after the slide-out transition
        // ends; otherwise it is shown at once.
        if (barContainer.getVisibility() == View.VISIBLE) {
            hideWithCallback(() -> showAfterLayout(type, message));
        } else {
            showNow(type, message);
        }
    }

    private void showAfterLayout(int type, String message) {
        // Posting defers showNow to a later main-thread pass, after the slide-out's end callback
        // has returned.
        barContainer.post(() -> showMessage(type, message));
    }

    private void showMessage(int type, String message) {
        showNow(type, message);
    }

    public final void showNow(int type, String message) {
        applyIcon(iconView, type);
        textView.setText(message);
        // Announced so that screen readers speak the message.
        textView.announceForAccessibility(message);

        Transition slideDown = new Slide(Gravity.TOP);
        slideDown.setDuration(500);
        slideDown.addTarget(barContainer);

        // The delayed transition must begin before the visibility change, so that change animates
        // as a 500 ms slide from the top.
        TransitionManager.beginDelayedTransition(frameContainer, slideDown);
        barContainer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (frameContainer != null && barContainer != null && host.isActive()) {
            // Clears the bar without animation, unlike the timed hideAnimated.
            MainThread.post(() -> clearContent());
        }
    }

    private void hideAnimated() {
        hideWithCallback(null);
    }

    public final void hideWithCallback(Runnable callback) {
        Transition slideUp = new Slide(Gravity.TOP);
        slideUp.setDuration(500);
        slideUp.addTarget(barContainer);
        // The callback, if any, runs only once the slide-out transition ends.
        slideUp.addListener(new EmptyTransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                if (callback != null) callback.run();
            }
        });

        TransitionManager.beginDelayedTransition(frameContainer, slideUp);
        // INVISIBLE keeps the bar's space, so the surrounding layout does not shift.
        barContainer.setVisibility(View.INVISIBLE);
    }

    private void clearContent() {
        textView.setText("");
        iconView.setImageResource(0);
        barContainer.setVisibility(View.INVISIBLE);
    }

    public void applyIcon(ImageView iconView, int type) {
        // Type 1 means error, 0 info, 2 success, and 3 a snowflake icon with the info tint; other
        // values leave the icon as it was.
        switch (type) {
            case 1:
                iconView.setImageResource(R.drawable.sypi_ic_error);
                ImageViewCompat.setImageTintList(iconView, errorTint);
                break;

            case 0:
                iconView.setImageResource(R.drawable.sypi_ic_info_blue);
                ImageViewCompat.setImageTintList(iconView, infoTint);
                break;

            case 2:
                iconView.setImageResource(R.drawable.sypi_ic_success);
                ImageViewCompat.setImageTintList(iconView, successTint);
                break;

            case 3:
                iconView.setImageResource(R.drawable.ic_sypi_snowflake_blue);
                ImageViewCompat.setImageTintList(iconView, infoTint);
                break;
        }
    }

    public void applyTheme(ConfigManager config) {
        ThemeStyler styles = config.getStyles();
        styles.applyBackground(barContainer);
        styles.applyTextOnBackground(textView);
        // Text is drawn at 60% opacity over the themed background.
        textView.setAlpha(0.6F);

        infoTint = ColorStateList.valueOf(styles.getPrimaryColor());
        errorTint = ColorStateList.valueOf(styles.getErrorColor());
        successTint = ColorStateList.valueOf(styles.getSuccessColor());
    }

    /**
     * Static entry points such as this one give other classes a way into the private helpers.
     */
    public static void clearContentOf(MessageBar bar) {
        bar.clearContent();
    }

    public static void hideFrom(MessageBar bar) {
        bar.hideAnimated();
    }

    public static void showFrom(MessageBar bar, int code, String message) {
        bar.replaceMessage(code, message);
    }
}
