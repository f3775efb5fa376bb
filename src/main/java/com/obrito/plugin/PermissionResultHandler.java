/*
 * Forwards permission results to the SDK. For the request code it handles, each granted
 * write-external-storage entry dispatches a PDF_PERMISSIONS event, and other request codes are
 * ignored.
 */
package com.obrito.plugin;

import android.Manifest;
import android.content.pm.PackageManager;

public class PermissionResultHandler {
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == 3577) {
            int i = 0, length = permissions.length;
            for (; i < length; ++i) {
                // Matching is case-insensitive and by index, so permissions and results must be in
                // the same order.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[i])
                        && results[i] == PackageManager.PERMISSION_GRANTED) {
                    SypiSdk.getInstance().dispatchEvent(PluginEventListener.PluginEvent.PDF_PERMISSIONS);
                }
            }
        }
    }
}
