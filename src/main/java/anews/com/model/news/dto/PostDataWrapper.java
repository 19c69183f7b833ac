/*
 * Bundles a list of full-news pager items with the posts they come from, holding the very lists
 * passed to the constructor; the no-arg constructor leaves both null.
 */
package anews.com.model.news.dto;

import anews.com.views.news.adapters.FullNewsPagerAdapterItem;

import java.util.ArrayList;
import java.util.List;

public class PostDataWrapper {

    private ArrayList<FullNewsPagerAdapterItem> pagerItems;

    private List<PostData> postData;

    public PostDataWrapper() {
    }

    public PostDataWrapper(ArrayList<FullNewsPagerAdapterItem> pagerItems, List<PostData> postData) {
        this.pagerItems = pagerItems;
        this.postData = postData;
    }

    public ArrayList<FullNewsPagerAdapterItem> getPagerItems() {
        return pagerItems;
    }

    public List<PostData> getPostData() {
        return postData;
    }
}
