/*
 * Handles a tap on a OneSignal push: if the push's extra data has a post id, the push is stored as
 * an EventPushData row and MainActivity is started with that object as an extra.
 */
package anews.com.notifications;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import java.sql.SQLException;

import anews.com.model.DBHelperFactory;
import anews.com.model.events.dto.EventPushData;
import anews.com.views.main.MainActivity;

/**
 * A tapped push: the event is kept among the events, and MainActivity opens the post it names.
 */
public class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

    /**
     * Key of the post id in the push's additional data.
     */
    private static final String KEY_POST_ID = "post_id";

    private final Context mContext;

    public NotificationOpenedHandler(Context context) {
        // Keeping the application context means the handler holds no activity alive.
        mContext = context.getApplicationContext();
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        OSNotification notification = result.getNotification();
        JSONObject data = notification.getAdditionalData();
        // A push without a post id stores nothing and opens no screen.
        if (data == null || !data.has(KEY_POST_ID)) return;

        // optInt yields 0 when the post id is present but not a number.
        EventPushData eventPushData = new EventPushData(data.optInt(KEY_POST_ID),
                notification.getTitle(), notification.getBody());
        try {
            DBHelperFactory.getHelper().getEventPushDataDao().create(eventPushData);
        } catch (SQLException e) {
            // A failed insert is only printed, and the screen still opens.
            e.printStackTrace();
        }
        // NEW_TASK is needed to start an activity from a non-activity context, and
        // REORDER_TO_FRONT brings a running MainActivity forward.
        mContext.startActivity(new Intent(mContext, MainActivity.class)
                .putExtra(MainActivity.NOTIFICATION_DATA, eventPushData)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
