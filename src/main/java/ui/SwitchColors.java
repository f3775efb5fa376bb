package ui;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Tints a consent switch: its thumb and track take the colour when checked.
 */
public final class SwitchColors {
    private SwitchColors() {
    }

    public static void apply(SwitchCompat view, int color) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        view.setThumbTintList(new ColorStateList(states, new int[]{color, Color.LTGRAY}));
        view.setTrackTintList(new ColorStateList(states, new int[]{color, Color.GRAY}));
    }
}
