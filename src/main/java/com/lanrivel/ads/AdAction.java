package com.lanrivel.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One thing a click on an ad can do: open its address (written for the build: the class was
 * missing).
 */
public class AdAction {
    public String title;
    public String url;

    /**
     * Opens the address of the action at index in the ad's actions.
     */
    public static void open(Context context, AdsData data, int index, AdRequest request) {
        AdAction action = data.actions.get(index);
        if (TextUtils.isEmpty(action.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("Lanrivel SDK", "no activity for " + action.url);
        }
    }
}
