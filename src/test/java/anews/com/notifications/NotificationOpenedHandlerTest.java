/*
 * Follows a tapped push notification from the handler to the screen that shows its post, using the
 * stub backend. The handler starts the main screen with the push attached, and the push is also
 * stored among the events the model loads. Opening the main screen with that intent then starts
 * the full news screen, whose pager shows the post with the pushed id. The server is started once
 * for the class, and each test signs out afterwards.
 */
package anews.com.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.BackendTestSupport;
import anews.com.model.events.EventsInfo;
import anews.com.model.events.dto.EventPushData;
import anews.com.R;
import anews.com.preferences.GlobalPreferences;
import anews.com.views.main.MainActivity;
import anews.com.views.news.FullNewsActivity;
import anews.com.views.news.adapters.FullNewsPagerAdapter;

/**
 * A tapped push is kept among the events, and the main screen opens its post, loaded by its id
 * from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationOpenedHandlerTest {

    /**
     * One stub server serves every test in the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendTestSupport.startServer();
    }

    @After
    public void signOut() {
        // Runs after each test so that no session carries over to the next one.
        BackendTestSupport.signOut();
    }

    @Test
    public void openedPushIsListedAndOpensItsPost() throws Exception {
        // Only the additional data and the title are overridden, so the handler should need
        // nothing else from the notification.
        OSNotification notification = new OSNotification() {
            @Override
            public JSONObject getAdditionalData() {
                try {
                    // JSONObject.put declares a checked JSONException, which is wrapped because
                    // getAdditionalData cannot throw it.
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
        // The result is built with a null action, so only the notification itself is given to the
        // handler.
        new NotificationOpenedHandler(App.getInstance()).notificationOpened(new OSNotificationOpenedResult(notification, null));

        Intent main = shadowOf(App.getInstance()).getNextStartedActivity();
        // The main intent carries the push under the "push" extra, with the post id 1002 taken
        // from the additional data.
        EventPushData pushed = (EventPushData) main.getSerializableExtra("push");
        assertEquals(1002, pushed.getPostId());

        final EventsInfo eventsInfo = App.getInstance().getModel().getEventsInfo();
        eventsInfo.loadEvents();
        // Loading events is asynchronous, so the test polls until the data arrives.
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return eventsInfo.getData() != null;
            }
        });
        // The newest stored event is the tapped push, and it keeps the notification's title.
        assertEquals("Breaking", eventsInfo.getData().get(0).getTitle());

        // The splash flag is set so that the main screen goes straight on to the push it was
        // given.
        GlobalPreferences.getInstance().setCompleteShowedSplash();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Setting up the main screen with the push intent is what starts the full news screen.
        Intent news = shadowOf(App.getInstance()).getNextStartedActivity();
        final ViewPager pager = Robolectric.buildActivity(FullNewsActivity.class, news).setup().get().findViewById(R.id.view_pager);
        BackendTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // The page shown first is the pushed post, which was loaded from the server by its id.
        assertEquals(1002, ((FullNewsPagerAdapter) pager.getAdapter()).getPostDataByPosition(pager.getCurrentItem()).getId());
    }
}
