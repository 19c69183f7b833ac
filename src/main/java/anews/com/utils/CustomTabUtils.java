package anews.com.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsService;

import anews.com.services.customtabs.KeepAliveService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the browser that serves Custom Tabs, and keeps the app alive while a tab is open.
 */
public class CustomTabUtils {

    private static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    private static String sPackageNameToUse;

    /**
     * The default browser when it serves Custom Tabs, else the first browser that does.
     *
     * @return the package name, or null when no browser serves Custom Tabs
     */
    public static String getPackageNameToUse(Context context) {
        if (sPackageNameToUse != null) {
            return sPackageNameToUse;
        }
        PackageManager pm = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(activityIntent, 0)) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        if (packagesSupportingCustomTabs.isEmpty()) {
            sPackageNameToUse = null;
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            sPackageNameToUse = defaultViewHandlerPackageName;
        } else {
            sPackageNameToUse = packagesSupportingCustomTabs.get(0);
        }
        return sPackageNameToUse;
    }

    /**
     * Asks the browser to keep this app's process alive (through a bound no-op service of the app)
     * while the tab is in front.
     */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAliveIntent = new Intent().setClassName(
                context.getPackageName(), KeepAliveService.class.getName());
        intent.putExtra(EXTRA_CUSTOM_TABS_KEEP_ALIVE, keepAliveIntent);
    }
}
