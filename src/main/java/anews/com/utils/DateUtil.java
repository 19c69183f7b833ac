package anews.com.utils;

import android.content.Context;

import java.util.Date;

/**
 * Short "time ago" labels for post times (the older version's ru.dormelor.bestru.utill.DateUtil
 * contract): minutes, hours, days, months, then "more than a year".
 */
public final class DateUtil {

    private static Context mContext;

    public static void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Expects unixtime in milliseconds and floors the difference to whole minutes; a time in the
     * future counts as just now.
     */
    public static String dateBack(long unixtime) {
        long diff = (new Date().getTime() - unixtime) / (60 * 1000);
        if (diff < 1) {
            return "только что";
        } else if (diff < 60) {
            return diff + " м.";
        } else if (diff / 60 < 24) {
            return diff / 60 + " ч.";
        }
        long days = diff / 60 / 24;
        if (days < 31) {
            return days + " д.";
        }
        long months = days / 30;
        if (months == 1) {
            return "мес.";
        } else if (months < 12) {
            return months + " мес.";
        }
        return "больше года";
    }
}
