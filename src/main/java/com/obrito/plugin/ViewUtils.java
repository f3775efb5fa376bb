/*
 * Static view helpers: detaching a view, pixel sizes for the status bar and action bar with
 * density-based fallbacks, dp to px conversion, and WebView setup. configureWebView installs
 * LinkWebViewClient, which sends every navigated URL to an outside activity instead of loading it
 * in the web view. ProgressChromeClient is a separate client that mirrors page load progress on an
 * optional ProgressBar.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URISyntaxException;
import java.util.Locale;

public class ViewUtils {

    /**
     * Removes the view from its parent if it is attached
     */
    public static void removeFromParent(View view) {
        // Any Throwable is ignored, for example a ClassCastException when the parent is not a
        // ViewGroup, or a null view.
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent == null) {
                return;
            }
            parent.removeView(view);
        }
        catch(Throwable ignored) {}
    }

    public static int getStatusBarHeight(Context context) {
        // Prefers the platform status_bar_height dimension from the current activity's resources.
        // With no activity or no such resource, it falls back to 25dp on the system display
        // metrics: e.g. 25 × 2.75 density = 68.75, which the int cast truncates to 68.
        Context activity = SypiSdk.getCurrentActivity(context);
        float h = 0;
        if (activity != null) {
            Resources resources = activity.getResources();
            int statusBarHeightResourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightResourceId > 0) {
                h = resources.getDimensionPixelSize(statusBarHeightResourceId);
            }
            else { // cant be found, 25dp ..
                h = ViewUtils.dpToPx(ViewUtils.getDisplayMetrics(), 25);
            }
        }
        else {
            h = ViewUtils.dpToPx(ViewUtils.getDisplayMetrics(), 25);
        }
        return (int)h;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float dpToPx(float dp) {
        // Uses the system display metrics rather than a context's, so the result follows the
        // device default density.
        float px = dp * getDisplayMetrics().density;
        return px;
    }

    public static float dpToPx(DisplayMetrics metrics, float dp) {
        float px = dp * metrics.density;
        return px;
    }


    public static int getMeasuredSize(int measureSpec) {
        int size = View.MeasureSpec.getSize(measureSpec);
        // Clamps to zero, so callers never get a negative size.
        return size < 0 ? 0 : size;
    }

    public static int getActionBarHeight(Context context) {
        if (context == null) {
            // 56dp is the fallback height for a null context or an actionBarSize attribute that
            // cannot be resolved.
            return (int) dpToPx(getDisplayMetrics(), 56);
        }
        TypedValue typedValue = new TypedValue();
        if (context.getTheme() != null) {
            if (!context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                // couldn't be found
                return (int) dpToPx(getDisplayMetrics(), 56);
            }
        }
        // The resolved dimension is converted with the system display metrics. With a null theme,
        // the TypedValue stays unset and converts to 0.
        return TypedValue.complexToDimensionPixelSize(typedValue.data, getDisplayMetrics());
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public static void configureWebView(ViewGroup parent, WebView webView) {
        // Nothing is configured when either argument is null, because the touch listener below
        // needs the parent.
        if (parent == null || webView == null) {
            return;
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // setup the web view
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and database storage are on, while LOAD_NO_CACHE loads content
        // from the network instead of the HTTP cache.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // setup the zoom controls
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // keep the parent from intercepting touches meant for the web view
        webView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent and its ancestors, such as a surrounding ScrollView, from
                // taking over the gesture. Returning false lets the web view still handle the
                // event itself.
                parent.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        webView.setWebViewClient(new LinkWebViewClient());
    }

    /**
     * LinkWebViewClient opens loaded links outside of the web view.
     */
    public static class LinkWebViewClient extends WebViewClient {

        public final void openIntentUrl(Context context, String url) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector and adding BROWSABLE leaves the target
                    // to intent resolution. The activity starts only when resolveActivity finds a
                    // default match.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = context.getPackageManager();
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        context.startActivity(intent);
                    }
                }
            } catch (URISyntaxException uriSyntaxException) {
                Logger.logException(uriSyntaxException);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Logs the error code and description before the default handling.
            Logger.logError("sypi",
                            String.format(Locale.US,"webview-error [%d] %s", errorCode, description));
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent://")) {
                Context context = view.getContext();
                openIntentUrl(context, url);
                return true;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Context context = view.getContext();
                // Unlike openIntentUrl, this does not check resolution first, so an unhandled
                // scheme raises ActivityNotFoundException, which is caught and logged.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    Logger.logException(activityNotFoundException);
                }
                return true;
            }
        }

    }

    public static class ProgressChromeClient extends WebChromeClient {

        public ProgressBar progressBar;

        public ProgressChromeClient() {
            this.progressBar = null;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Without a progress bar, updates are ignored.
            if (progressBar == null) {
                return;
            }
            // Example: 40 shows the bar and sets 40, while 100 sets 100 and then hides it. A later
            // load below 100 shows the bar again.
            if (newProgress < 100 && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
