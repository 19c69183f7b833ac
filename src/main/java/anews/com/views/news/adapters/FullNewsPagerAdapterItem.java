package anews.com.views.news.adapters;

import anews.com.model.news.dto.PostData;

/**
 * A page of the full news pager: a post, or (with no post) the place of an ad.
 */
public class FullNewsPagerAdapterItem {
    private final PostData mPostData;

    public FullNewsPagerAdapterItem(PostData postData) {
        mPostData = postData;
    }

    public FullNewsPagerAdapterItem() {
        mPostData = null;
    }

    public PostData getPostData() {
        return mPostData;
    }

    public boolean isAd() {
        return mPostData == null;
    }
}
