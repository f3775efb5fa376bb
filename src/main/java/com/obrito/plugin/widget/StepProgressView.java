package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrito.plugin.Logger;
import com.obrito.plugin.R;
import com.obrito.plugin.ThemeStyler;


import java.util.List;

/**
 * Construct the visual progress series
 */

public class StepProgressView extends View {

    public StepProgressGroup group;

    public TextView stepOneLabel, stepTwoLabel, stepThreeLabel;
    public ImageView stepOneIcon, stepTwoIcon, stepThreeIcon;
    public View lineOne, lineTwo;
    public StepItem stepOne, stepTwo, stepThree;
    public int activeColor;
    public int inactiveColor;

    public Drawable activeDrawable, completeDrawable, inactiveDrawable;

    /**
     * Constructor
     * @param context required for the view
     * @param group the group layout
     */
    public StepProgressView(Context context, StepProgressGroup group) {
        super(context);
        this.group = group;
        initViews();
    }

    /**
     * Inflate our views, and grab the pointers to them
     * Create our initial drawables
     */
    public final void initViews() {
        // Attaching to the group puts the inflated views under StepProgressGroup, not under this
        // view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sypi_step_progress_view, group, true);
        stepOneLabel = view.findViewById(R.id.tv_step_one_label);
        stepTwoLabel = view.findViewById(R.id.tv_step_two_label);
        stepThreeLabel = view.findViewById(R.id.tv_step_three_label);
        stepOneIcon = view.findViewById(R.id.iv_step_one);
        stepTwoIcon = view.findViewById(R.id.iv_step_two);
        stepThreeIcon = view.findViewById(R.id.iv_step_three);
        lineOne = view.findViewById(R.id.progress_line_one);
        lineTwo = view.findViewById(R.id.progress_line_two);
        // These three drawables are shared by every step icon, so a tint or alpha change on one
        // shows on all icons that use it.
        inactiveDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_step_progress_inactive, null);
        activeDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_step_progress_active, null);
        completeDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_step_progress_complete, null);
    }

    /**
     * Set up the initial states of the steps
     */
    public void setupSteps() {
        stepOne = new StepItem(StepState.INACTIVE, stepOneLabel, stepOneIcon, null);
        // Step two owns the first line and step three the second, so each line takes the state of
        // the step it leads into; step one has none.
        stepTwo = new StepItem(StepState.INACTIVE, stepTwoLabel, stepTwoIcon, lineOne);
        stepThree = new StepItem(StepState.INACTIVE, stepThreeLabel, stepThreeIcon, lineTwo);
        // The tint needs setColors to have run first; otherwise the colors are still 0.
        inactiveDrawable.setTint(inactiveColor);
        // 0.6 matches the alpha INACTIVE gives its label and line.
        inactiveDrawable.setAlpha(ThemeStyler.alphaToInt(0.6f));
        activeDrawable.setTint(activeColor);
        completeDrawable.setTint(activeColor);
        stepOne.setIcon(inactiveDrawable);
        stepTwo.setIcon(inactiveDrawable);
        stepThree.setIcon(inactiveDrawable);
    }

    /**
     * Store our color values
     * @param activeColor the active-colored icons
     * @param inactiveColor the inactive-colored icons
     */
    public void setColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        // The colors are static on StepState, so every StepProgressView in the process shares the
        // last colors set.
        StepState.setCompleteColor(activeColor);
        StepState.setActiveColor(activeColor);
        StepState.setInactiveColor(inactiveColor);
    }

    /**
     * Create the labels (initial)
     * @param labels list of strings
     */
    public void setLabels(List<String> labels) {
        // Exactly three labels are read; fewer than three throws on the missing index, the
        // exception is logged, and labels before it stay set.
        if(labels != null && !labels.isEmpty()) {
            try {
                stepOneLabel.setText(labels.get(0));
                stepTwoLabel.setText(labels.get(1));
                stepThreeLabel.setText(labels.get(2));
            }
            catch(Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Based on the step, move the states around
     * @param step the next step
     */
    public void setStep(int step) {
        // Steps start at 0. Each case sets only earlier and current steps, so it assumes a fresh
        // setupSteps where all steps are INACTIVE; calling it again with a lower step leaves later
        // steps as they were.
        switch(step) {
            case 0:
                stepOne.setState(StepState.ACTIVE);
                stepOne.setIcon(activeDrawable);
                break;
            case 1:
                stepOne.setState(StepState.COMPLETE);
                stepTwo.setState(StepState.ACTIVE);
                stepOneIcon.setImageDrawable(completeDrawable);
                stepTwoIcon.setImageDrawable(activeDrawable);
                break;
            case 2:
                stepOne.setState(StepState.COMPLETE);
                stepTwo.setState(StepState.COMPLETE);
                stepThree.setState(StepState.ACTIVE);
                stepOneIcon.setImageDrawable(completeDrawable);
                stepTwoIcon.setImageDrawable(completeDrawable);
                stepThreeIcon.setImageDrawable(activeDrawable);
                break;
            default:
                // Any value outside 0..2 changes nothing and is only logged.
                Logger.logInfo("Sypi", String.format("Step %s not found", step));
        }
    }

    /**
     * Drawing states for the steps
     */
    public enum StepState {

        /* The inactive state */
        INACTIVE {
            @Override
            public int getColor() {
                return getInactiveColor();
            }

            @Override
            public float getAlpha() {
                return 0.6f;
            }
        },

        /* The active state */
        ACTIVE {
            @Override
            public int getColor() {
                return getActiveColor();
            }

            @Override
            public float getAlpha() {
                return 1.0f;
            }
        },

        /* The completed state */
        COMPLETE {
            @Override
            public int getColor() {
                return getCompleteColor();
            }

            @Override
            public float getAlpha() {
                return 1.0f;
            }
        };

        /**
         * Static and shared across all instances; they stay 0 until setColors runs.
         */
        public static int inactiveColor;
        public static int activeColor;
        public static int completeColor;

        /**
         * Get the inactive step color
         * @return an int of the color
         */
        public static int getInactiveColor() {
            return inactiveColor;
        }

        /**
         * Get the active step color
         * @return an int of the color
         */
        public static int getActiveColor() {
            return activeColor;
        }

        /**
         * Get the complete step color
         * @return an int color value
         */
        public static int getCompleteColor() {
            return completeColor;
        }

        /**
         * Set the inactive step color
         * @param inactiveColor theme color
         * @return int
         */
        public static int setInactiveColor(int inactiveColor) {
            StepState.inactiveColor = inactiveColor;
            return inactiveColor;
        }

        /**
         * Set the active step color
         * @param activeColor theme color
         * @return int
         */
        public static int setActiveColor(int activeColor) {
            StepState.activeColor = activeColor;
            return activeColor;
        }

        /**
         * Set the complete step color
         * @param completeColor theme color
         * @return int
         */
        public static int setCompleteColor(int completeColor) {
            StepState.completeColor = completeColor;
            return completeColor;
        }

        /**
         * Each state needs a color
         * @return color for state
         */
        public abstract int getColor();

        /**
         * Return the alpha value for the step
         * @return an alpha value
         */
        public abstract float getAlpha();

    }

    /**
     * A single step item
     */
    public class StepItem {

        public StepState state;
        public TextView label;
        public ImageView icon;
        public View line;

        /**
         * Constructor
         * @param currentState initial state
         * @param label the text label
         * @param icon the image icon
         * @param line the line view for steps 2 and 3
         */
        public StepItem(StepState currentState, TextView label, ImageView icon, View line) {
            state = currentState;
            this.label = label;
            this.icon = icon;
            this.line = line;
            // The label and line take the initial state's color right away.
            refresh();
        }

        /**
         * Update the state
         */
        public final void refresh() {
            label.setTextColor(state.getColor());
            label.setAlpha(state.getAlpha());
            if(line != null) {
                line.setBackgroundColor(state.getColor());
                line.setAlpha(state.getAlpha());
            }
        }

        /**
         * Transfer to a new state
         * @param state new state
         */
        public void setState(StepState state) {
            this.state = state;
            refresh();
        }

        /**
         * Hand off the icon to the view
         */
        public void setIcon(Drawable drawable) {
            icon.setImageDrawable(drawable);
        }

    }

}
