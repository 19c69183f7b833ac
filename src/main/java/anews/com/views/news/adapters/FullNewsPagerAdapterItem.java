package anews.com.views.news.adapters;

import anews.com.model.news.dto.PostData;

/**
 * One page of the full-news pager: a post, or (made with no post) an ad slot.
 */
public class FullNewsPagerAdapterItem {
    private PostData mPostData;

    public FullNewsPagerAdapterItem() {
    }

    public FullNewsPagerAdapterItem(PostData postData) {
        mPostData = postData;
    }

    public PostData getPostData() {
        return mPostData;
    }

    public boolean isAd() {
        return mPostData == null;
    }
}
