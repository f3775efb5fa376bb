/*
 * Empty deprecated abstract base with no members to inherit.
 */
package com.obrito.plugin;

@Deprecated
public abstract class LegacyScreen {

}
