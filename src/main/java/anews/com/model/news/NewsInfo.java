/*
 * Loads the cached posts of one source on a new thread and turns them into pager items. On
 * non-tablet layouts it inserts empty items between posts as ad slots. The source kind picks the
 * DAO query: stream, feed or top. The resulting PostDataWrapper is passed to setData on the main
 * thread. Any error, including a source that is none of the three kinds, goes to setError.
 */
package anews.com.model.news;

import anews.com.App;
import anews.com.model.DBHelperFactory;
import anews.com.model.ads.dto.AdsScreenData;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.PostDataWrapper;
import anews.com.model.news.dto.SourceData;
import anews.com.network.SimpleModel;
import anews.com.utils.AppUtils;
import anews.com.views.news.adapters.FullNewsPagerAdapterItem;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NewsInfo extends SimpleModel<PostDataWrapper, Void> {

    /**
     * Execute request "getNewsIdsBySourceId"
     *
     * @param sourceData - SourceData object
     */
    public void getNewsIdsBySourceId(final SourceData sourceData) {
        startNewRequest();
        Observable.just(new RxData(sourceData, null))
                .subscribeOn(Schedulers.newThread())
                .map(new Function<RxData, PostDataWrapper>() {
                    @Override
                    public PostDataWrapper apply(RxData data) {
                        ArrayList<FullNewsPagerAdapterItem> viewItems = new ArrayList<>();
                        List<PostData> posts;
                        // The kinds are checked in the order stream, feed, top, and the first
                        // match decides the query.
                        if (data.getSourceData().isStream()) {
                            posts = DBHelperFactory.getHelper().getPostDataDao()
                                    .getAllCachedPostsByStreamId(data.getSourceData().getSourceId());
                        } else if (data.getSourceData().isFeed()) {
                            posts = DBHelperFactory.getHelper().getPostDataDao()
                                    .getAllCachedPostsByFeedId(data.getSourceData().getSourceId());
                        } else if (data.getSourceData().isTop()) {
                            posts = DBHelperFactory.getHelper().getPostDataDao().getCachedTopPosts();
                        } else return null;
                        // Ad positions come from the app model's partner settings for the news
                        // screen and are read on the worker thread.
                        AdsScreenData newsAds = App.getInstance().getModel()
                                .getAdsInfo().getAdsPartner().getNews();
                        int postNum = 0;
                        int postCount = 0;
                        int offset = newsAds.getFirstPosition();
                        int frequency = newsAds.getRepeat();
                        boolean isTablet = AppUtils.isTabletLayout(App.getInstance());
                        // Worked example with offset 2, frequency 3 and seven posts p1 to p7: a
                        // slot follows p2, because postCount reaches offset while postNum is 0.
                        // Another slot follows p5, three posts later. The result is p1 p2 ad p3 p4
                        // p5 ad p6 p7, and on a tablet layout no slots are added.
                        for (PostData post : posts) {
                            viewItems.add(new FullNewsPagerAdapterItem(post));
                            postCount++;
                            // First ad after "offset" posts, then one after every "frequency" posts
                            if (!isTablet && postCount > 0
                                    && (postCount == offset && postNum == 0 || postCount == frequency)) {
                                // The no-argument item is the ad slot and has no post, so
                                // viewItems grows by one more than posts for each slot, and item
                                // and post indexes differ after the first slot.
                                viewItems.add(new FullNewsPagerAdapterItem());
                                postNum++;
                                postCount = 0;
                            }
                        }
                        return new PostDataWrapper(viewItems, posts);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PostDataWrapper>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PostDataWrapper postDataWrapper) {
                        setData(postDataWrapper);
                    }

                    // Errors, including the null result above, reach listeners as the model's
                    // error.
                    @Override
                    public void onError(Throwable e) {
                        setError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Carries the SourceData into the map step; getNewsIdsBySourceId builds it with a null post.
     */
    class RxData {
        private SourceData sourceData;
        private PostData postData;

        public RxData(SourceData sourceData, PostData postData) {
            this.sourceData = sourceData;
            this.postData = postData;
        }

        public PostData getPostData() {
            return postData;
        }

        public SourceData getSourceData() {
            return sourceData;
        }
    }
}
