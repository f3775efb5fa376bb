/*
 * Synchronized counter whose decrement stops at zero and returns the new count; reset and clear
 * both set it back to zero.
 */
package com.obrito.plugin;

public final class ReferenceCounter {
    public int count = 0;

    public synchronized void reset() {
        count = 0;
    }

    public synchronized int decrement() {
        return (count = Math.max(count - 1, 0));
    }

    public synchronized void increment() {
        count++;
    }

    public synchronized boolean isPositive() {
        return count > 0;
    }

    public synchronized void clear() {
        count = 0;
    }
}
