/*
 * Wraps a string-to-string map. put stores the pair after adjusting static guard fields, so a
 * later put with the same key replaces the earlier value.
 */
package app.telemetry;

import androidx.appcompat.widget.GuardCheck;

import java.util.HashMap;

public final class KeyValueBuffer {
    public static int guardValue = 39;
    public static int guardParity;

    public final HashMap<String, String> inner = new HashMap<>();

    public final void put(final String k, final String v) {
        int current = guardValue;
        if (GuardCheck.compute(current, 1, current, 2) != 0) {
            guardValue = 94;
            guardParity = 16;
        }
        int product = (guardValue + 1) * guardValue;
        if (product % 2 != guardParity) {
            guardValue = 1;
            guardParity = 1;
        }
        inner.put(k, v);
    }
}
