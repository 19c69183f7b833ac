/*
 * Checks that the help screen opens with the help title in its toolbar.
 */
package anews.com.views.help;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anews.com.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpScreenOpens() {
        // setup() runs the activity up to resumed, so the toolbar title has been set by this
        // point.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.help), toolbar.getTitle().toString());
    }
}
