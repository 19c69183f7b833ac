package anews.com.services.customtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by the Custom Tabs browser (the keep-alive extra) so the app's process stays alive while
 * a tab is open; it does nothing else.
 */
public class KeepAliveService extends Service {

    private static final Binder sBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return sBinder;
    }
}
