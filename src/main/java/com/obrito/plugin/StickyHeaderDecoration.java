/*
 * RecyclerView decoration that draws the section header of the top visible item over the list and
 * pushes it up when the next header reaches it. On each draw it inflates and binds a fresh header
 * through the HeaderAdapter, then measures it to the list's width. It then finds the child under
 * the header's bottom edge. The adapter decides which positions are headers, which header each
 * position belongs to, and which layout it uses.
 */
package com.obrito.plugin;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    public HeaderAdapter adapter;

    public interface HeaderAdapter {
        boolean isHeader(int position);

        int getHeaderPosition(int position);

        void bindHeader(View view, int position);

        int getHeaderLayout(int position);
    }

    public StickyHeaderDecoration(HeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Child 0 is the topmost laid-out child; with no children nothing is drawn.
        View view = parent.getChildAt(0);
        if (view == null) return;

        int currentPosition = parent.getChildAdapterPosition(view);
        // Children without an adapter position are skipped for this frame.
        if (currentPosition == RecyclerView.NO_POSITION) return;

        View currentHeader = getHeaderView(currentPosition, parent);
        layoutHeader(parent, currentHeader);

        View childInContact = findChildAt(parent, currentHeader.getBottom());
        // When the item touching the header's bottom is itself a header, the sticky header is
        // drawn shifted up; otherwise it stays at the top.
        if (childInContact != null && adapter.isHeader(parent.getChildAdapterPosition(childInContact))) {
            drawPinnedHeader(c, currentHeader, childInContact);
        } else {
            drawHeader(c, currentHeader);
        }
    }

    public final View getHeaderView(int position, RecyclerView parent) {
        int headerPosition = adapter.getHeaderPosition(position);
        int layoutId = adapter.getHeaderLayout(headerPosition);
        // A new view is inflated and bound on every draw; attachToRoot false uses the parent only
        // for layout params.
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        adapter.bindHeader(header, headerPosition);
        return header;
    }

    public final void layoutHeader(ViewGroup parent, View header) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        // Parent padding is subtracted from the width, and the unspecified height lets the header
        // take its own requested height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidthSpec, childHeightSpec);
        // Laid out at 0,0, so getBottom equals the measured height and serves as the contact line.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    public final View findChildAt(RecyclerView parent, int y) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Top is inclusive and bottom exclusive, so a y exactly on a boundary picks the lower
            // child.
            if (child.getBottom() > y && child.getTop() <= y) return child;
        }
        return null;
    }

    public final void drawPinnedHeader(Canvas canvas, View header, View childInContact) {
        canvas.save();
        // E.g. header height 48 with the next header's top at 30 gives an offset of -18, so the
        // sticky header's bottom meets the next header's top.
        canvas.translate(0, childInContact.getTop() - header.getHeight());
        header.draw(canvas);
        canvas.restore();
    }

    public final void drawHeader(Canvas canvas, View header) {
        canvas.save();
        // A zero offset draws the header flush with the top of the list.
        canvas.translate(0, 0);
        header.draw(canvas);
        canvas.restore();
    }
}
