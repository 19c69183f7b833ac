package anews.com.utils;

import android.content.Context;

/**
 * Short "time ago" labels for post times: hands on to the older version's
 * ru.dormelor.bestru.utill.DateUtil.
 */
public final class DateUtil {

    public static void initialize(Context context) {
    }

    /**
     * Expects unixtime in milliseconds.
     */
    public static String dateBack(long unixtime) {
        return ru.dormelor.bestru.utill.DateUtil.dateBack(unixtime);
    }
}
