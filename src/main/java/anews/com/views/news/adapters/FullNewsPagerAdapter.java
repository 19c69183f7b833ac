package anews.com.views.news.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import anews.com.model.ads.dto.AdsDataWrapper;
import anews.com.model.news.dto.PostData;
import anews.com.utils.Ads;
import anews.com.views.news.FullNewsActivity;
import anews.com.views.news.FullNewsAdFragment;
import anews.com.views.news.FullNewsPagerFragment;

import com.yandex.mobile.ads.nativeads.NativeAd;

import java.util.ArrayList;

/**
 * Pages of the full news: one FullNewsPagerFragment per post and one FullNewsAdFragment per ad
 * slot. An ad slot has no width until an ad is loaded, so the reader passes over it.
 */
public class FullNewsPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<FullNewsPagerAdapterItem> mItems = new ArrayList<>();
    private final FullNewsActivity mActivity;
    private final boolean mIsOnlyCache;
    private AdsDataWrapper mAd;

    public FullNewsPagerAdapter(FragmentManager fm, FullNewsActivity activity, boolean isOnlyCache) {
        super(fm);
        mActivity = activity;
        mIsOnlyCache = isOnlyCache;
    }

    /**
     * The model hands on the whole list each time, so it replaces the pages; an empty list clears
     * them. An ad slot in the list asks the activity for an ad.
     */
    public void addData(ArrayList<FullNewsPagerAdapterItem> pagerItems) {
        mItems.clear();
        mItems.addAll(pagerItems);
        notifyDataSetChanged();
        if (!isValidAd()) {
            for (FullNewsPagerAdapterItem item : mItems) {
                if (item.isAd()) {
                    mActivity.loadYAAd();
                    break;
                }
            }
        }
    }

    public void setAd(NativeAd nativeAd) {
        mAd = new AdsDataWrapper(System.currentTimeMillis(), nativeAd);
        notifyDataSetChanged();
    }

    private boolean isValidAd() {
        return mAd != null && Ads.isValidAds(mAd);
    }

    public FullNewsPagerAdapterItem getItemData(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /**
     * A position with no item (the pages are being reloaded) gets an empty page.
     */
    @Override
    public Fragment getItem(int position) {
        FullNewsPagerAdapterItem item = getItemData(position);
        if (item == null || item.isAd()) {
            return FullNewsAdFragment.newInstance();
        }
        return FullNewsPagerFragment.newInstance(item.getPostData());
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        FullNewsPagerAdapterItem item = getItemData(position);
        return item != null && item.isAd() && mAd == null ? 0 : 1;
    }

    public int getCountData() {
        return mItems.size();
    }

    public boolean isFreeSource() {
        return mIsOnlyCache;
    }

    public PostData getPostDataByPosition(int position) {
        FullNewsPagerAdapterItem item = getItemData(position);
        return item == null ? null : item.getPostData();
    }

    public int getRealPositionWithAdByAnnounceId(Integer announceId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (!mItems.get(i).isAd() && mItems.get(i).getPostData().getId() == announceId) {
                return i;
            }
        }
        return 0;
    }

    public int getPositionWithoutAd(Integer announceId) {
        int position = 0;
        for (FullNewsPagerAdapterItem item : mItems) {
            if (!item.isAd()) {
                if (announceId != null && item.getPostData().getId() == announceId) {
                    return position;
                }
                position++;
            }
        }
        return 0;
    }

    /**
     * The post to show once the feed is blocked: the first later post of another feed, else the
     * nearest earlier one; null when every post is of that feed.
     */
    public Integer getNextAnnounceIdAfterBlock(int currentPosition, int feedId) {
        for (int i = currentPosition + 1; i < mItems.size(); i++) {
            PostData post = mItems.get(i).getPostData();
            if (post != null && post.getFeedId() != feedId) {
                return post.getId();
            }
        }
        for (int i = Math.min(currentPosition, mItems.size()) - 1; i >= 0; i--) {
            PostData post = mItems.get(i).getPostData();
            if (post != null && post.getFeedId() != feedId) {
                return post.getId();
            }
        }
        return null;
    }
}
