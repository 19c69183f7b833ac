/*
 * Signs in, fetches one post by id from the stub backend and opens the full-news screen in
 * only-posts mode with that single post, so the pager holds one page at position 0. The page is
 * told it is selected, and text is then typed into its comment box. Whitespace alone must leave
 * the send button disabled, and a click must send nothing, which is checked against the server's
 * comment count for the post. Real text must enable the button, and the test waits until the
 * page's own comment list holds that text.
 */
package anews.com.views.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.R;
import anews.com.model.comments.dto.CommentData;
import anews.com.model.news.dto.PostData;
import anews.com.preferences.ProfilePreferences;

/**
 * The comments of a post in the full news: an empty one is not sent, a written one is added
 * and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class FullNewsPagerFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @After
    public void signOut() {
        BackendTestSupport.signOut();
    }

    @Test
    public void emptyCommentIsRefusedAndWrittenOneIsListed() throws Exception {
        // The session is set up before the screen is built, so the page starts out signed in.
        BackendTestSupport.signIn();
        ProfilePreferences.getInstance().saveRegion("ru");
        PostData post = App.getInstance().getRestApi().getPostDataById(1003).execute().body();
        ArrayList<PostData> posts = new ArrayList<>();
        posts.add(post);
        FullNewsActivity activity = Robolectric.buildActivity(FullNewsActivity.class,
                new Intent(App.getInstance(), FullNewsActivity.class)
                        .putExtra(FullNewsActivity.EXTRA_ONLY_POSTS_VIEW, true)
                        .putExtra(FullNewsActivity.EXTRA_ONLY_POSTS, posts)
                        .putExtra(FullNewsActivity.EXTRA_ANNOUNCE_ID, post.getId())).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // Idling runs the pending main-thread work, so the fragment at position 0 has a view
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        final FullNewsPagerFragment page = (FullNewsPagerFragment) pager.getAdapter().instantiateItem(pager, 0);
        // The page is told directly that it is selected, standing in for a swipe, because only one
        // page exists to move to.
        page.onPageSelected();
        EditText editText = page.getView().findViewById(R.id.edit_text_add_comment);

        // The text is three spaces only, so it is non-empty but blank; the button must still count
        // it as empty.
        editText.setText("   ");
        assertFalse(page.getView().findViewById(R.id.btn_send_comment).isEnabled());
        // The disabled button is clicked anyway and the looper is idled, so any request the click
        // queued would have run before the server's count is read; that count must stay 0.
        page.getView().findViewById(R.id.btn_send_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, App.getInstance().getRestApi().getPostsComments(post.getId(), "ru").execute().body().getCommentsCount());

        editText.setText("Well written");
        assertTrue(page.getView().findViewById(R.id.btn_send_comment).isEnabled());
        page.getView().findViewById(R.id.btn_send_comment).performClick();
        // Sending goes through the backend and returns later, so the page's comments are polled
        // for the exact text instead of being asserted at once.
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (CommentData comment : page.getComments()) {
                    if ("Well written".equals(comment.getText())) return true;
                }
                return false;
            }
        });
    }
}
