package anews.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anews.com.Const;
import anews.com.R;
import anews.com.analytic.Analytics;

/**
 * The share action of the custom tab that shows a post: offers the post's link to the apps that
 * share text.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String link = intent.getStringExtra(Const.LINK);
        if (link == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, link + "\n\n" + context.getString(R.string.str_send_from_android));
        share.setType("text/plain");
        Intent chooser = Intent.createChooser(share, context.getString(R.string.share_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        Analytics.trackEvent(context, "Share news", "Activity", "share", "portal.example/p/" + intent.getStringExtra(Const.POST_ID));
    }
}
