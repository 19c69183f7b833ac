/*
 * Sets up process-wide services when the application starts and exposes them through a static
 * instance. onCreate activates AppMetrica in every process, but only the main process goes
 * further. There it initializes the preference stores, date utilities and database helper, then
 * analytics, the Retrofit client, push messaging and the Model, in that order, because later steps
 * read the stores and the helper set up earlier. The cached screen size is refreshed on every
 * configuration change, and all the toast helpers share one Toast. Other classes reach the REST
 * client, the Model and the screen size through getInstance().
 */
package anews.com;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDexApplication;

import anews.com.model.DBHelperFactory;
import anews.com.model.Model;
import anews.com.model.categories.dto.CategoriesListData;
import anews.com.model.categories.dto.CategoriesListDeserializer;
import anews.com.model.categories.dto.DefaultCategoriesData;
import anews.com.model.categories.dto.DefaultCategoriesDeserializer;
import anews.com.model.profile.dto.UserRegionsSubscribesData;
import anews.com.model.profile.dto.UserRegionsSubscribesDeserializer;
import anews.com.network.ApiUrls;
import anews.com.network.RestApi;
import anews.com.notifications.NotificationOpenedHandler;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.NotClearablePreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.preferences.WidgetPreferences;
import anews.com.utils.AppUtils;
import anews.com.utils.DateUtil;
import anews.com.views.dev.DevActivity;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.onesignal.OneSignal;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class App extends MultiDexApplication {
    /**
     * Assigned at the start of onCreate; getInstance returns null before then.
     */
    private static App mInstance;
    /**
     * Read once when the class loads; initRetrofit uses it as the per-host request limit, so an
     * eight-core device allows 8 concurrent requests to one host.
     */
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    /**
     * Used as a monitor only by updateChannelAds in this class.
     */
    private final Object mShortLock = new Object();
    private Model mModel;
    private RestApi mRestApi;
    private Retrofit mRetrofit;
    private Toast mToast;
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean isAppNextChanel;

    public static App getInstance() {
        return mInstance;
    }

    /**
     * 4 × 1000 × 60 × 60 × 24 = 345,600,000 ms; the long literal keeps the whole product in long
     * arithmetic.
     */
    public static final long FOUR_DAY = 4 * 1000L * 60 * 60 * 24; // 4 days

    private final String ONESIGNAL_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else because initRetrofit, the cookie persistor and the Model all go
        // through getInstance().
        mInstance = this;
        // A placeholder key in the UUID form AppMetrica accepts; the real one is not in the sources.
        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder("00000000-0000-4000-8000-000000000000").build();
        AppMetrica.activate(this, config);
        AppMetrica.enableActivityAutoTracking(this);
        // Everything in this block runs only in the main process, so in other processes mModel,
        // mRestApi and the screen size stay unset.
        if (AppUtils.isMainProcess(mInstance)) {
            NotClearablePreferences.initialize(this);
            GlobalPreferences.initialize(this);
            ProfilePreferences.initialize(this);
            WidgetPreferences.initialize(this);
            DateUtil.initialize(this);
            // Must be registered before the Model is built and before deleteOldPosts queries the
            // helper.
            DBHelperFactory.setHelper(getApplicationContext());
            initializeAnalytics();
            initRetrofit();
            initOneSignal();
            mModel = new Model(App.getInstance());
            deleteOldPosts();
            updateScreenSize();

            // Zero or less means no rate-prompt time is stored yet, so the first main-process
            // launch schedules it four days ahead; later launches keep the stored time.
            if (NotClearablePreferences.getInstance().getAppRateShowTime() <= 0) {
                NotClearablePreferences.getInstance().setAppRateShowTime(System.currentTimeMillis() + FOUR_DAY);
            }
            updateChannelAds();
        }
    }

    public void initOneSignal() {
        // From Android 13, posting notifications is a runtime permission, so the flag is
        // recomputed on each start from the current grant; on older versions the stored flag is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //Определяем надо ли показывать запрос на разрешение
            NotClearablePreferences.getInstance().setNeedShowPostPermission(!isPostPermissionGranted());
        }
        // Push messaging starts only when no permission prompt is pending; for example, on Android
        // 13 with the permission denied the flag is true and this block is skipped.
        if (NotClearablePreferences.getInstance().isNeedShowPermissionPost() == false) {
            OneSignal.initWithContext(this);
            OneSignal.setAppId(ONESIGNAL_ID);
            OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler(this));
        }
    }

    private boolean isPostPermissionGranted() {
        // Only PERMISSION_GRANTED counts as granted; any other status returns false.
        int permissionStatus = checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both deletions use the helper registered in onCreate, so this must not run before
     * DBHelperFactory.setHelper.
     */
    public void deleteOldPosts() {
        DBHelperFactory.getHelper().getFeedPostsIds().deleteOldFeedPosts();
        DBHelperFactory.getHelper().getStreamPostsIds().deleteOldStreamPosts();
    }

    public void initializeAnalytics() {
        // From Android 9 a WebView data directory cannot be shared between processes, so a process
        // not named after the package gets its own suffix; this must happen before that process
        // creates a WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = AppUtils.getProcessName(this);
            if (!"anews.com".equals(processName)) {//check if the process name is different than package name
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Called for its side effect of starting Firebase Analytics; the returned instance is not
        // kept.
        FirebaseAnalytics.getInstance(this);
    }

    private void updateChannelAds() {
        synchronized (mShortLock) {
            // Only a first launch through another distribution channel turns off the anews
            // placement and reports that to AppMetrica with a channel attribute.
            if (GlobalPreferences.getInstance().isFirstLaunch()
                    && GlobalPreferences.getInstance().isOtherChannel()) {
                GlobalPreferences.getInstance().setIsAnewsPlacement(false);
                Map<String, Object> attributes = new HashMap<>();
                attributes.put("channel", "other_channel");
                AppMetrica.reportEvent("updateChannelAds", attributes);
            }
        }
    }

    public void initRetrofit() {
        // Cookies are cached in memory and persisted to SharedPreferences, so sessions survive
        // restarts.
        ClearableCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(40, TimeUnit.SECONDS);
        builder.readTimeout(40, TimeUnit.SECONDS);
        builder.writeTimeout(40, TimeUnit.SECONDS);
        builder.cookieJar(cookieJar);
        // Application interceptors run in the order they are added, so the User-Agent header is
        // attached before the backend rewrite below sees the request.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .addHeader("User-Agent", AppUtils.getUserAgent(App.getInstance()))
                        .build();
                return chain.proceed(request);
            }
        });

        // With -Danews.backend.url=http://host:port/ every request, the absolute ApiUrls too, goes
        // to that backend with its path and query kept.
        final HttpUrl backendUrl = HttpUrl.parse(System.getProperty("anews.backend.url", ""));
        // The rewrite interceptor is added only when the system property parses to a URL.
        if (backendUrl != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    HttpUrl url = chain.request().url().newBuilder().scheme(backendUrl.scheme())
                            .host(backendUrl.host()).port(backendUrl.port()).build();
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                }
            });
        }

        Dispatcher dispatcher = new Dispatcher();
        // Replaces OkHttp's default per-host limit with the core count.
        dispatcher.setMaxRequestsPerHost(NUMBER_OF_CORES);
        builder.dispatcher(dispatcher);
        // JSON dates are parsed in this pattern without a time zone; three DTO types use their own
        // deserializers.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .registerTypeAdapter(CategoriesListData.class, new CategoriesListDeserializer())
                .registerTypeAdapter(DefaultCategoriesData.class, new DefaultCategoriesDeserializer())
                .registerTypeAdapter(UserRegionsSubscribesData.class, new UserRegionsSubscribesDeserializer())
                .create();

        // Retrofit tries converter factories in the order they are added, so scalars handles
        // String and primitive bodies and Gson handles the rest; relative endpoints resolve
        // against API_DOMAIN.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.API_DOMAIN)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .build();
        // Each run of this method replaces both mRetrofit and mRestApi.
        mRestApi = mRetrofit.create(RestApi.class);
    }

    private void updateScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Reads the default display's size in pixels for the current orientation.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation swaps width and height, so the cached values are read again here.
        updateScreenSize();
    }

    public RestApi getRestApi() {
        return mRestApi;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public Model getModel() {
        return mModel;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    @Override
    public void onTerminate() {
        // Releases the database helper registered in onCreate before the platform teardown.
        DBHelperFactory.releaseHelper();
        super.onTerminate();
    }

    /**
     * Posts an ongoing notification that opens DevActivity in a new task; the string resource id
     * serves as the notification id, so a repeated call replaces the same notification.
     */
    private void showDevNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        Intent intent = new Intent(this, DevActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, getFlag());

        NotificationChannel notificationChannel;
        // From Android 8 every notification needs a channel, so the low-importance anews_dev_panel
        // channel is registered before the builder is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelFactory.prepare();
            notificationChannel = ChannelFactory.create("anews_dev_panel",
                    getString(R.string.app_debug), NotificationManager.IMPORTANCE_LOW);
            builder = new NotificationCompat.Builder(this, "anews_dev_panel");
            manager.createNotificationChannel(notificationChannel);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(getString(R.string.app_debug))
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        manager.notify(R.string.app_debug, builder.build());
    }

    public void showToast(CharSequence message, final boolean longTime) {
        // All three show methods share one Toast, so a new message replaces the text of a toast
        // that is already showing.
        if (mToast == null) {
            mToast = Toast.makeText(this, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        // Gravity is set again on every call because showToastInTop moves the same Toast to the
        // top.
        mToast.setGravity(Gravity.BOTTOM, 0, AppUtils.dpToPx(30));
        mToast.show();
    }

    public void showToast(final int message, final boolean longTime) {
        if (mToast == null) {
            mToast = Toast.makeText(this, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        mToast.setGravity(Gravity.BOTTOM, 0, AppUtils.dpToPx(30));
        mToast.show();
    }

    public void showToastInTop(CharSequence message, final boolean longTime) {
        if (mToast == null) {
            mToast = Toast.makeText(this, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        // Shown at the top centre, 16 dp from the edge, while showToast places it 30 dp above the
        // bottom.
        mToast.setGravity(Gravity.TOP | Gravity.CENTER, 0, AppUtils.dpToPx(16));
        mToast.show();
    }

    /**
     * From Android 12 a PendingIntent must declare mutability, so it is immutable there; on every
     * version FLAG_UPDATE_CURRENT makes a rebuilt one carry the new extras.
     */
    public static int getFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
