/*
 * Reads the app's own version name from the package manager, returning "Unknown" when the package
 * lookup fails.
 */
package wbon.live.amaze.chat.libraries.crash_activity;

import android.content.Context;
import android.content.pm.PackageManager;

public class CustomActivityOnCrash {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }
}
