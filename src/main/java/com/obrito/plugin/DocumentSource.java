package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An HTML document sent with an approval (the risk-based pricing notice). getFile writes it to the
 * app's cache so it can be shared.
 */
public class DocumentSource {
    private final String html;

    public DocumentSource(String html) {
        this.html = html;
    }

    /**
     * The document under "risk_based_pricing_html", or null when the response has none.
     */
    public static DocumentSource parse(JsonObject json) {
        String html = JsonUtils.getStringOrNull(json, "risk_based_pricing_html");
        return TextUtils.isEmpty(html) ? null : new DocumentSource(html);
    }

    public String getHtml() {
        return html;
    }

    /**
     * Writes the document to the cache directory and returns the file; null when it can't be
     * written.
     */
    public File getFile() {
        File file = new File(SypiSdk.getInstance().getAppContext().getCacheDir(), "document.html");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }
}
