/*
 * Shows a centred horizontal row of dot images, one per page. addDots rebuilds the row with the
 * first dot selected, setPosition swaps the selected and default drawables, and setColor tints
 * every dot. Each child is cast to ImageView, so the layout must hold only the dots it creates.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrito.plugin.R;

public class DotsIndicator extends LinearLayout {
    public int color;
    
    public DotsIndicator(Context context) {
        this(context, null);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public DotsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }
    
    public float dpToPx(float dp) {
        // Converts dp to pixels by screen density, e.g. 2dp at density 3 gives 6px.
        float px = dp * getResources().getDisplayMetrics().density;
        return px;
    }
    
    public final void initLayout() {
        setGravity(Gravity.CENTER);
    }
    
    public void setColor(int color) {
        this.color = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView)getChildAt(i)).setColorFilter(color);
        }
    }
    
    public void setPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            // A position outside 0..count-1 leaves every dot showing the default drawable.
            if (i == position) {
                imageView.setImageResource(R.drawable.sypi_dot_selected);
            } else {
                imageView.setImageResource(R.drawable.sypi_dot_default);
            }
        }
    }
    
    public void addDots(int nbDots) {
        // Old dots are removed first so the row holds exactly nbDots children.
        removeAllViews();
        for (int i = 0; i < nbDots; i++) {
            ImageView imageView = new ImageView(getContext());

            if (i == 0) {
                imageView.setImageResource(R.drawable.sypi_dot_selected);
            } else {
                imageView.setImageResource(R.drawable.sypi_dot_default);
            }

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            
            // Neighbouring dots each get 2dp on their shared side, giving 4dp between dots and
            // none at the outer ends.
            int startMargin = (i==0) ? 0 : (int)dpToPx(2);
            int endMargin = (i==nbDots-1) ? 0 : (int)dpToPx(2);
            
            params.setMarginStart(startMargin);
            params.setMarginEnd(endMargin);
            
            // Tints with the colour last given to setColor, so dots added later keep the same
            // tint.
            imageView.setColorFilter(color);
            
            addView(imageView, params);
        }
    }

}
