/*
 * A vertical layout that holds an optional title above a WebView whose load progress drives a
 * progress bar. initWebView inflates the layout, binds the title, gives a ProgressChromeClient the
 * progress bar and configures the WebView. The remaining methods forward loading and back
 * navigation to that WebView, and setTitle hides the title view when the title is empty.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebContentView extends LinearLayout {

    public WebView webView;
    public TextView titleView;

    public WebContentView(Context context) {
        super(context);
        initWebView();
    }

    /**
     * Passes every touch on this layout to the WebView and returns its result as the consumed
     * flag.
     */
    private boolean onWebTouch(View ignored, MotionEvent event) {
        return webView.onTouchEvent(event);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public final void initWebView() {

        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_web, this, true);

        titleView = findViewById(R.id.sypi_web_text_title);

        ViewUtils.ProgressChromeClient chromeClient = new ViewUtils.ProgressChromeClient();

        ProgressBar webProgressBar = findViewById(R.id.webProgressBar);
        // The progress bar is handed to the chrome client before that client is installed on the
        // WebView below.
        chromeClient.setProgressBar(webProgressBar);

        webView = findViewById(R.id.sypi_web_view);
        ViewUtils.configureWebView(this, webView);
        webView.setWebChromeClient(chromeClient);
        webView.setVerticalScrollBarEnabled(false);

        setOnTouchListener(this::onWebTouch);

    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * Resolves the string resource and goes through setTitle(String), so an empty resource string
     * also hides the title.
     */
    public void setTitle(int id) {
        setTitle(getResources().getString(id));
    }

    public void applyTheme(ConfigManager config) {

        ThemeStyler varStyler = config.getStyles();
        varStyler.applyBackground(this);
        varStyler.applyPrimaryBackground(titleView);
        varStyler.applySurfaceBackground(titleView);
    }

    public void setTitle(String title) {

        // A null or empty title hides the title view, but the text is set either way.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        titleView.setText(title);
    }

    public void loadHtml(String html) {
        // Both the base URL and the history URL are null, so relative links in the HTML have no
        // base to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

}
