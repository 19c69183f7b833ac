/*
 * A broadcast receiver whose onReceive has an empty body, so any broadcast it gets triggers no
 * action.
 */
package ru.dormelor.bestru.utill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
