/*
 * Hands the widget host a StackRemoteViewsFactory built from the application context and the
 * binding intent, which carries the widget id.
 */
package ru.dormelor.bestru.wiget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class StackWidgetService extends RemoteViewsService {
    public final static String EXTRA_APPWIDGET_TYPE="extra_appwidget_type";

    @Override
    public void onCreate() {
        super.onCreate();
    }



    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new StackRemoteViewsFactory(this.getApplicationContext(), intent));
    }

}
