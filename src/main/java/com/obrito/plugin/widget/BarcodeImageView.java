/*
 * Renders a barcode as a bitmap drawn centred in this view, with the encoding done on a background
 * task. setBarcodeTypeName maps a type name to a BarcodeFormat and hands off to setBarcode, which
 * stores the data and type and starts a BarcodeLoadTask. The task encodes at the view's maximum
 * size from resources, scales the module matrix to whole-pixel blocks, trims rows and, on the UI
 * thread, stores the bitmap, sizes the layout params to it and records the largest size in a
 * static array shared by every instance under LOCK. Saved state holds only the data and type,
 * never the bitmap, so a missing bitmap is rebuilt when the view is attached.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.obrito.plugin.BarcodeLayout;
import com.obrito.plugin.BarcodeWriter;
import com.google.zxing.common.BitMatrix;
import com.obrito.plugin.Logger;
import com.obrito.plugin.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class BarcodeImageView extends View {
    /**
     * Guards MAX_DIMENSIONS, which is shared by all instances and holds the largest width at index
     * 0 and height at index 1 seen so far; the values only grow.
     */
    public static Object LOCK = new Object();
    public static int[] MAX_DIMENSIONS = new int[]{0,0};

    public Bitmap bitmap = null;
    public String barcodeKey = null;
    public BarcodeFormat barcodeType = null;
    public int maxWidth, maxHeight;
    public int measuredWidth, measuredHeight;
    public int centerX, centerY;

    public BarcodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadDimensions();
    }

    public BarcodeImageView(Context context) {
        super(context);

        loadDimensions();
    }

    /**
     * Hands back a copy taken under the lock, so callers can neither change the shared array nor
     * see a half-updated pair.
     */
    public static int[] getMaxDimensions() {
        synchronized (LOCK) {
            return Arrays.copyOf(MAX_DIMENSIONS, MAX_DIMENSIONS.length);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Rebuilds the bitmap when data and type are known but no bitmap exists, as when the key
        // and type came only from saved state.
        if (bitmap == null && !TextUtils.isEmpty(barcodeKey) && barcodeType != null) {
            startLoad();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        // centerX and centerY come from onMeasure; since the view is measured to the bitmap's own
        // size, left and top work out to 0, e.g. width 101 gives centerX 50 and 101/2 = 50.
        final float left = centerX - bitmap.getWidth()/2;
        final float top = centerY - bitmap.getHeight()/2;

        canvas.drawBitmap(bitmap, left, top, null);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Before a bitmap exists the view reserves the maximum size from resources; the incoming
        // measure specs are ignored either way.
        if (bitmap == null) {
            measuredWidth = maxWidth;
            measuredHeight = maxHeight;
        } else {
            measuredWidth = bitmap.getWidth();
            measuredHeight = bitmap.getHeight();
        }

        centerX = measuredWidth/2;
        centerY = measuredHeight/2;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final Bundle bundle = (Bundle)state;
        // These keys must match the ones written in onSaveInstanceState, with the superclass state
        // nested under "saved_instance".
        barcodeKey = bundle.getString("sypi.dcBarcodeKey");
        barcodeType = (BarcodeFormat) bundle.getSerializable("sypi.dcBarcodeType");
        super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putString("sypi.dcBarcodeKey", barcodeKey);
        bundle.putSerializable("sypi.dcBarcodeType", barcodeType);
        return bundle;
    }

    public final void loadDimensions() {
        final Resources resources = getContext().getResources();
        maxWidth = resources.getDimensionPixelSize(R.dimen.sypi_maxBarcodeWidth);
        maxHeight = resources.getDimensionPixelSize(R.dimen.sypi_maxBarcodeHeight);
    }

    public final void startLoad() {
        // Each call starts a new task and earlier tasks keep running; every task that succeeds
        // replaces the bitmap when it finishes. The Void arguments are not read by doInBackground.
        new BarcodeLoadTask(this, barcodeKey, barcodeType).execute(new Void[]{null, null});
    }

    public static Bitmap setBitmap(BarcodeImageView v, Bitmap bitmap) {
        v.bitmap = bitmap;
        return bitmap;
    }

    public static int getMaxWidth(BarcodeImageView v) {
        return v.maxWidth;
    }

    public static int getMaxHeight(BarcodeImageView v) {
        return v.maxHeight;
    }

    /**
     * Keeps a running maximum per axis, e.g. calls with (300, 100) then (200, 150) leave (300,
     * 150).
     */
    public static void updateMaxDimensions(int width, int height) {
        synchronized (LOCK) {
            if (width > MAX_DIMENSIONS[0]) {
                MAX_DIMENSIONS[0] = width;
            }
            if (height > MAX_DIMENSIONS[1]) {
                MAX_DIMENSIONS[1] = height;
            }
        }
    }

    /**
     * A blank name or "none" leaves the current barcode as it is. Names match case-insensitively,
     * "coupon1d" shares CODE_128, and any unrecognised name falls back to QR_CODE.
     */
    public void setBarcodeTypeName(String data, String typeName) {
        if (!TextUtils.isEmpty(typeName) && !"none".equalsIgnoreCase(typeName)) {
            BarcodeFormat type;
            if ("pdf417".equalsIgnoreCase(typeName)) {
                type = BarcodeFormat.PDF_417;
            } else if ("CODE39".equalsIgnoreCase(typeName)) {
                type = BarcodeFormat.CODE_39;
            } else if ("CODE128".equalsIgnoreCase(typeName) || "coupon1d".equalsIgnoreCase(typeName)) {
                type = BarcodeFormat.CODE_128;
            } else if ("DATAMATRIX".equalsIgnoreCase(typeName)) {
                type = BarcodeFormat.DATA_MATRIX;
            } else if ("UPC".equalsIgnoreCase(typeName)) {
                type = BarcodeFormat.UPC_A;
            } else if ("ITF".equalsIgnoreCase(typeName)) {
                type = BarcodeFormat.ITF;
            } else {
                type = BarcodeFormat.QR_CODE;
            }
            setBarcode(data, type);
        }
    }

    /**
     * Set the barcode data and type (barcode rendering will occur asynchronously as necessary)
     * @param data Barcode data
     * @param type Barcode type
     */
    public void setBarcode(String data, BarcodeFormat type) {
        // Skips a reload when both data and type are unchanged; null data never matches here, so
        // it always starts a load.
        if (barcodeKey != null && barcodeKey.equals(data) && barcodeType != null && barcodeType == type) {
            return;
        }
        barcodeKey = data;
        barcodeType = type;
        startLoad();
    }

    public static class BarcodeLoadTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The view is held weakly, so a pending task does not keep a detached view alive; the
         * target size is captured on the calling thread when the task is built.
         */
        public final WeakReference<BarcodeImageView> viewRef;
        public final String barcodeKey;
        public final BarcodeFormat barcodeType;
        public final int width, height;

        public BarcodeLoadTask(BarcodeImageView view, String barcodeKey, BarcodeFormat barcodeType) {
            viewRef = new WeakReference<BarcodeImageView>(view);
            this.barcodeKey = barcodeKey;
            this.barcodeType = barcodeType;
            width = getMaxWidth(view);
            height = getMaxHeight(view);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            final BarcodeWriter writer = new BarcodeWriter();
            Bitmap bitmap = null;
            try {
                final BitMatrix bitMatrix = writer.encode(barcodeKey, barcodeType, width, height);
                bitmap = renderBitmap(bitMatrix);
            } catch (Throwable e) {
                Logger.logException(e);
            }
            return bitmap;
        }

        public final Bitmap renderBitmap(BitMatrix matrix) {
            final int matrixWidth = matrix.getWidth();
            final int matrixHeight = matrix.getHeight();
            int scaleX = 0, scaleY = 0;
            // The longer matrix side is scaled to fill its maximum, and the shorter side is scaled
            // to the size that keeps the aspect ratio. Example: a 100x30 matrix with width 400
            // gives scaleX = 4; scaledValue(400, 30, 100) = 120, so scaleY = floor(120/30) = 4.
            // Flooring keeps the result at or under the target.
            if (matrixWidth > matrixHeight) { // scale to width
                scaleX = scaleFactor(matrixWidth, width);
                scaleY = scaleFactor(matrixHeight, scaledValue(width, matrixHeight, matrixWidth));
            } else { // scale to height
                scaleY = scaleFactor(matrixHeight, height);
                scaleX = scaleFactor(matrixWidth, scaledValue(height, matrixWidth, matrixHeight));
            }

            int px = 0;
            // Pixels are laid out row-major: each module is repeated scaleX times across, and each
            // matrix row is emitted scaleY times.
            final int[] pixels = new int[matrixWidth*scaleX*matrixHeight*scaleY];

            for (int r = 0; r < matrixHeight; r++) {
                for (int s = 0; s < scaleY; s++) {
                    for (int c = 0; c < matrixWidth; c++) {
                        // BitMatrix.get takes the column first, then the row.
                        final int color = matrix.get(c, r) ? Color.BLACK : Color.WHITE;
                        for (int t = 0; t < scaleX; t++) {
                            pixels[px++] = color;
                        }
                    }
                }
            }

            final int chunkWidth = matrixWidth*scaleX;
            final int chunkHeight = matrixHeight*scaleY;
            int[] trim = trimBlankRows(pixels, chunkWidth, chunkHeight);
            // The bitmap height comes from the trimmed length, since the trim removes whole rows
            // of chunkWidth pixels.
            final int trimHeight = trim.length / chunkWidth;
            final Bitmap bitmap = Bitmap.createBitmap(chunkWidth, trimHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(trim, 0, chunkWidth, 0, 0, chunkWidth, trimHeight);
            return bitmap;
        }

        /**
         * Largest whole multiple of value that fits in target, e.g. (30, 120.0) gives 4.
         */
        public static int scaleFactor(int value, double target) {
            return (int)Math.floor(target / value);
        }

        /**
         * Returns target * numerator / denominator as a double, e.g. (400, 30, 100) gives 120.0.
         */
        public static double scaledValue(int target, int numerator, int denominator) {
            return (double)numerator / denominator * target;
        }

        /**
         * Each scan stops at the first row, counting from that end, that holds a non-white pixel.
         * cropTop and cropBottom take the index of the last row in which a white pixel was checked
         * before the scan stopped.
         */
        public static int[] trimBlankRows(int[] pixels, int chunkWidth, int chunkHeight) {
            int cropTop = 0, cropBottom = chunkHeight - 1;
            boolean emptyRow;

            for (int r = 0; r < chunkHeight; r++) {
                final int base = r * chunkWidth;
                emptyRow = true;
                for (int c = 0; c < chunkWidth; c++) {
                    if (pixels[base + c] != Color.WHITE) {
                        emptyRow = false;
                        break;
                    }
                    cropTop = r;
                }
                if (!emptyRow) {
                    break;
                }
            }

            for (int r = chunkHeight - 1; r >= 0; r--) {
                final int base = r * chunkWidth;
                emptyRow = true;
                for (int c = 0; c < chunkWidth; c++) {
                    if (pixels[base + c] != Color.WHITE) {
                        emptyRow = false;
                        break;
                    }
                    cropBottom = r;
                }
                if (!emptyRow) {
                    break;
                }
            }

            // When neither index moved, the original array is returned; otherwise the copy covers
            // whole rows from cropTop up to, but not including, row cropBottom.
            if (cropTop != 0 || cropBottom != (chunkHeight - 1)) {
                return Arrays.copyOfRange(pixels, cropTop*chunkWidth, cropBottom*chunkWidth);
            }
            return pixels;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A null result from a failed encode is dropped, leaving the view as it was.
            if (bitmap == null) {
                return;
            }
            // The view may already have been garbage-collected while the task ran.
            final BarcodeImageView v = viewRef.get();
            if (v == null) {
                return;
            }
            // The layout params are sized to the bitmap, so the parent allots the view exactly the
            // bitmap's size.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            } else {
                params.width = bitmap.getWidth();
                params.height = bitmap.getHeight();
            }

            // The shared maximum is recorded before the bitmap is set and before
            // BarcodeLayout.updateLayoutHeight runs.
            updateMaxDimensions(params.width, params.height);
            setBitmap(v, bitmap);
            v.setLayoutParams(params);
            v.invalidate();

            BarcodeLayout.updateLayoutHeight();
        }
    }
}
