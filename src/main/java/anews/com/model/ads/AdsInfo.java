/*
 * Holds the advertising configuration, which names an ad placement for the main and news screens
 * of each of two partners. On construction it loads a cached JSON copy, or a built-in JSON string
 * when the cache is empty or not valid JSON. It then asks the server for a fresh copy, which
 * replaces both the cache and the in-memory data on success. Callers read placement keys through
 * getAdsPartner, which picks a partner from a global preference on every call.
 */
package anews.com.model.ads;

import android.text.TextUtils;

import anews.com.App;
import anews.com.model.ads.dto.AdsData;
import anews.com.model.ads.dto.AdsPartner;
import anews.com.network.SimpleModel;
import anews.com.preferences.GlobalPreferences;
import anews.com.utils.AppUtils;
import anews.com.utils.StaticCacheUtil;

import com.google.gson.Gson;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdsInfo extends SimpleModel<AdsData, Void> {
    public static final String ADS_FILE_NAME_V5 = "android_adv_v5.json";
    /**
     * Has the same anews/appnext and main/news shape as AdsData, so Gson can parse it as a
     * fallback; it has no networks list, so getNetworks() returns null for this data.
     */
    private static final String ADS_V4_DEFAULT_DATA =
            "{\"anews\":{\"main\":{\"placement_id\":\"adf-000000/0000001\",\"first_position\":3,\"repeat\":5},\"news\":{\"placement_id\":\"adf-000000/0000002\",\"first_position\":2,\"repeat\":4}},\"appnext\":{\"main\":{\"placement_id\":\"R-M-0000000-2\",\"first_position\":3,\"repeat\":5},\"news\":{\"placement_id\":\"R-M-0000000-1\",\"first_position\":2,\"repeat\":4}}}";

    private AdsData mAdsData;

    public AdsInfo(){
        String file = StaticCacheUtil.getData(App.getInstance(), ADS_FILE_NAME_V5);
        // Only content that is present but malformed is reported to AppMetrica; an absent cache
        // just falls back to the default quietly.
        if (TextUtils.isEmpty(file) || !AppUtils.isJSONValid(file)){
            if (!TextUtils.isEmpty(file)){
                final String finalFile = file;
                AppMetrica.reportEvent("Ads response error", new HashMap<String, Object>() {{
                    put("AdsCustomError", finalFile);  }});
            }
            file = ADS_V4_DEFAULT_DATA;
        }

        setData(new Gson().fromJson(file, AdsData.class));
        // Runs after setData, so the model already holds usable data while the asynchronous
        // refresh is pending.
        getAdsInfo();
    }

    private void getAdsInfo(){
        getRestApi().getAdsInfo().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A failed call or an invalid body leaves the current data as it is; only valid
                // JSON is cached, so the next constructor run starts from it.
                if (response.isSuccessful() && response.body() != null) {
                    final String result = response.body();
                    if (AppUtils.isJSONValid(result)){
                        StaticCacheUtil.saveData(App.getInstance(), result, ADS_FILE_NAME_V5);
                        setData(new Gson().fromJson(result, AdsData.class));
                    } else {
                        AppMetrica.reportEvent("Ads response error", new HashMap<String, Object>() {{
                            put("AdsCustomError", result);  }});
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) { }
        });
    }

    @Override
    public void setData(AdsData data) {
        this.mAdsData = data;
    }

    /**
     * Use this getter if you need get all ads data
     */
    public AdsData getAdsData(){
        return mAdsData;
    }

    /**
     * Use this getter if you need get ads partner which use now
     */
    public AdsPartner getAdsPartner(){
        if (GlobalPreferences.getInstance().isAnewsPlacement()){
            return mAdsData.getAnews();
        } else {
            return mAdsData.getAppNext();
        }
    }

    /**
     * Use this getter if you need get news ads config
     */
    public String getNewsAdsKey(){
        return getAdsPartner().getNews().getPlacementId();
    }

    /**
     * Use this getter if you need get main ads config
     */
    public String getMainAdsKey(){
        return getAdsPartner().getMain().getPlacementId();
    }
}
