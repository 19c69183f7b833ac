/*
 * Tracks whether a one-time first-start report and a separate after-login report are still owed,
 * and starts ServiceUpdateStatistics to send them. The id for a report is looked up in this order:
 * a marker file in the app data directory or on external storage, then the manifest meta-data key
 * "uniqueid", then a private SharedPreferences file, where found ids are also cached. checkAndSend
 * and checkAndSendAfterLogin ask isNecessaryToSend or isNecessaryToSendAfterLogin, skip the work
 * while the service is already running, copy the id into preferences, and then start the service.
 * After a successful send the service calls setStatSent or setStatSentAfterLogin, which stops
 * later attempts.
 */
package ru.dormelor.bestru.utill;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.dormelor.bestru.logger.L;

public enum PredInstallStatHelper {
    /**
     * The single instance shared by all callers; its only state is checkFile.
     */
    INSTANCE;
    /**
     * Marker file name, looked for under the app data directory first and then under the app
     * folder on external storage.
     */
    private static final String CHECK_FILE_NAME = "install.chas";
    /**
     * One preferences file holds both sent flags and the cached id.
     */
    private static final String PREDINSTALL_SHARED_PREFERENCES = "predinstall_shared_preference";
    private static final String PREDINSTALL_STAT_SENT = "predinstall_stat_sent";
    private static final String PREDINSTALL_STAT_SENT_AFTER_LOGIN = "predinstall_stat_sent_after_login";
    private static final String PREDINSTALL_ADS_KEY = "predinstall_ads_key";
    private static final String PREDINSTALL_UNIQUE_ID = "uniqueid";

    /**
     * Public keys built from the shared prefix, e.g. "predinstall_ads_key" + "_ad320x50" gives
     * "predinstall_ads_key_ad320x50".
     */
    public static final String PREDINSTALL_ADS_KEY_320x50 = PREDINSTALL_ADS_KEY + "_ad320x50";
    public static final String PREDINSTALL_ADS_KEY_728x90 = PREDINSTALL_ADS_KEY + "_ad728x90";
    public static final String PREDINSTALL_ADS_KEY_728x240 = PREDINSTALL_ADS_KEY + "_ad728x240";
    public static final String PREDINSTALL_ADS_KEY_300x250 = PREDINSTALL_ADS_KEY + "_ad300x250";

    /**
     * Path last chosen by isCheckingFileAvailable; it is left on the external path whenever the
     * internal file is missing, even if that file does not exist either.
     */
    private File checkFile;

    /**
     * Returns true if the marker exists in the package's dataDir or, failing that, under
     * /Android/data/<package>/ on external storage. A NameNotFoundException for the app's own
     * package is logged and yields false.
     */
    public boolean isCheckingFileAvailable(Context activity) {
        boolean isAvailable = false;
        PackageManager pm = activity.getPackageManager();
        String packageName = activity.getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            String filesDirectory = packageInfo.applicationInfo.dataDir;

            // checkFile is assigned before the existence test so that tryToGetUniqueIdFromFile,
            // called right after, reads whichever path matched.
            checkFile = new File(filesDirectory + "/" + CHECK_FILE_NAME);

            if (!checkFile.exists()) {
                // fall back to the app folder on external storage
                checkFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + activity.getPackageName() + "/" + CHECK_FILE_NAME);
                isAvailable = checkFile.exists();
            } else {
                isAvailable = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e);
        }

        return isAvailable;
    }

    /**
     * Rejoins lines with "\n", so a non-empty result always ends in a newline; "a\r\nb" becomes
     * "a\nb\n". The reader, and with it the stream, is closed only when reading finishes without
     * an exception.
     */
    public String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * trim() drops the trailing newline added by convertStreamToString and any surrounding
     * whitespace, so a file holding "abc\n" yields "abc".
     */
    private String getUniqueIdFromFile(File file) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        return convertStreamToString(fis).trim();
    }

    /**
     * Returns null when no marker file is found or reading it throws; the exception is printed,
     * not rethrown.
     */
    private String tryToGetUniqueIdFromFile(Context activity) {
        String result = null;
        if (isCheckingFileAvailable(activity)) {
            try {
                result = getUniqueIdFromFile(checkFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the id from manifest meta-data and caches it only when non-empty; an empty string is
     * returned but not stored. If the app's own package cannot be found, the cached value is
     * returned instead.
     */
    public String getUniqueIdFromManifest(Context activity) {
        String result = null;
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().
                    getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data bundle at all yields no id.
            result = applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(PREDINSTALL_UNIQUE_ID);
            if (!TextUtils.isEmpty(result)) {
                setUniqueIdToSharedPreference(activity, result);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = getUniqueIdFromSharedPreference(activity);
        }
        return result;
    }

    /**
     * Prefers the cached id and only on a miss consults the manifest, the same way
     * getUniqueIdFromManifest does; the marker file is not consulted here.
     */
    public String getUniqueId(Context activity) {
        String result = getUniqueIdFromSharedPreference(activity);
        if (result == null) {
            try {
                ApplicationInfo applicationInfo = activity.getPackageManager().
                        getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                result = applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(PREDINSTALL_UNIQUE_ID);
                if (!TextUtils.isEmpty(result)) {
                    setUniqueIdToSharedPreference(activity, result);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                result = getUniqueIdFromSharedPreference(activity);
            }
        }
        return result;
    }

    /**
     * Returns null when no id has ever been stored.
     */
    public String getUniqueIdFromSharedPreference(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREDINSTALL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(PREDINSTALL_UNIQUE_ID, null);
    }

    /**
     * commit() writes synchronously, so the service started right afterwards reads the new value.
     */
    private void setUniqueIdToSharedPreference(Context activity, String uniqueId) {
        SharedPreferences preferences = activity.getSharedPreferences(PREDINSTALL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putString(PREDINSTALL_UNIQUE_ID, uniqueId).commit();
    }

    public boolean isStatSent(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREDINSTALL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREDINSTALL_STAT_SENT, false);
    }

    public boolean isStatSentAfterLogin(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREDINSTALL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREDINSTALL_STAT_SENT_AFTER_LOGIN, false);
    }

    /**
     * Matches running services by class name, so that a second send is not started while one is
     * still in progress.
     */
    private boolean isStatServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceUpdateStatistics.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a non-empty manifest value; unlike getUniqueIdFromManifest, this check never
     * writes to preferences.
     */
    private boolean isUniqueIdInManifetst(Context activity) {
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().
                    getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String uniqueId = applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(PREDINSTALL_UNIQUE_ID);
            if (!TextUtils.isEmpty(uniqueId)) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setStatSent(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREDINSTALL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREDINSTALL_STAT_SENT, true).commit();
    }

    public void setStatSentAfterLogin(Context activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREDINSTALL_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PREDINSTALL_STAT_SENT_AFTER_LOGIN, true).commit();
    }

    /**
     * The id is copied into preferences before the service starts, so getApplicationData can still
     * find it in the cache if the file and manifest lookups fail there.
     */
    public void checkAndSend(Context activity) {
        if (isNecessaryToSend(activity)) {
            if (!isStatServiceRunning(activity)) {
                copyUniqueIdToSharedPreference(activity);
                startSendStatService(activity, false);
            }
        }
    }

    /**
     * Same steps as checkAndSend, but gated by the after-login flag, and the service is started
     * with the extra set to true.
     */
    public void checkAndSendAfterLogin(Context activity) {
        if (isNecessaryToSendAfterLogin(activity)) {
            if (!isStatServiceRunning(activity)) {
                copyUniqueIdToSharedPreference(activity);
                startSendStatService(activity, true);
            }
        }
    }

    /**
     * Returns true only while the flag is unset and some id source exists. When no source exists
     * the flag is set permanently, so later calls return false without repeating the lookups.
     */
    public boolean isNecessaryToSend(Context activity) {
        if (!isStatSent(activity)) {
            if (isCheckingFileAvailable(activity) || isUniqueIdInManifetst(activity) || getUniqueIdFromSharedPreference(activity) != null) {
                return true;
            } else {
                setStatSent(activity);
            }
        }
        return false;
    }

    /**
     * Unlike isNecessaryToSend, a cached id does not count here: with neither a marker file nor a
     * manifest id, the after-login report is marked done even if an id was cached earlier.
     */
    public boolean isNecessaryToSendAfterLogin(Context activity) {
        if (!isStatSentAfterLogin(activity)) {
            if (isCheckingFileAvailable(activity) || isUniqueIdInManifetst(activity)) {
                return true;
            } else {
                setStatSentAfterLogin(activity);
            }
        }
        return false;
    }

    /**
     * A file id wins over the manifest id. Nothing is written when both are null.
     * getUniqueIdFromManifest may already have cached a non-empty value by itself.
     */
    private void copyUniqueIdToSharedPreference(Context activity) {
        String preInstallId = tryToGetUniqueIdFromFile(activity);
        if (preInstallId == null) {
            preInstallId = getUniqueIdFromManifest(activity);
        }
        if (preInstallId != null) {
            setUniqueIdToSharedPreference(activity, preInstallId);
        }
    }

    /**
     * The extra key must match the one read in ServiceUpdateStatistics.onStartCommand; false
     * selects the first-start report.
     */
    private void startSendStatService(Context activity, boolean isAfterLogin) {
        Intent mIntent = new Intent(activity, ServiceUpdateStatistics.class);
        mIntent.putExtra("param_pre_install_where_param", isAfterLogin);
        activity.startService(mIntent);
    }

    /**
     * Builds a query string of device fields plus the id, or returns null when no id is found. The
     * caller then skips the request. Values are appended without URL encoding.
     */
    public String getApplicationData(Context activity) {
        StringBuilder resultStr = new StringBuilder();

        // Stays empty when the telephony service is unavailable.
        String imei = "";
        String deviceType = "android";

        String deviceName = Build.MODEL;
        String deviceOSVersion = android.os.Build.VERSION.RELEASE;
        String androidID = android.provider.Settings.Secure.getString(activity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();

        TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager!=null){
            imei = telephonyManager.getDeviceId();
        }

        int sdkVersion = Build.VERSION.SDK_INT;

        // Lookup order is marker file, then manifest, then cached preference.
        String uniqueId = tryToGetUniqueIdFromFile(activity);
        if(uniqueId == null) {
            uniqueId = getUniqueIdFromManifest(activity);
        }
        if(uniqueId == null) {
            uniqueId = getUniqueIdFromSharedPreference(activity);
        }

        if (uniqueId == null) {
            return null;
        } else {
            // Output has the form "IMEI=…&DEVICE_TYPE=android&DEVICE_NAME=…" and ends with
            // "&UNIQUE_ID=<id>".
            resultStr.append("IMEI=").append(imei)
                    .append("&DEVICE_TYPE=").append(deviceType)
                    .append("&DEVICE_NAME=").append(deviceName)
                    .append("&DEVICE_OS_VERSION=").append(deviceOSVersion)
                    .append("&ANDROID_ID=").append(androidID)
                    .append("&MAC_ADDRESS=").append(macAddress)
                    .append("&SDK_VERSION=").append(sdkVersion);

            resultStr.append("&BRAND=").append(Build.BRAND)
                    .append("&MODEL=").append(Build.MODEL)
                    .append("&PRODUCT=").append(Build.PRODUCT)
                    .append("&DEVICE=").append(Build.DEVICE)
                    .append("&BOARD=").append(Build.BOARD)
                    .append("&ID=").append(Build.ID)
                    .append("&UNIQUE_ID=").append(uniqueId);

            return resultStr.toString();
        }
    }
}
