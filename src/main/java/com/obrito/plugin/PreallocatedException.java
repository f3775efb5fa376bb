/*
 * Supplies a PreallocatedException: a fresh one when stack traces are enabled, otherwise a single
 * shared instance whose stack trace is emptied once when the class loads.
 */
package com.obrito.plugin;

public final class PreallocatedException extends BaseException {

    public static final PreallocatedException preallocated = new PreallocatedException();

    static {
        preallocated.setStackTrace(EMPTY_STACK_TRACE);
    }

    public static PreallocatedException getInstance() {
        return STACK_TRACE_ENABLED ? new PreallocatedException() : preallocated;
    }
}
