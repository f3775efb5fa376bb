package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obrito.plugin.ConfigManager;

import java.util.List;

/**
 * Hosts a single StepProgressView; the progress view inflates its layout straight into this group,
 * so the labels, icons and lines are children of this frame.
 */
public class StepProgressGroup extends FrameLayout {
    public StepProgressView progressView;

    public StepProgressGroup(Context context) {
        this(context, null);
    }

    public StepProgressGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepProgressGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflate and create our views,
     * put them in our layout
     */
    public final void initView() {
        progressView = new StepProgressView(getContext(), this);
        addView(progressView);
    }

    /**
     * Set the active step, color schemes, and
     * labels for the group. This must be called
     * initially to generate the step images and
     * set the states.
     *
     * @param step the active step
     * @param manager the config manager that holds the theming data
     * @param labels list of string labels for each step
     */
    public void setSteps(ConfigManager manager, List<String> labels, int step) {
        int active = manager.getStyles().getPrimaryColor();
        int inactive = manager.getStyles().getQuaternaryColor();
        progressView.setColors(active, inactive);
        // Colors must be stored before setupSteps, because setupSteps tints the drawables and
        // builds StepItems that read the static StepState colors.
        progressView.setupSteps();
        progressView.setLabels(labels);
        // setStep must follow setupSteps, since it changes the StepItems that setupSteps creates
        // and would otherwise meet null items.
        progressView.setStep(step);
        setBackgroundColor(manager.getStyles().getColor("quaternary", Color.DKGRAY));
    }
}
