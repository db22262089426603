/*
 * Date helpers of the house and land source records: converts a date to a local date and tells
 * whether a relief start falls on the first day of its month or a relief end on the last day.
 */
package kd.taxc.tdm.formplugin.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class FcsByHireSourceInfoUtils {

    public static LocalDate date2LocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** "start": the first day of the month; "end": the last day. */
    public static boolean isFirstOrLastDay(String type, LocalDate date) {
        return "start".equals(type) ? date.getDayOfMonth() == 1 : date.getDayOfMonth() == date.lengthOfMonth();
    }
}
