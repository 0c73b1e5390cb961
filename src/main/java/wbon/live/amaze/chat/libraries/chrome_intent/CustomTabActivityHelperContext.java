/*
 * Finds an installed browser that offers Custom Tabs and opens the link in it, or passes the link
 * to the fallback when there is none. The package lookup is shared with CustomTabActivityHelper,
 * the activity variant.
 */
package wbon.live.amaze.chat.libraries.chrome_intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

/**
 * CustomTabActivityHelper for any Context: the tab opens in a new task.
 */
public class CustomTabActivityHelperContext {

    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }

    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = getCustomTabsPackage(context);
        if (packageName == null) {
            // With no fallback, the link is dropped silently.
            if (fallback != null) fallback.openUri(context, uri);
        } else {
            customTabsIntent.intent.setPackage(packageName);
            // A context that is not an activity can only start an activity into a new task.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, uri);
        }
    }

    /**
     * The first browser that handles web links and offers the Custom Tabs service, or null.
     */
    static String getCustomTabsPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        // Any plain http address is enough to list the apps that view web links.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            service.setPackage(info.activityInfo.packageName);
            // Query order decides which browser wins when several qualify.
            if (pm.resolveService(service, 0) != null) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }
}
