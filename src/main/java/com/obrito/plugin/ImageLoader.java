/*
 * Wraps one lazily built Picasso instance and the cached screen size for image loading. getPicasso
 * creates the instance under a lock from the SDK's application context. The load methods use that
 * instance to fetch a URL into an ImageView through FitCenterTransform, which sizes to the view's
 * measured size and falls back to the screen size. scaleBitmap then scales the bitmap to fit
 * inside that box while keeping its aspect ratio.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.util.Locale;

/**
 * Centralized controlled access to image loading.
 */
public final class ImageLoader {
    /**
     * Null until ensureScreenSize or measureScreen runs. ensureScreenSize tests this null width so
     * the screen is measured only once.
     */
    public static Integer screenWidth;
    public static Integer screenHeight;
    @SuppressLint("StaticFieldLeak")
    public static Picasso picasso;

    public static Integer getScreenWidth() {
        return screenWidth;
    }

    public static Integer getScreenHeight() {
        return screenHeight;
    }

    /**
     * Guards both creation of the shared Picasso instance and indicator changes on it.
     */
    public static final Object lock = new Object();

    /**
     * Builds the Picasso instance and caches the screen size up front, so later loads find both
     * ready.
     */
    public static void initialize() {
        getPicasso();
        ensureScreenSize();
    }

    public static void setIndicatorsEnabled(boolean enabled) {
        synchronized (lock) {
            Picasso p = getPicasso();
            if (p != null) {
                // getPicasso can return null when there is no context or building failed, and the
                // call is skipped in that case.
                p.setIndicatorsEnabled(enabled);
            }
        }
    }

    public static Picasso getPicasso() {
        synchronized (lock) {
            // Built only once, and later calls return the same instance. With no SDK context null
            // is returned, and the next call tries again.
            if (picasso == null) {
                Context context = SypiSdk.getInstance().getAppContext();
                if (context == null) {
                    Logger.logWarn("", "No context can't initialize image loading");
                    return picasso;
                }

                try {
                    // Using the application context keeps the cached instance from holding on to
                    // an activity.
                    context = context.getApplicationContext();
                    Picasso.Listener errorHandler = new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso _picasso, Uri uri, Exception exception) {
                            Logger.logException(exception);
                        }
                    };

                    picasso = new Picasso.Builder(context)
                            .downloader(new OkHttp3Downloader(context))
                            .memoryCache(new LruCache(context))
                            .listener(errorHandler)
                            .build();

                    // Debug indicators are switched on only when logging is enabled.
                    if (Logger.isEnabled()) {
                        picasso.setIndicatorsEnabled(true);
                    }
                } catch (Throwable exception) {
                    // Any failure while building leaves picasso null, so the caller gets null and
                    // a later call retries the build.
                    Logger.logException(exception);
                }
            }

            return picasso;
        }
    }

    public static void loadImage(String url, ImageView imageView) {
        // A placeholder of 0 means none; loadImageWithPlaceholder skips the placeholder for 0.
        loadImageAsync(url, imageView, 0);
    }

    public static void loadImageWithPlaceholder(String url, ImageView imageView, int placeholderResource) {
        Picasso picasso = getPicasso();
        if (picasso == null) {
            Logger.logError("", "Image loading has not been initialized");
            return;
        }

        RequestCreator request;
        // A null url is handed to Picasso as a null Uri, while a blank or whitespace-only url is
        // rejected with an exception.
        if (url == null) {
            request = picasso.load((Uri) null);
        } else if (url.trim().length() == 0) {
            throw new IllegalArgumentException("Path must not be empty.");
        } else {
            Uri uri = Uri.parse(url);
            request = picasso.load(uri);
        }

        // set a fit center transform from either view size, screen size, or image size
        Transformation transform = new FitCenterTransform(imageView);

        // The key carries the target size, for example "GlideFitCenterTransform_w:1080_h:600", so
        // Picasso caches one result per box size.
        if (transform.key() == null) {
            throw new IllegalArgumentException("Transformation key must not be null.");
        }
        request.transform(transform);
        request.noFade();

        // The drawable is looked up from the view's resources only when a nonzero resource id is
        // given.
        if (placeholderResource != 0) {
            request.placeholder(imageView.getResources().getDrawable(placeholderResource));
        }

        request.into(imageView);
    }

    public static void loadImageAsync(final String url, final ImageView imageView, final int placeholderResource) {
        // A null or empty url and a null view are logged and dropped here. The actual load is
        // deferred to the main thread through DeferredRunnable.
        if (TextUtils.isEmpty(url)) {
            Logger.logError("SyPI", "Unable to load image. Bad url");
            return;
        } else if (imageView == null) {
            Logger.logError("SyPI", "Unable to load image. Null imageView");
            return;
        }

        MainThread.post(new DeferredRunnable(url, imageView, placeholderResource));
    }

    public static Bitmap.Config getSafeConfig(Bitmap bitmap) {
        // Falls back to ARGB_8888 when the source reports no config, so createBitmap always
        // receives one.
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    public static void measureScreen() {
        // Resources.getSystem() gives the whole display size in pixels, independent of any
        // activity.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    public static void ensureScreenSize() {
        if (screenWidth == null) {
            measureScreen();
        }
    }

    public static Bitmap fitCenter(Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width, height);
    }

    public static Bitmap scaleBitmap(Bitmap toTransform, int width, int height) {
        // Example: a 400x200 source in a 100x100 box gives scale min(0.25, 0.5) = 0.25 and a
        // 100x50 output. A 200x100 source in a 400x400 box scales by 2 to 400x200.
        if (toTransform.getWidth() == width && toTransform.getHeight() == height) {
            return toTransform;
        }

        float scale = Math.min(((float) width / toTransform.getWidth()), ((float) height / toTransform.getHeight()));

        int outWidth = (int) (toTransform.getWidth() * scale);
        int outHeight = (int) (toTransform.getHeight() * scale);
        // Truncation to int can land back on the source size, in which case the source is returned
        // untouched.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }

        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, getSafeConfig(toTransform));
        if (result != null) {
            // provide the source bitmap alpha property to the new bitmap (could be transparent)
            result.setHasAlpha(toTransform.hasAlpha());
        }

        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        canvas.drawBitmap(toTransform, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.setBitmap(null);

        // The source is recycled only on this path, where a new bitmap is returned, so it must not
        // be used afterwards.
        toTransform.recycle();

        return result;
    }

    public static class FitCenterTransform implements Transformation {
        public final int targetWidth;
        public final int targetHeight;
        public final String cacheKey;

        public FitCenterTransform(View imageView) {
            ensureScreenSize();
            // A view not yet measured reports 0, so the screen size is used instead.
            // ensureScreenSize above guarantees the screen size has been measured.
            targetWidth = imageView.getMeasuredWidth() < 1 ? getScreenWidth() : imageView.getMeasuredWidth();
            targetHeight = imageView.getMeasuredHeight() < 1 ? getScreenHeight() : imageView.getMeasuredHeight();
            cacheKey = String.format(Locale.US, "GlideFitCenterTransform_w:%d_h:%d", targetWidth, targetHeight);
        }

        @Override
        public String key() {
            return cacheKey;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int width;
            int height;

            // A target of -1 uses the screen size and -2 uses the source's own size. Any other
            // value is used as is.
            if (targetWidth == -1) {
                width = getScreenWidth();
            } else if (targetWidth == -2) {
                width = source.getWidth();
            } else {
                width = targetWidth;
            }
            if (targetHeight == -1) {
                height = getScreenHeight();
            } else if (targetHeight == -2) {
                height = source.getHeight();
            } else {
                height = targetHeight;
            }

            return fitCenter(source, width, height);
        }
    }
}
