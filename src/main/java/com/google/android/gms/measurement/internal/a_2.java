package com.google.android.gms.measurement.internal;

/**
 * Helpers of the authentication flow (app.log, app.auth): string concatenation and the step names.
 */
public final class a_2 {

    public static String e(String a, String b) {
        return a + b;
    }

    /**
     * Name of an authentication step, 1 to 5, in the flow's order.
     */
    public static String k(int step) {
        switch (step) {
            case 1:
                return "connection";
            case 2:
                return "descriptor";
            case 3:
                return "url";
            case 4:
                return "vfp";
            case 5:
                return "finish";
            default:
                return String.valueOf(step);
        }
    }
}
