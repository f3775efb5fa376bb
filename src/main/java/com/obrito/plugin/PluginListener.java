package com.obrito.plugin;

/**
 * Listener the session keeps for the host; cleared whenever the session is cleared.
 */
public interface PluginListener {
}
