/*
 * Lays out at most one child inside the size offered by the measure specs, minus padding and the
 * child's margins. When fitsSystemWindows is set and the height is UNSPECIFIED and not positive,
 * the screen height minus the status and action bars is used instead. With fillViewport the layout
 * keeps the spec size; otherwise a non-exact dimension wraps the child. onMeasure caches the last
 * specs and the child specs it built, and reuses them when nothing changed, while invalidate
 * clears that cache. The child is placed by FrameLayout-style gravity in layoutChild.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrito.plugin.R;
import com.obrito.plugin.ViewUtils;


import androidx.core.view.ViewCompat;

/**
 * Use this layout when you want to constrain a single child to the bounds of the available screen area.
 */
public class PaddedLayout extends ViewGroup {
    public boolean fillViewport;
    public int measuredHeight;
    public boolean fitsSystemWindows;
    public int maxHeight;
    public int measuredWidth;
    /**
     * The specs from the last measure pass; invalidate sets both to -1 so the next pass cannot
     * match them and recomputes.
     */
    public int lastHeightSpec;
    public int lastWidthSpec;
    /**
     * The child specs from the last full pass, reused by applyMeasuredDimensions so a cached pass
     * measures the child identically.
     */
    public int childWidthSpec;
    public int childHeightSpec;

    /**
     * Sets whether this view will stretch the child view to fill the visible viewport.
     * Setting this to <code>true</code> will measure the child based on the actual size of the viewport,
     * setting it to <code>false</code> will only use the content size of the view to measure.
     * @param fill Sets whether the child should fill the viewport
     */
    public void setFillViewport(boolean fill) {
        // The invalidate override also clears the spec cache, so the next measure uses the new
        // setting.
        fillViewport = fill;
        invalidate();
    }

    public PaddedLayout(Context context) {
        super(context);
        initAttributes(null);
    }

    public PaddedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaddedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    public final void initAttributes(AttributeSet attrs) {
        measuredWidth = measuredHeight = lastWidthSpec = lastHeightSpec = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Computed once at construction from the display metrics and the bar heights; it is read
        // only in the fitsSystemWindows case of onMeasure.
        maxHeight = dm.heightPixels - ViewUtils.getStatusBarHeight(getContext()) - ViewUtils.getActionBarHeight(getContext());
        if (attrs == null) {
            // Without attributes the defaults match the attribute defaults read below.
            fillViewport = true;
            fitsSystemWindows = false;
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.sypi_PaddedLayout);
        fillViewport = a.getBoolean(R.styleable.sypi_PaddedLayout_android_fillViewport, true);
        fitsSystemWindows = a.getBoolean(R.styleable.sypi_PaddedLayout_android_fitsSystemWindows, false);
        a.recycle();
    }

    @Override
    public void invalidate() {
        lastHeightSpec = lastWidthSpec = -1;
        super.invalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        layoutChild(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the specs match the last pass and the child has not requested a layout, the cached
        // sizes and child specs are reused instead of measuring again.
        if (lastWidthSpec == widthMeasureSpec && lastHeightSpec == heightMeasureSpec
                && (getChildCount() == 0 || !getChildAt(0).isLayoutRequested())) {
            applyMeasuredDimensions();
            return;
        }
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;

        final int specWidth = ViewUtils.getMeasuredSize(widthMeasureSpec);
        int specHeight = ViewUtils.getMeasuredSize(heightMeasureSpec);
        final int heightModeSpec = MeasureSpec.getMode(heightMeasureSpec);

        // Substitutes the available screen height when the parent offers an unbounded,
        // non-positive height.
        if (fitsSystemWindows && heightModeSpec == MeasureSpec.UNSPECIFIED && specHeight <= 0) {
            specHeight = maxHeight;
        }
        measuredWidth = specWidth;
        measuredHeight = specHeight;

        final int childCount = getChildCount();
        if (childCount == 0) {
            setMeasuredDimension(measuredWidth, measuredHeight);
            return;
        }

        // The one-child limit is enforced here at measure time, not when the child is added.
        if (childCount > 1) {
            throw new IllegalStateException("Padded Layout can not have more than 1 child");
        }

        // resolve the appropriate widthMeasureSpec and heightMeasureSpec for the child
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        final View child = getChildAt(0);
        // The cast depends on checkLayoutParams and generateLayoutParams turning every child's
        // params into PaddedLayoutParams.
        final PaddedLayoutParams lp = (PaddedLayoutParams)child.getLayoutParams();
        measureChild(specWidth, specHeight, widthSpecMode, heightSpecMode, child, lp);

        // In fill mode the layout takes the spec size whatever the child measured.
        if (fillViewport) {
            setMeasuredDimension(measuredWidth, measuredHeight);
            return;
        }

        // determine actual dimensions after all measurement
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();

        int optimalWidth = specWidth;
        // A non-exact width wraps the child, e.g. a child 100 wide with 8 + 8 padding and 4 + 4
        // margins gives 124; an AT_MOST limit is not applied to this result.
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            optimalWidth = childWidth + getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
        }

        int optimalHeight = specHeight;
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            optimalHeight = childHeight + getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
        }

        // A negative result falls back to the spec size.
        if (optimalWidth < 0) {
            optimalWidth = specWidth;
        }

        if (optimalHeight < 0) {
            optimalHeight = specHeight;
        }

        measuredWidth = optimalWidth;
        measuredHeight = optimalHeight;

        setMeasuredDimension(optimalWidth, optimalHeight);
    }

    public final void measureChild(int widthSize, int heightSize, int widthSpecMode, int heightSpecMode, View child, PaddedLayoutParams lp) {
        int width = widthSize;
        // The child gets the spec size minus padding and margins, floored at 0. A positive
        // lp.width can only narrow it, e.g. 300 minus 16 of padding gives 284; lp.width 200 gives
        // 200, while lp.width 400 keeps 284.
        int childWidth = width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
        if (childWidth < 0) {
            childWidth = 0;
        }
        if (lp.width > 0 && lp.width < childWidth) {
            childWidth = lp.width;
        }

        int height = heightSize;
        int childHeight = height - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
        if (childHeight < 0) {
            childHeight = 0;
        }
        if (lp.height > 0 && lp.height < childHeight) {
            childHeight = lp.height;
        }
        int childWidthMeasureSpec = 0;
        int childHeightMeasureSpec = 0;
        // WRAP_CONTENT becomes AT_MOST, and MATCH_PARENT or a fixed size becomes EXACTLY; an
        // UNSPECIFIED parent passes UNSPECIFIED on with the computed size as a hint.
        if (widthSpecMode != MeasureSpec.UNSPECIFIED) {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth,
                    lp.width == LayoutParams.WRAP_CONTENT ?
                            MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
        } else {
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.UNSPECIFIED);
        }

        if (heightSpecMode != MeasureSpec.UNSPECIFIED) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight,
                    lp.height == LayoutParams.WRAP_CONTENT ?
                            MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED);
        }
        childWidthSpec = childWidthMeasureSpec;
        childHeightSpec = childHeightMeasureSpec;
        child.measure(childWidthSpec, childHeightSpec);
    }

    public final void applyMeasuredDimensions() {
        setMeasuredDimension(measuredWidth, measuredHeight);
        if (getChildCount() == 0) {
            return;
        }
        // The child is measured again with the stored specs, so it holds a measurement from this
        // pass as well.
        getChildAt(0).measure(childWidthSpec, childHeightSpec);
    }

    public final void layoutChild(int l, int t, int r, int b) {
        View child = getChildAt(0);
        PaddedLayoutParams lp = (PaddedLayoutParams)child.getLayoutParams();
        int gravity = lp.gravity;
        // -1 is FrameLayout.LayoutParams' unset gravity, which is treated as top-start.
        if (gravity == -1) {
            gravity = Gravity.TOP | Gravity.START;
        }
        int layoutDirection = ViewCompat.getLayoutDirection(this);
        final int paddingLeft = getPaddingLeft();
        // width and height here are the right and bottom edges of the content area in this view's
        // coordinates, not sizes.
        final int width = r - l - getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int height = b - t - getPaddingBottom();
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        int childLeft;
        int childTop;
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // Centres within the padded area, e.g. r - l = 300 with 10px padding on each side
                // gives width 290, and a 100px child lands at 10 + (290 - 10 - 100) / 2 = 100.
                childLeft = paddingLeft + ((width - paddingLeft - childWidth) / 2)
                        + lp.leftMargin - lp.rightMargin;
                break;
            case Gravity.RIGHT:
                childLeft = width - childWidth - lp.rightMargin;
                break;
            // START and END are already resolved to LEFT or RIGHT by getAbsoluteGravity, so LEFT
            // and any other value place the child at the left padding plus its margin.
            case Gravity.START:
            default:
                childLeft = paddingLeft + lp.leftMargin;
                break;
        }

        // Vertical gravity is read from the raw value and needs no direction resolving; an
        // unrecognised value falls back to top placement.
        switch (verticalGravity) {
            case Gravity.TOP:
                childTop = paddingTop + lp.topMargin;
                break;
            case Gravity.CENTER_VERTICAL:
                childTop = paddingTop + ((height - paddingTop - childHeight) / 2)
                        + lp.topMargin - lp.bottomMargin;
                break;
            case Gravity.BOTTOM:
                childTop = height - childHeight -
                        lp.bottomMargin;
                break;
            default:
                childTop = paddingTop + lp.topMargin;
        }
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    @Override
    public PaddedLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PaddedLayoutParams(getContext(), attrs);
    }

    @Override
    public PaddedLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source params carry them.
        return p instanceof MarginLayoutParams
                ? new PaddedLayoutParams((MarginLayoutParams) p)
                : new PaddedLayoutParams(p);
    }

    @Override
    public PaddedLayoutParams generateDefaultLayoutParams() {
        // A child added without params fills the layout in both directions.
        return new PaddedLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params type is converted through generateLayoutParams when the child is added,
        // which keeps the casts in onMeasure and layoutChild valid.
        return p instanceof PaddedLayoutParams;
    }

    /**
     * Extension of FrameLayout.LayoutParams
     */
    public static class PaddedLayoutParams extends FrameLayout.LayoutParams {
        public PaddedLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public PaddedLayoutParams(int width, int height) {
            super(width, height);
        }

        public PaddedLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public PaddedLayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
