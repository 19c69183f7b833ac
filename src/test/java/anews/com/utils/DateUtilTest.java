/*
 * Checks the relative-time labels that DateUtil.dateBack produces for timestamps at several
 * distances before the current time.
 */
package anews.com.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void labelsFollowTheElapsedTime() {
        long now = System.currentTimeMillis();
        // A time one minute in the future gets the same label as a very recent one.
        assertEquals("только что", DateUtil.dateBack(now + MINUTE));
        assertEquals("5 м.", DateUtil.dateBack(now - 5 * MINUTE));
        assertEquals("3 ч.", DateUtil.dateBack(now - 3 * 60 * MINUTE));
        assertEquals("2 д.", DateUtil.dateBack(now - 2 * 24 * 60 * MINUTE));
        // 95 days back is labelled as three months, and 400 days back gets the label for more than
        // a year.
        assertEquals("3 мес.", DateUtil.dateBack(now - 95L * 24 * 60 * MINUTE));
        assertEquals("больше года", DateUtil.dateBack(now - 400L * 24 * 60 * MINUTE));
    }
}
