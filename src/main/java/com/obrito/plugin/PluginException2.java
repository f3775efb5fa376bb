/*
 * Checked exception built from a message or from another throwable's message and cause.
 */
package com.obrito.plugin;

public class PluginException2 extends Exception {

    public PluginException2(String m) {
        super(m);
    }

    public PluginException2(Throwable thrown) {
        super(thrown.getMessage(), thrown);
    }

}
