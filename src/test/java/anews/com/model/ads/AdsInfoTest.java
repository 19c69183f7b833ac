/*
 * Runs against the stub backend to check the ads config end to end. The test waits until the app
 * has cached the config, loads the top news into the database, and opens the top news model. It
 * then checks that the pager items hold an ad at the config's first position and a non-ad item
 * just before it.
 */
package anews.com.model.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.model.DBHelperFactory;
import anews.com.model.news.NewsInfo;
import anews.com.model.news.dto.PostData;
import anews.com.model.news.dto.SourceData;
import anews.com.model.news.dto.SourceType;
import anews.com.utils.StaticCacheUtil;

/**
 * The ads config comes from its URL, and the full news of the top gets an ad page where the
 * config places it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsInfoTest {

    /**
     * Runs once for the class, so every test here talks to the same stub server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @Test
    public void configFromServerPlacesAdPageInFullNews() throws Exception {
        // The config is fetched without the test asking for it. The test continues only once its
        // text is stored under ADS_FILE_NAME_V5.
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TextUtils.isEmpty(StaticCacheUtil.getData(App.getInstance(), AdsInfo.ADS_FILE_NAME_V5));
            }
        });
        // execute() fetches the top news synchronously. The posts are saved so that the news model
        // can read them.
        ArrayList<PostData> top = App.getInstance().getRestApi().getNewTopByRegion("ru").execute().body();
        DBHelperFactory.getHelper().getPostDataDao().addNewPostsFromTop(top);

        final NewsInfo newsInfo = App.getInstance().getModel().getTopNewsInfo();
        newsInfo.getNewsIdsBySourceId(new SourceData(SourceType.TOP));
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newsInfo.getData() != null;
            }
        });
        // With a first position of 3, index 2 must be news and index 3 the ad. The position must
        // be at least 1 for the index before it to exist.
        int firstPosition = App.getInstance().getModel().getAdsInfo().getAdsPartner().getNews().getFirstPosition();
        assertFalse(newsInfo.getData().getPagerItems().get(firstPosition - 1).isAd());
        assertTrue(newsInfo.getData().getPagerItems().get(firstPosition).isAd());
    }
}
