/*
 * Checks that the share broadcast opens the system chooser and offers the post's link as the
 * shared text.
 */
package anews.com.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anews.com.App;
import anews.com.Const;

@RunWith(RobolectricTestRunner.class)
public class ShareBroadcastReceiverTest {

    @Test
    public void shareActionOffersThePostLink() {
        // The post id is passed as a string extra.
        Intent intent = new Intent(App.getInstance(), ShareBroadcastReceiver.class)
                .putExtra(Const.LINK, "https://news.example/story")
                .putExtra(Const.POST_ID, "1001");
        // onReceive is called directly instead of through a sent broadcast.
        new ShareBroadcastReceiver().onReceive(App.getInstance(), intent);

        Intent chooser = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // startsWith leaves room for text added after the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://news.example/story"));
    }
}
