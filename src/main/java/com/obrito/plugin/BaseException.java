package com.obrito.plugin;

/**
 * Base of the plug-in's preallocated exceptions. Stack traces are off, so the shared instances
 * carry an empty trace and can be thrown again at no cost.
 */
public abstract class BaseException extends Exception {

    public static final boolean STACK_TRACE_ENABLED = false;
    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    public BaseException() {
    }
}
