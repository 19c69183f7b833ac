/*
 * Starts the whole application under Robolectric and checks that its model, REST API and five
 * database tables exist. The test then saves post 42 and asks the post model for it through the
 * push path. It drives the main looper until the data arrives and checks the saved title.
 */
package anews.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import anews.com.model.DBHelperFactory;
import anews.com.model.news.PostInfo;
import anews.com.model.news.dto.PostData;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWholeAndServesASavedPost() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNotNull(app.getModel());
        assertNotNull(app.getRestApi());
        try (Cursor tables = DBHelperFactory.getHelper().getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('post_data','black_list','top_posts_ids','event_push_data','like_data')", null)) {
            assertEquals(5, tables.getCount());
        }

        // The id matches the one passed to getNewsFromPush below, so the saved post is the one the
        // request must return.
        PostData saved = new PostData(42);
        saved.setTitle("Saved post");
        saved.setTimeStamp(1000L);
        DBHelperFactory.getHelper().getPostDataDao().createOrUpdatePost(saved);

        PostInfo postInfo = app.getModel().getPostInfo();
        postInfo.getNewsFromPush(42);
        // Polls at most 200 times with a 10 ms sleep, about 2 s in total. Each pass idles the main
        // looper so that results posted there are delivered.
        for (int i = 0; i < 200 && (postInfo.getData() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<PostData> posts = postInfo.getData();
        assertTrue(postInfo.isCompleted());
        assertEquals("Saved post", posts.get(0).getTitle());
    }
}
