/*
 * Turns timestamps into short Russian-language "time ago" labels and converts date strings between
 * formats. dateBack computes elapsed minutes and routes them by size to textMinutes, textHours or
 * textDays, and textDays hands anything from 31 days up to textMonths. The parsers turn ISO-like
 * strings into epoch seconds and return 0 for null or empty input. The last method shifts a
 * wall-clock string by the device's current zone offset, and no method keeps state between calls.
 */
package ru.dormelor.bestru.utill;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public final class DateUtil {
    static final String BACK = "";

    public DateUtil(Context context) {
    }

    /**
     * Unixtime in seconds as a local date and time, e.g. "05.03.2014 14:20".
     */
    public static String timestampToDate(long unixtime) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(unixtime * 1000L));
    }

    /**
     * Expects unixtime in milliseconds, since it is subtracted from Date.getTime(), and floors the
     * difference to whole minutes. Example: a 150-minute gap fails the first two tests, and 150/60
     * = 2 is under 24, so textHours gives "2 ч.". A 3000-minute gap gives 50 hours and falls
     * through to textDays, which yields 2 days. A timestamp in the future gives a negative diff
     * and takes the first branch.
     */
    public static String dateBack(long unixtime) {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - unixtime;
        diff = diff / (60 * 1000);
        String result;

        if (diff < 1) {
            result = "только что";
        } else if (diff < 60) {
            result = textMinutes(diff);
        } else if (diff / 60 < 24) {
            result = textHours(diff);
        } else {
            result = textDays(diff);
        }

        return result;
    }

    /**
     * Receives a day count from textDays, not minutes, and floors it to 30-day months. Example: 45
     * days gives 1 and the bare unit label, 90 days gives 3 and "3 мес.", and 360 days or more
     * gives 12 or above and the over-a-year text.
     */
    private static String textMonths(long diff) {
        String result;
        long months = diff / 30;
        Set<Long> mesyaza = new HashSet<Long>(Arrays.asList(2l, 3l, 4l));

        if (months == 1) {
            result = "мес.";
        } else if (months < 12) {
            result = months + " ";
            if (mesyaza.contains(months)) {
                result += "мес.";
            } else {
                result += "мес.";
            }
        } else {
            result = "больше года";
        }

        return result + BACK;
    }

    private static String textDays(long diff) {
        String result;
        // Converts minutes to whole days, so 2880 minutes is 2880/60/24 = 2. This is reached only
        // when the hour count is 24 or more, so days is at least 1.
        long days = diff / 60 / 24;
        Set<Long> den_ = new HashSet<Long>(Arrays.asList(21l));
        Set<Long> dnya = new HashSet<Long>(Arrays.asList(2l, 3l, 4l, 22l, 23l, 24l));

        if (days == 1) {
            result = "1 д.";
        } else if (days == 2) {
            result = "2 д.";
        } else if (days < 31) {
            result = days + " ";
            if (den_.contains(days)) {
                result += "д.";
            } else if (dnya.contains(days)) {
                result += "д.";
            } else {
                result += "д.";
            }
        } else {
            // From 31 days on, the day count itself, not the minute count, is passed on for
            // conversion to months.
            result = textMonths(days);
        }

        return result + BACK;
    }

    private static String textHours(long diff) {
        String result;
        // diff is at least 60 and under 1440 here, so hours runs from 1 to 23.
        long hours = diff / 60;
        Set<Long> chas = new HashSet<Long>(Arrays.asList(1l, 21l));
        Set<Long> chasa = new HashSet<Long>(Arrays.asList(2l, 3l, 4l, 22l, 23l));

        result = hours + " ";
        if (chas.contains(hours)) {
            result += "ч.";
        } else if (chasa.contains(hours)) {
            result += "ч.";
        } else {
            result += "ч.";
        }

        return result;
    }

    /**
     * dateBack only calls this with diff from 1 to 59; the label is the number, a space and a unit
     * abbreviation.
     */
    private static String textMinutes(long diff) {
        String result;
        Set<Long> minutu = new HashSet<Long>(Arrays.asList(1l, 21l, 31l, 41l, 51l));
        Set<Long> minuty = new HashSet<Long>(Arrays.asList(2l, 3l, 4l, 22l, 23l, 24l, 32l, 33l, 34l, 42l, 43l, 44l, 52l, 53l, 54l));

        result = diff + " ";
        if (minutu.contains(diff)) {
            result += "м.";
        } else if (minuty.contains(diff)) {
            result += "м.";
        } else {
            result += "м.";
        }

        return result;
    }

    /**
     * Replaces the date/time separator T with a space and parses the rest with a trailing numeric
     * zone offset such as +0000, returning epoch seconds. Null or empty input gives 0, and text
     * that does not match throws ParseException.
     */
    public static Long facebookToUnixtime(String date) throws ParseException {
        Long result = 0l;
        if (date != null && !date.equals("")) {
            String replace = date.replace("T", " ");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
            Date d = sdf.parse(replace);
            result = d.getTime() / 1000;
        }
        return result;
    }

    /**
     * Tries the zone-less yyyy-MM-dd HH:mm:ss pattern first, read in the device's default time
     * zone, and returns epoch seconds. If that fails for any reason, the string is taken as an
     * already numeric timestamp and returned unchanged; if that also fails, the result is 0.
     * Despite the throws clause, every failure is caught and logged here.
     */
    public static Long dateStringToUnixtime(String date_elem) throws ParseException {
        Long result = 0l;

        if (date_elem == null || date_elem.equals("")) {
            return result;
        }

        try {
            date_elem = date_elem.replace("T", " ");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            Logger.logVerbose("dateStringLog", date_elem);
            Date d = sdf.parse(date_elem);
            long ut = d.getTime() / 1000;
            result = ut;
        } catch (Exception e) {
            Logger.logError("date", e);
            try {
                long time = Long.parseLong(date_elem);
                result = time;
            } catch (Exception e1) {
                Logger.logError("date", e1);
                result = 0l;
            }
        }

        return result;
    }

    public static String facebookToNormal(String date) throws ParseException {
        String result = null;
        if (date != null && !date.equals("")) {
            result = date.replace("T", " ");
        }
        return result;
    }

    /**
     * Parses s in the default zone, then adds the default zone's raw offset, plus DST savings when
     * the current moment (not the parsed one) is in daylight time, and formats again. Example:
     * with a +3 hour zone and no DST, 12:00:00 becomes 15:00:00. On a parse failure when stays 0,
     * so the result is the epoch shifted by the offset.
     */
    public static String getLocalDateStringFromUTCString(String s) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long when = 0;
        try {
            when = dateFormat.parse(s).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long fooTZ = when + TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(new Date()) ? TimeZone.getDefault().getDSTSavings() : 0);
        return dateFormat.format(new Date(fooTZ));
    }
}
