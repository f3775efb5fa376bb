/*
 * Declares the tracking contract: page, session and instance identifiers, a settable session id
 * and suspended flag, screen start and end hooks tied to an Activity, payload logging, WebView
 * syncing, random long generation and an explicit upload call.
 */
package com.belnevio.uba;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

public interface Uba {
    long getPageId();

    String getSessionId();

    boolean getSuspended();

    String getUbaId();

    String getUbaSessionId();

    void logEvent(Payload payload);

    long randomLargeLong();

    void screenEnd(Activity activity);

    /**
     * Overload that also takes a View; the other screenStart passes only the Activity, name and
     * id.
     */
    void screenStart(Activity activity, View view, String screenName, Integer screenId);

    void screenStart(Activity activity, String screenName, Integer screenId);

    void setSessionId(String sessionId);

    void setSuspended(boolean suspended);

    void syncWebView(WebView webView);

    void upload();
}
