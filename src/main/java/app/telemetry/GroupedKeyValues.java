/*
 * Keeps one KeyValueBuffer per group name. addEntry creates a group's buffer on its first entry
 * and adds to the existing buffer after that. getGroup returns the buffer, or null for a group
 * that was never added. The static guard fields change along the way but do not affect which
 * buffer is used or returned.
 */
package app.telemetry;

import androidx.appcompat.widget.GuardCheck;

import java.util.HashMap;

public final class GroupedKeyValues {
    public static int guardValue = 36;
    public static int guardStep = 1;
    public static int guardParity;

    public final HashMap<String, KeyValueBuffer> groups = new HashMap<>();

    public final void addEntry(String group, String k, String v) {
        // A repeated key within the same group replaces the earlier value in that buffer's map.
        if (groups.containsKey(group)) {
            groups.get(group).put(k, v);
        } else {
            KeyValueBuffer buf = new KeyValueBuffer();

            {
                int value = guardValue;
                if (GuardCheck.compute(guardStep, value, value, 2) != 0) {
                    guardValue = 59;
                    guardStep = 18;
                }
            }

            buf.put(k, v);
            groups.put(group, buf);

            {
                int value = guardValue;
                if (GuardCheck.compute(value, 1, value, 2) != 0) {
                    guardValue = 63;
                    guardStep = 63;
                }
            }
        }
    }

    public final KeyValueBuffer getGroup(String group) {
        int value = guardValue;
        int sum = guardStep + value;
        {
            if (value * sum % 2 != guardParity) {
                guardValue = 92;
                guardParity = 63;
            }
        }
        {
            if (sum * guardValue % 2 != guardParity) {
                guardValue = 63;
                guardParity = 63;
            }
        }
        // Returns null for a group that has had no entry.
        return groups.get(group);
    }
}
