/*
 * Draws page-indicator dots: a row of at most maxCircles circles for count pages, each with an
 * optional page-colour fill and an outline, plus one filled circle marking the current page. The
 * radius and spacing come from fixed dp values at construction, and the styled attributes supply
 * only the two colours. onMeasure sizes the row from the same radius and spacing that onDraw uses.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obrito.plugin.R;

/**
 * Draws circle page indicators
 */
public class CircleIndicator extends View {
    /**
     * pagePaint fills every circle, strokePaint outlines it, and fillPaint marks the current page;
     * all three follow the view's alpha.
     */
    public final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float radius;
    public float circleSpacing;
    
    public int count = 0;
    public int maxCircles = 2;
    public int currentPage = 0;

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = getResources();

        //Defaults
        final int defaultRadius = 3;
        final int defaultSpacing = 2;

        //Retrieve styles attributes
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.sypi_CircleIndicator, defStyle, 0);

        pagePaint.setStyle(Paint.Style.FILL);
        // The page colour defaults to opaque black and the fill colour to opaque red when the
        // attributes are absent.
        pagePaint.setColor(a.getColor(R.styleable.sypi_CircleIndicator_sypi_ind_page_color, 0xFF000000));

        strokePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a one-pixel hairline outline.
        strokePaint.setStrokeWidth(0);
        strokePaint.setColor(0xFF000000);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.sypi_CircleIndicator_sypi_ind_fill_color, 0xFFFF0000));

        // The 2dp value is converted to pixels, truncated, then multiplied by 6, e.g. density 2
        // gives 4 * 6 = 24px between circle centres.
        circleSpacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, defaultSpacing, res.getDisplayMetrics()) * 6;

        // A 3dp radius, e.g. 6px at density 2.
        radius = defaultRadius * res.getDisplayMetrics().density;

        a.recycle();

        // Converts the view alpha from 0..1 to the 0..255 paint range.
        final int alpha = (int) (getAlpha() * 255.0);
        pagePaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setCount(int totalCount) {
        this.count = totalCount;
        invalidate();
    }

    public void setCurrentPage(int currentRow) {
        // Clamps the page to 0..count inclusive.
        if (currentRow > this.count) {
            this.currentPage = this.count;
        } else if (currentRow < 0){
           this.currentPage = 0;
        } else {
            this.currentPage = currentRow;
        }
        invalidate();
    }
    
    public void setMaxCirclesDisplayed(int maxCircles) {
        // Does not invalidate; the new limit applies on the next measure or draw.
        this.maxCircles = maxCircles;
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // The null check covers calls that arrive before the field initializers run, such as from
        // the superclass constructor. Returning true tells the framework this view applies the
        // alpha itself.
        if (pagePaint != null) {
            pagePaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
            fillPaint.setAlpha(alpha);
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        
        //Draw page circles
        final int levelPaddingLeft = getPaddingLeft();
        final int levelPaddingRight = getPaddingRight();
        // Each horizontal padding is subtracted twice.
        final int contentWidth = getWidth() - levelPaddingLeft * 2 - levelPaddingRight * 2;
        
        final int paddingTop = getPaddingTop();
        int circleCount = maxCircles >= count ? count : maxCircles;
        final float circleY = (float)paddingTop + radius;

        final float radius2 = levelPaddingLeft * 2 + radius;
        // Centres the row, e.g. contentWidth 200, two circles, spacing 24, radius 6 and no padding
        // give 100 - 1.5 * 24 / 2 + 6 = 88, so the centres are at 88 and 112.
        final float startPosition = (float) ((contentWidth / 2.0F) - ((circleCount - 0.5) * circleSpacing / 2) + radius2);
        float effectiveStartPos = startPosition;

        for (int i = 0; i < circleCount; i++) {
            final float circleX = (i * circleSpacing) + effectiveStartPos;
            // The page fill is skipped when its alpha is 0; the outline is always drawn.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(circleX, circleY, radius, pagePaint);
            }
            canvas.drawCircle(circleX, circleY, radius, strokePaint);
        }

        // A page past the last visible circle is pinned to it, e.g. maxCircles 2 and page 5 fill
        // index 1.
        final int currentPg = currentPage >= maxCircles && maxCircles > 0 ? (maxCircles -1) : currentPage;
        canvas.drawCircle((currentPg*circleSpacing)+effectiveStartPos, circleY, radius, fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (count <= 0) {
            // With no pages the sizes from the measure specs are used, without their mode bits.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
            return;
        }
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public final int measureWidth(int widthMeasureSpec) {
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specSize = MeasureSpec.getSize(widthMeasureSpec);
        final int max = maxCircles >= count ? count : maxCircles;

        int width = specSize;
        // EXACTLY keeps the spec size, AT_MOST caps the desired width at it, and UNSPECIFIED uses
        // the desired width, e.g. 2 circles, radius 6, spacing 24 and no padding give 24 + 12 + 1
        // = 37.
        if (specMode != MeasureSpec.EXACTLY) {
            final int paddingWidth = getPaddingLeft() + getPaddingRight();
            // Width of max circles with centres circleSpacing apart, as used in onDraw, plus 1px.
            int desired = (int) (paddingWidth + (max * 2 * radius) +
                    ((max - 1) * (circleSpacing - 2 * radius)) + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                width = Math.min(desired, specSize);
            } else {
                width = desired;
            }
        }
        return width;
    }

    public final int measureHeight(int heightMeasureSpec) {
        final int specMode = MeasureSpec.getMode(heightMeasureSpec);
        final int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = specSize;

        if (specMode != MeasureSpec.EXACTLY) {
            // Desired height is one circle diameter plus vertical padding.
            int desired = (int) ((2 * radius) + getPaddingTop() + getPaddingBottom());
            if (specMode == MeasureSpec.AT_MOST) {
                height = Math.min(desired, specSize);
            } else {
                height = desired;
            }
        }

        return height;
    }
}
