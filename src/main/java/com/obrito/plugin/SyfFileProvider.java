/*
 * An AndroidX FileProvider subclass that adds no behavior of its own.
 */
package com.obrito.plugin;


public class SyfFileProvider extends androidx.core.content.FileProvider {
}
