package com.obrito.plugin;

/**
 * Result of a SyfRequest, delivered on the main thread: exactly one of the two methods is called.
 */
public interface SyfCallback<T> {

    void onComplete(T result);

    void onFailure(Exception e);
}
