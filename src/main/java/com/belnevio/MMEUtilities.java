package com.belnevio;

import android.content.Context;
import android.content.pm.PackageManager;

/** Small helpers of the public SDK API. */
public final class MMEUtilities {
    private MMEUtilities() {
    }

    /** True when the app holds the given permission. */
    public static boolean isPermissionEnabled(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
