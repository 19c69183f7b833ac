/*
 * Gives the widget host a new AnewsRemoteViewsFactory for each request, using the application
 * context and that request's intent.
 */
package anews.com.views.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class AnewsRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AnewsRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
