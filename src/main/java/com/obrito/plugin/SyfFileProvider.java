package com.obrito.plugin;

import provider.BaseFileProvider;

/**
 * Registered under its own class name, so the app's manifest can point at this subclass.
 */
public class SyfFileProvider extends BaseFileProvider {
}
