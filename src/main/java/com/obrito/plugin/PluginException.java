/*
 * Checked exception for the plugin that can be built with no details, with a message, or around a
 * cause.
 */
package com.obrito.plugin;

public final class PluginException extends Exception {
    public PluginException() {
    }

    public PluginException(String message) {
        super(message);
    }

    public PluginException(Throwable exception) {
        super(exception);
    }
}
