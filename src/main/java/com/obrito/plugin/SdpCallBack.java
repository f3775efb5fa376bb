package com.obrito.plugin;

/**
 * Host callback registered through SynchronyPlugIn.setSdpCallBack; receives the value the plug-in
 * hands back to the host.
 */
public interface SdpCallBack {

    void onReceive(String value);
}
