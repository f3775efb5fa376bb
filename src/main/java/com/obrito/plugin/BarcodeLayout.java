/*
 * Holds a barcode pager and keeps its barcode keys and types across state save and restore. A
 * static weak reference points at the live layout. updateLayoutHeight can be called from any
 * thread: it posts to the main thread, looks that layout up, and sizes its pager container from
 * BarcodeImageView's largest dimensions plus the static extra height.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrito.plugin.widget.BarcodeImageView;
import com.obrito.plugin.widget.PagerContainer;

import java.lang.ref.WeakReference;

public class BarcodeLayout extends LinearLayout {

    public PagerContainer pagerContainer;

    public String barcodeKey;
    public String barcodeType;
    public String partnerIdKey;
    public String partnerIdBcType;

    /**
     * Weak, so holding it does not keep a layout alive; while it is empty or cleared,
     * updateLayoutHeight returns without doing anything.
     */
    public static WeakReference<BarcodeLayout> instanceRef = new WeakReference<>(null);
    public static int extraHeight = 0;

    public static WeakReference getInstanceRef() {
        return instanceRef;
    }

    public static int getExtraHeight() {
        return extraHeight;
    }

    /**
     * Sizes the pager to the tallest barcode plus the extra height.
     */
    public static void updateLayoutHeight() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {

                BarcodeLayout bl = (BarcodeLayout) getInstanceRef().get();

                if (bl == null) {
                    return;
                }

                ViewGroup.LayoutParams layoutParams = getPagerContainer(bl).getLayoutParams();
                int[] maxDimensions = BarcodeImageView.getMaxDimensions();

                if(layoutParams == null) {
                    // -1 is MATCH_PARENT, so the pager fills the width; the height is the second
                    // max dimension plus extraHeight, e.g. 300 + 40 gives 340 pixels.
                    layoutParams = new ViewGroup.LayoutParams(-1, maxDimensions[1] + getExtraHeight());
                } else {
                    layoutParams.width = -1;
                    layoutParams.height = maxDimensions[1] + getExtraHeight();
                }

                // Set again even when the existing params were changed in place, so the view picks
                // up the new size.
                getPagerContainer(bl).setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that onSaveInstanceState did not write goes straight to the superclass.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle b = (Bundle) state;
        // These keys must match the ones written in onSaveInstanceState.
        barcodeKey = b.getString("sypi.dcBarcodeKey");
        barcodeType = b.getString("sypi.dcBarcodeType");
        partnerIdKey = b.getString("sypi.partnerIdKey");
        partnerIdBcType = b.getString("sypi.partnerIdbcTypeKey");
        super.onRestoreInstanceState(b.getParcelable("saved_instance"));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        // The superclass state is nested under its own key, so restore can hand it back unchanged.
        b.putParcelable("saved_instance", super.onSaveInstanceState());
        b.putString("sypi.dcBarcodeKey", barcodeKey);
        b.putString("sypi.dcBarcodeType", barcodeType);
        b.putString("sypi.partnerIdKey", partnerIdKey);
        b.putString("sypi.partnerIdbcTypeKey", partnerIdBcType);
        return b;
    }

    protected BarcodeLayout(Context context) {
        super(context);
    }

    public static PagerContainer getPagerContainer(BarcodeLayout barcodeLayout)
    {
        return barcodeLayout.pagerContainer;
    }
}
