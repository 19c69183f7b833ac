package anews.com.model.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.model.comments.dto.CommentData;
import anews.com.model.comments.dto.CommentsState;
import anews.com.preferences.ProfilePreferences;

@RunWith(RobolectricTestRunner.class)
public class CommentsInfoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @After
    public void signOut() {
        BackendTestSupport.signOut();
    }

    @Test
    public void addedCommentIsListed() throws Exception {
        BackendTestSupport.signIn();
        ProfilePreferences.getInstance().saveRegion("ru");
        final CommentsInfo commentsInfo = App.getInstance().getModel().getCommentsInfo();
        commentsInfo.addNewComment(1001, "Good news for the team");
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !commentsInfo.isUpdating();
            }
        });
        assertEquals(CommentsState.ADD_COMMENTS, commentsInfo.getState());

        final CommentsInfo listed = App.getInstance().getModel().getCommentsInfo();
        listed.getPostsAllComments(1001);
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed.getData() != null;
            }
        });
        boolean found = false;
        for (CommentData comment : listed.getData().getComments()) {
            found |= "Good news for the team".equals(comment.getText()) && "Demo Reader".equals(comment.getUser().getName());
        }
        assertTrue(found);
    }
}
