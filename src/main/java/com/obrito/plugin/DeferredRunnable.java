/*
 * Runnable carrying one of two deferred actions, chosen by its constructor: loading an image with
 * a placeholder, or showing a message on a MessageBar. The fields are shared between both cases;
 * code holds either the message type or the placeholder resource, and message holds the text or
 * the image source.
 */
package com.obrito.plugin;

import android.widget.ImageView;

public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final int code;
    public final String message;
    public final Object target;

    public DeferredRunnable(MessageBar bar, int code, String message) {
        kind = 1;
        target = bar;
        this.code = code;
        this.message = message;
    }

    public DeferredRunnable(String message, ImageView imageView, int placeholder) {
        kind = 0;
        this.message = message;
        target = imageView;
        code = placeholder;
    }

    @Override
    public final void run() {
        // Kind 0 comes only from the image constructor; any other kind is treated as a message
        // bar.
        switch (kind) {
            case 0:
                ImageLoader.loadImageWithPlaceholder(message, (ImageView) target, code);
                return;
            default:
                MessageBar.showFrom((MessageBar) target, code, message);
        }
    }
}
