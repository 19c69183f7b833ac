package anews.com.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.model.events.EventsInfo;
import anews.com.model.events.dto.EventPushData;
import anews.com.model.news.PostInfo;

/**
 * A tapped push is kept among the events, and its post opens by its id from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationOpenedHandlerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @Test
    public void openedPushIsListedAndOpensItsPost() throws Exception {
        OSNotification notification = new OSNotification() {
            @Override
            public JSONObject getAdditionalData() {
                try {
                    return new JSONObject().put("post_id", 1002);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public String getTitle() {
                return "Breaking";
            }
        };
        new NotificationOpenedHandler(App.getInstance()).notificationOpened(new OSNotificationOpenedResult(notification, null));

        Intent main = shadowOf(App.getInstance()).getNextStartedActivity();
        EventPushData pushed = (EventPushData) main.getSerializableExtra("push");
        assertEquals(1002, pushed.getPostId());

        final EventsInfo eventsInfo = App.getInstance().getModel().getEventsInfo();
        eventsInfo.loadEvents();
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return eventsInfo.getData() != null;
            }
        });
        assertEquals("Breaking", eventsInfo.getData().get(0).getTitle());

        final PostInfo postInfo = App.getInstance().getModel().getPostInfo();
        postInfo.getNewsFromPush(pushed.getPostId());
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return postInfo.getData() != null;
            }
        });
        assertEquals(1002, postInfo.getData().get(0).getId());
    }
}
