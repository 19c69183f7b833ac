/*
 * Wraps NotificationChannel construction; App calls prepare, which does nothing, before create.
 */
package anews.com;

import android.app.NotificationChannel;

public final class ChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void prepare() {
    }
}
