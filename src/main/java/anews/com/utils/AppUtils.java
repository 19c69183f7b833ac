package anews.com.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import anews.com.App;
import anews.com.R;
import anews.com.preferences.ProfilePreferences;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Maximum page count
     */
    private static final int LOOPS = 100;

    /**
     * 1000 ms * 60 * 60 * 24 = 86,400,000 ms. This fits in an int, so the int arithmetic does not
     * overflow.
     */
    public static final long ONE_DEY_IN_MILLISECOND = 1000 * 60 * 60 * 24;

    public static int getMaxPageCount() {
        return LOOPS;
    }

    public static int getFirstPage(int page) {
        // Page index times half of LOOPS, for example page 3 gives 3 * 100 / 2 = 150.
        return page * AppUtils.getMaxPageCount() / 2;
    }


    /**
     * This method is doing the same things like Log.d(...) does.
     * but for better performance, first check is this a debug build then print the logs
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void logD(String tag, String msg) {
        if (isDebugBuild()) {
            Log.d(tag, msg == null ? "null" : msg);
        }
    }

    /**
     * Check is Debug build
     * @return boolean
     */
    public static boolean isDebugBuild() {
        // Always false, so logD, logE and the trace helpers never print anything.
        return false;
    }

    /**
     * This method is doing the same things like Log.e(...) does.
     * but for better performance, first check is this a debug build then print the logs
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void logE(String tag, String msg) {
        if (isDebugBuild()) {
            Log.e(tag, msg == null ? "null" : msg);
        }
    }

    /**
     * Converts dp to px values.
     *
     * @param dp dp values
     * @return converted px values
     */
    public static int dpToPx(float dp) {
        // Get the screen's density scale
        Resources resources = App.getInstance().getResources();
        final float scale = resources.getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel, for example 10 dp at density
        // 1.5 gives 15 px.
        return (int) (dp * scale + 0.5);
    }

    /**
     * Converts dp to px values.
     *
     * @param dp dp values
     * @return converted px values
     */
    public static float dpToPxT(float dp) {
        // Get the screen's density scale
        Resources resources = App.getInstance().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Converts sp to px values.
     *
     * @param sp sp values
     * @return converted px values
     */
    public static float spToPx(float sp) {
        Resources resources = App.getInstance().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    /**
     * Retrieve standard app bar height
     *
     * @param context this param required to resolve theme attribute
     * @return height in pixels
     */
    public static float getAppBarHeight(@NonNull Context context) {
        TypedValue tv = new TypedValue();
        float result = 0;

        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return result;
    }

    /**
     * Converts px to dp values.
     *
     * @param px px values
     * @return converted dp values
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = App.getInstance().getResources().getDisplayMetrics();
        // Rounds like dpToPx, for example 15 px at density 1.5 gives 10 dp.
        int dp = (int) (px / (displayMetrics.density) + 0.5);
        return dp;
    }

    /**
     * Changing the color of a vector drawable
     *
     * @param drawableId drawable ID
     * @return colored drawable
     */
    public static Drawable getColoredVectorDrawable(@DrawableRes int drawableId, @ColorInt int colorId) {
        Drawable drawable = App.getInstance().getResources().getDrawable(drawableId);
        // mutate() keeps the tint from spreading to other drawables that share the same resource
        // state.
        drawable.mutate().setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Changing the color of a vector drawable
     *
     * @param drawableId drawable ID
     * @return colored drawable
     */
    public static Drawable getColoredVectorDrawable(@DrawableRes int drawableId, @NonNull String colorId) {
        // The color is given without the leading '#', for example "FF0000". Any text that
        // parseColor rejects throws.
        return getColoredVectorDrawable(drawableId, Color.parseColor("#" + colorId));
    }

    /**
     * Changing the color of a vector drawable
     *
     * @param drawableId drawable ID
     * @return colored drawable
     */
    public static Drawable getColoredVectorDrawable(@DrawableRes int drawableId, Resources resources, @ColorRes int colorId) {
        return getColoredVectorDrawable(drawableId, resources.getColor(colorId));
    }

    /**
     * Checks whether a session cookie is stored that does not expire within a minute.
     * A session about to expire is cleared.
     *
     * @return authorization status
     */
    public static boolean isAuthorized() {
        // With no sessionid cookie, result stays true and the method reports not authorized.
        boolean result = true;
        List<Cookie> cookieList = new SharedPrefsCookiePersistor(App.getInstance()).loadAll();
        if (cookieList != null && cookieList.size() > 0) {
            for (Cookie cookie : cookieList) {
                if ("sessionid".equals(cookie.name())) {
                    //60 * 1000 -1 min
                    result = (cookie.expiresAt() - System.currentTimeMillis() < (60 * 1000));
                    if(result) {
                        // An expiring session wipes all stored cookies and profile data, then
                        // rebuilds Retrofit so new requests carry no old cookies.
                        new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance())).clear();
                        ProfilePreferences.getInstance().wipeAllSavedData();

                        App.getInstance().initRetrofit();
                    }
                    break;
                }
            }
        }
        return !result;
    }

    /**
     * Check is location permission in application granted
     * @param context is a application context
     * @return location permission status
     */
    public static boolean isLocationPermissionGranted(@NonNull Context context) {
        // True only when both fine and coarse location are granted.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check is get account permission in application granted
     * @param context is a application context
     * @return get account permission status
     */
    public static boolean isGetAccountPermissionGranted(@NonNull Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check is get camera permission in application granted
     * @param context is a application context
     * @return get camera permission status
     */
    public static boolean isGetCameraPermissionGranted(@NonNull Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check is write storage permission in application granted
     * @param context is a application context
     * @return write storage permission status
     */
    public static boolean isGetWriteStoragePermissionGranted(@NonNull Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check is read storage permission in application granted
     * @param context is a application context
     * @return read storage permission status
     */
    public static boolean isGetReadStoragePermissionGranted(@NonNull Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean isGeoDisabled() {
        LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Geolocation counts as disabled only when neither the GPS nor the network provider is
        // enabled.
        return !gps_enabled && !network_enabled;
    }

    /**
     * Check is yandex application install
     * @return install status
     */
    public static boolean isYandexMapsInstalled(){
        String yandexLink = "yandexmaps://maps.yandex.ru/";
        Uri gmmIntentUri = Uri.parse(yandexLink);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        PackageManager packageManager = App.getInstance().getPackageManager();
        List<ResolveInfo> appList = packageManager.queryIntentActivities(mapIntent, 0);
        // True when at least one installed activity can handle the yandexmaps scheme.
        return appList.size() > 0;
    }

    /**
     * Create a image file and return this file
     * @param context is a application context
     * @return create image file
     */
    public static File createImageFile(@NonNull Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile appends a unique suffix, so two calls within the same second still get
        // distinct files.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Get image orientation
     * @param imagePath is a image path
     * @return image orientation
     */
    public static int getRotationImage(@NonNull String imagePath) throws IOException {
        ExifInterface ei = new ExifInterface(imagePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;

        }
        // Any orientation other than 90, 180 or 270, including a missing tag, yields 0.
        return 0;
    }

    /**
     * Return a scaled bitmap
     * @param bitmap is bitmap
     * @return scaled bitmap
     */
    public static Bitmap getResolutionBitmap(@NonNull Bitmap bitmap) {
        Bitmap result;
        int newWidth  = 0;
        int newHeight  = 0;
        // Width decides the scale: above 4200 it is a quarter, from 1801 to 4200 it is half, and
        // up to 1800 it is unchanged. For example, 5000x3000 becomes 1250x750.
        if (bitmap.getWidth() > 1800) {
            newWidth = bitmap.getWidth() / 2;
            newHeight = bitmap.getHeight() / 2;
        }
        // This runs after the half-size step, so it overrides that step for the widest images.
        if (bitmap.getWidth() > 4200) {
            newWidth = bitmap.getWidth() / 4;
            newHeight = bitmap.getHeight() / 4;
        }

        if (bitmap.getWidth() <= 1800) {
            newWidth = bitmap.getWidth();
            newHeight = bitmap.getHeight();
        }

        // Filtering is off, so scaling uses nearest-neighbour sampling.
        result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        return result;
    }

    /**
     *
     * @param contentUri is Uri path
     * @param context is application context
     * @return image path
     */
    public static String getRealPathFromUri(@NonNull Uri contentUri, @NonNull Context context) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        try {
            // Without a cursor, the URI's own path is returned as the file path.
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param bitmap is bitmap
     * @param context is application context
     * @return image path
     */
    public static Uri getUriImageFromBitmap(@NonNull Bitmap bitmap, @NonNull Context context) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        // This inserts the image into the shared media store with the title "Title" and returns
        // its content URI string.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    public static Bitmap getBitmap(boolean isGallery, @NonNull final String path, @NonNull final Context context) throws IOException {
        if (isGallery){
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(path));
        } else {
            return BitmapFactory.decodeFile(path);
        }
    }

    /**
     * Check connection to network
     * @param context application context
     * @return boolean
     */
    public static boolean isNetworkAvailable(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // Reports available if any network is in the CONNECTED state.
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        if (netInfo != null) {
            for (NetworkInfo ni : netInfo) {
                if (ni.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getMD5(@NonNull final String data) {
        String digest = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            messageDigest.update(data.getBytes());
            byte messageDigestMD5[] = messageDigest.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigestMD5) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Each byte becomes two hex digits, for example 0x0A becomes "0a", giving 32
                // characters in total.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            digest = hexString.toString();
        }
        catch (NoSuchAlgorithmException nsaex) {
            nsaex.printStackTrace();
        }
        // Returns an empty string if MD5 is unavailable.
        return digest;
    }

    public static <T> T convertStringToAnotherType(final String string, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(string, type);
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        } else{
            // "none" is returned when the package info cannot be read.
            versionName = "none";
        }
        return versionName;
    }

    public static String getUserAgent(Context context) {
        // The version code stays 1 if package info cannot be read.
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "portal-android-client/" + versionCode;
    }

    public static boolean isJSONValid(String jsonInString ) {
        try {
            // Text counts as valid if it parses either as a JSON object or as a JSON array.
            new JSONObject(jsonInString);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    public static String getImageUrl(final String imageUrl) {
        if (TextUtils.isEmpty(imageUrl))
            return null;

        // Width and height come from the screen width and the full news image height, rounded to
        // whole pixels.
        return "https://img.portal.example/?url=https://img.portal.example/media/" + imageUrl + "&w="
        + Math.round(App.getInstance().getScreenWidth()) + "&h="
        + Math.round(App.getInstance().getResources().getDimension(R.dimen.fragment_full_news_image_height));
    }

    public static <T> boolean arrayContains(final T element, final T[] array) {
        return arrayIndexOf(element, array) != -1;
    }

    public static <T> int arrayIndexOf(final T element, final T[] array) {
        // Scans from the end, so it returns the last matching index, or -1 when there is no match.
        // A null array element throws.
        int index = array.length;
        while (index-- > 0 && !array[index].equals(element)) ;
        return index;
    }

    public static int stringToInt(final String string, final int defaultInt) {
        // Null, empty or unparsable text yields defaultInt.
        if (string == null || string.length() <= 0) return defaultInt;
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultInt;
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }


    public static int getScreenWidth(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Checks whether the text is a URL that an installed activity can open
     *
     * @param url url
     * @return true if the url is valid and can be viewed
     */
    public static boolean isURLViewable(CharSequence url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        boolean isUrl = android.util.Patterns.WEB_URL.matcher(url).matches();
        if(!isUrl) {
            // This is a fallback for text the WEB_URL pattern rejects: it counts as a URL if it is
            // an http or https URL that java.net.URL accepts.
            String URL = "" + url;
            if(URLUtil.isNetworkUrl(URL)){
                try {
                    new URL(URL);
                    isUrl = true;
                } catch (Exception e) {}
            }
        }
        if (isUrl) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            PackageManager manager = App.getInstance().getPackageManager();
            // Even a valid URL returns false when no installed activity can view it.
            if (intent.resolveActivity(manager) != null)
                return true;
        }
        return false;
    }

    public static boolean getBoolean(final int value) {
        return (value != 0);
    }

    /**
     * @param context context
     * @return check on tablet layout
     */
    public static boolean isTabletLayout(final Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * @param context context
     * @return check on landscape layout
     */
    public static boolean isLandscapeLayout(final Context context) {
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * @param context context
     * @return check on landscape tablet layout
     */
    public static boolean isTabletAndLandscapeLayout(final Context context) {
        // Null context yields false rather than throwing.
        return context != null && isTabletLayout(context) && isLandscapeLayout(context);

    }

    public static Intent getShareNews(final String title, final String newsId) {
        String[] subjectArr = title.split(" ");
        StringBuffer subject = new StringBuffer();
        // The subject is the first five space-separated words, each followed by a space, including
        // the last one.
        for (int i = 0; i < subjectArr.length; i++) {
            if (i < 5) {
                subject.append(subjectArr[i]).append(" ");
            } else {
                break;
            }
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.portal.example/p/" + newsId + "\n\n" + App.getInstance().getString(R.string.str_send_from_android));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    /**
     * Get color with transparency
     * @param firstColor first color
     * @param ratio transparency
     * @return colorValue
     */
    public static int getColorWithAlpha(@ColorInt int firstColor, float ratio) {
        // Scales the existing alpha, for example alpha 255 and ratio 0.5 give 128.
        int alpha = Math.round(Color.alpha(firstColor) * ratio);
        int r = Color.red(firstColor);
        int g = Color.green(firstColor);
        int b = Color.blue(firstColor);

        return Color.argb(alpha, r, g, b);
    }

    /**
     * Get a darker color shade for status bar coloring
     * @param color base color that should be color-dodged
     * @return dodged color
     */
    public static int getDarkerColor(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Value (brightness) is reduced to 80 percent, while hue and saturation are kept.
        hsv[2] *= 0.8F;
        return Color.HSVToColor(hsv);
    }

    public static boolean isStringEmail(final String email){
        // The top-level domain must be 2 to 4 letters, so longer ones do not match.
        final String EMAIL_PATTERN = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Get status bar height
     *
     * @param context current context
     * @return height
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // Returns 0 when the platform has no status_bar_height dimension.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Get html string spannable
     * @param htmlText text to parse into spannable
     * @return parsed spannable
     */
    public static Spanned getTextFromHtml(@Nullable String htmlText) {
        Spanned returnText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            returnText = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            returnText = Html.fromHtml(htmlText);
        }
        return returnText;
    }

    /**
     * Hides the soft keyboard
     * @param activity current activity;
     */
    public static void hideSoftKeyboard(@NonNull final Activity activity) {
        // Without a focused view there is no window token, so nothing is hidden.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Check is current application need migration database
     * @return boolean
     */
    public static boolean isNeedMigration() {
        // The presence of the old Category database file marks the app as needing migration.
        return App.getInstance().getDatabasePath("Category").exists();
    }

    /**
     * Delete old database
     * @return state
     */
    public static boolean deleteOldDB() {
        File file = App.getInstance().getDatabasePath("Category");
        if (file.exists()){
            // Returns false both when deletion fails and when the file does not exist.
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Check Intent can be handle
     * @return boolean
     */
    public static boolean isActivityHandle(@NonNull Intent intent) {
        return intent.resolveActivity(App.getInstance().getPackageManager()) != null;
    }

    /**
     * Show soft keyboard
     *
     * @param activity current {@link Activity}
     * @param view     current focused {@link View}
     */
    public static void showSoftKeyboard(@NonNull final Activity activity, @NonNull final View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput, which acts on the focused view.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    public static boolean isMainProcess(@NonNull final Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    public static String getProcessName(@NonNull final Context context) {
        ActivityManager am = null;
        // The null check comes after the @NonNull contract and returns null for a null context.
        if (context == null)
            return null;

        am = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lsProcesses = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = lsProcesses.iterator();
        ActivityManager.RunningAppProcessInfo info = null;

        while (i.hasNext()) {
            info = (ActivityManager.RunningAppProcessInfo)i.next();

            // Matches the entry for this process's pid. Null is returned if none is found.
            if (info.pid == Process.myPid())
                return info.processName;
        }
        return null;
    }

    /**
     * Use only for debug and watching test latency
     */
    private static long startTime = 0;
    public static void startTrace() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Use only for debug and watching test latency
     */
    public static void stopTrace(String tag) {
        // A startTime of 0 means no trace is running. Each stop resets it, so every stop needs its
        // own start.
        if (startTime > 0) {
            AppUtils.logE(tag, (System.currentTimeMillis() - startTime) + " ms");
            startTime = 0;
        } else {
            AppUtils.logE(tag, "Call AppUtils.startTrace() first");
        }
    }

    /**
     * @return  Current layout state portrait or landscape
     */
    public static boolean isPortrait(){
        if (App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        } else {
            return false;
        }
    }

    // Adds the https scheme to links without one
    public static String getNormalizationLink(@NonNull String link) {
        if (!link.contains("http:") && !link.contains("https:")) {
            return "https:" + link;
        }
        return link;
    }

    /**
     * Returns currentFactor divided by maxFactor, capped at 1. For example, 50 and 200 give 0.25,
     * and a maxFactor of 0 gives 1.
     */
    public static float getAlphaFactor(int currentFactor, float maxFactor, boolean zeroIfNotInBounds) {
        float result;

        if (maxFactor == 0) {
            result = 1.0f;
        } else {
            if (currentFactor >= maxFactor) {
                // Values at or above maxFactor clamp to it, so the result is at most 1.
                currentFactor = (int) maxFactor;
            } else {
                // Non-positive values give 0 only when zeroIfNotInBounds is set. Otherwise a
                // negative factor yields a negative ratio.
                if (currentFactor <= 0 && zeroIfNotInBounds) {
                    return 0.0f;
                }
            }
            result = (float) currentFactor / maxFactor;
        }
        return result;
    }

}
