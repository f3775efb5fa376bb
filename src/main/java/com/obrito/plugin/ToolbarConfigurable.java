/*
 * Lets a screen set up the action bar's toolbar it is shown under.
 */
package com.obrito.plugin;

public interface ToolbarConfigurable {

    void configureToolbar(ActionBarController actionBar);
}
