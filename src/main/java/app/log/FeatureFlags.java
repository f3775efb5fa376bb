/*
 * Holds a shared map of flags and decides whether a flag is on, preferring an "android."-prefixed
 * entry over the plain key.
 */
package app.log;

import java.util.LinkedHashMap;

public final class FeatureFlags {

    public static LinkedHashMap<String, Object> features;

    static {
        LogConfig.getLogger("features");
        features = new LinkedHashMap<>();
    }

    public static boolean isEnabled(String feature) {
        Object value = feature.startsWith("android.") ? null : features.get("android." + feature);
        if (value == null) {
            value = features.get(feature);
        }

        // Booleans count as they are, and numbers count by intValue, so 2 is on and 0.5 truncates
        // to 0 and is off. Any other non-null value is on, and a missing flag is off.
        if (value instanceof Boolean) {
            return Boolean.TRUE.equals(value);
        } else if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        } else {
            return value != null;
        }
    }
}
