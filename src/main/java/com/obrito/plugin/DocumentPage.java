/*
 * Shows a page in a themed web view, either the HTML of a DocumentSource or, without one,
 * fallbackText loaded as a URL. With a document the toolbar gains a Share item that hands the
 * document's file to another app through a chooser. reload moves the web view back one step, and
 * isLoaded reports whether such a step exists, both through the weak view reference set by
 * createView.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Screen implementation created from a given html document
 */
public class DocumentPage
        implements ScreenFactory<View>, LookupFlow, ToolbarConfigurable {
    public final SypiSdk app;
    public final String title;
    /**
     * Only used when document is null, where createView passes it to loadUrl; the document
     * constructor leaves it empty.
     */
    public final String fallbackText;
    public final DocumentSource document;
    public WeakReference<WebContentView> viewRef = new WeakReference<>(null);
    /**
     * Must be set before createView; while empty, no screen-view event is sent.
     */
    public String eventLabel = "";

    public DocumentPage(SypiSdk app, String title, String fallbackText) {
        this.app = app;
        this.title = title;
        this.fallbackText = fallbackText;
        this.document = null;
    }

    public DocumentPage(SypiSdk app, String title, DocumentSource document) {
        this.app = app;
        this.title = title;
        this.document = document;
        this.fallbackText = "";
    }

    public void setEventLabel(String value) {
        this.eventLabel = value;
    }

    @Override
    public void reload() {
        WebContentView view = this.viewRef.get();
        if (view != null) {
            // When the view has been collected, nothing happens.
            view.goBack();
        }
    }

    @Override
    public boolean isLoaded() {
        WebContentView view = this.viewRef.get();
        // Returns false when no view is alive.
        return view != null && view.canGoBack();
    }

    @Override
    public View createView(Context context) {
        WebContentView view = new WebContentView(context);
        this.viewRef = new WeakReference<>(view);
        view.applyTheme(this.app.getConfigManager());

        if (document != null) {
            view.loadHtml(document.getHtml());
        } else {
            view.loadUrl(fallbackText);
        }

        if (!TextUtils.isEmpty(eventLabel)) {
            app.getMetricsTracker().screenView(eventLabel).send();
        }
        return view;
    }

    @Override
    public void configureToolbar(ActionBarController actionBar) {
        actionBar.setTitle(title);
        // The Share item only exists when a document backs the page, which is why shareDocument's
        // null branch just returns true.
        if (document != null) {
            actionBar.addMenuItem("Share", R.drawable.sypi_download_icon, this::shareDocument);
        }
    }

    public boolean shareDocument(MenuItem item) {
        if (document == null) {
            return true;
        }
        File file = document.getFile();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI for the document's file comes from PdfStatementHandler; the read-permission flag
        // lets the chosen app open it.
        intent.setDataAndType(PdfStatementHandler.getPdfUri(app.getAppContext(), file), "text/html");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent = Intent.createChooser(intent, null);
        // The chooser is started from the host's current activity rather than from the context
        // that created the view.
        SypiSdk.getCurrentActivity().startActivity(intent);
        return true;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

}
