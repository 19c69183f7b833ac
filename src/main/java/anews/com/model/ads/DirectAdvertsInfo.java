/*
 * Decides from the cached ad configuration whether direct adverts are enabled, and hands out
 * loaded direct adverts one at a time. The constructor parses the cached JSON and sets a flag if
 * either the main or the news placement lists a DA network. setData supplies the advert list, and
 * getNextAd walks that list through a shared iterator, removing each advert it returns.
 */
package anews.com.model.ads;

import android.text.TextUtils;

import anews.com.App;
import anews.com.model.ads.dto.AdsData;
import anews.com.model.ads.dto.AdsNetworksData;
import anews.com.model.ads.dto.DirectAdvertsData;
import anews.com.network.SimpleModel;
import anews.com.utils.AppUtils;
import anews.com.utils.StaticCacheUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

public class DirectAdvertsInfo extends SimpleModel<ArrayList<DirectAdvertsData>, Void> {
    /**
     * Cursor over the list passed to setData; it stays null until setData is called, so getNextAd
     * returns null before then.
     */
    private Iterator<DirectAdvertsData> mDirectAdvertsData;
    private boolean mIsDAAvailable;

    public DirectAdvertsInfo() {
        String json = StaticCacheUtil.getData(App.getInstance(), "android_adv.json");
        // An empty or malformed cache skips parsing and leaves the availability flag at its
        // default of false.
        if (!TextUtils.isEmpty(json) && AppUtils.isJSONValid(json)) {
            boolean mainDA = false;
            boolean newsDA = false;
            Gson gson = new Gson();
            AdsData data = gson.fromJson(json, AdsData.class);
            // The loop stops at the first DA entry, since one match is enough to set the flag.
            for (AdsNetworksData networksData : data.getAnews().getMain().getNetworks()) {
                if (networksData.getType() == AdsNetworksData.AdsType.DA) {
                    mainDA = true;
                    break;
                }
            }
            for (AdsNetworksData networksData : data.getAnews().getNews().getNetworks()) {
                if (networksData.getType() == AdsNetworksData.AdsType.DA) {
                    newsDA = true;
                    break;
                }
            }
            mIsDAAvailable = mainDA || newsDA;
        }
        getAds();
    }

    private void getAds() {
    }

    public DirectAdvertsData getNextAd() {
        // Returns null both before any data is set and after every advert has been taken.
        if (mDirectAdvertsData != null && mDirectAdvertsData.hasNext()) {
            DirectAdvertsData data = mDirectAdvertsData.next();
            // Removing through the iterator also drops the advert from the backing list, so an
            // advert is not handed out twice from it.
            mDirectAdvertsData.remove();
            // getAds runs as soon as the last advert is taken, not on the next call that finds the
            // list empty.
            if (!mDirectAdvertsData.hasNext()) {
                getAds();
            }
            return data;
        }
        return null;
    }

    public boolean isDAAvailable() {
        return mIsDAAvailable;
    }

    @Override
    public void setData(ArrayList<DirectAdvertsData> data) {
        mDirectAdvertsData = data.iterator();
    }
}
