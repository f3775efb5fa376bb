/*
 * Reports whether at least one of the given packages is installed, by asking PackageManager for
 * each name.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public final class PackageChecker
{
    public static boolean isAnyInstalled(Context context, ArrayList<String> packages)
    {
        boolean result = false;

        // A null context gives false.
        if (context != null)
        {
            PackageManager packageManager = context.getPackageManager();

            // The loop checks every name, even after one is found.
            for (String packageName : packages)
            {
                try {
                    packageManager.getPackageInfo(packageName, 0);
                    result = true;
                }
                catch (PackageManager.NameNotFoundException e) {}
            }
        }

        return result;
    }
}
