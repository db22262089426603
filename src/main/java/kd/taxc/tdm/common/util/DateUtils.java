/*
 * Date helpers: text conversion, month and quarter bounds, month arithmetic and range overlap.
 * Dates produced here carry no time of day.
 */
package kd.taxc.tdm.common.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class DateUtils {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYYMM_CHINESE = "yyyy年MM月";

    private static final String[] ANY_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd",
            "yyyyMMdd", "yyyy-MM", "yyyyMM", "yyyy年MM月dd日", YYYYMM_CHINESE};

    private DateUtils() {
    }

    /** yyyy-MM-dd text of the date, null for null. */
    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** yyyy-MM text of the date. */
    public static String formatMonth(Date date) {
        return format(date, "yyyy-MM");
    }

    /** Parses yyyy-MM-dd text; empty text gives null. */
    public static Date stringToDate(String text) {
        return stringToDate(text, YYYY_MM_DD);
    }

    /** Parses the text with the pattern; empty text gives null, text not in the pattern throws. */
    public static Date stringToDate(String text, String pattern) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        Date date = parse(text.trim(), pattern);
        if (date == null) {
            throw new IllegalArgumentException("Unparseable date: " + text);
        }
        return date;
    }

    /** Parses yyyy-MM-dd text from user input; a bad text throws with a message for the user. */
    public static Date stringToDate2(String text) {
        try {
            return stringToDate(text);
        } catch (IllegalArgumentException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("日期“%s”格式不正确，请按yyyy-MM-dd填写。", "DateUtils_0", "taxc-tdm-common"), text));
        }
    }

    /** Parses text in any of the common date layouts; null when none fits. */
    public static Date stringToDateInAnyFormat(String text) {
        if (StringUtil.isNotBlank(text)) {
            for (String pattern : ANY_FORMATS) {
                Date date = parse(text.trim(), pattern);
                if (date != null) {
                    return date;
                }
            }
        }
        return null;
    }

    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(text, pos);
        return pos.getIndex() == text.length() ? date : null;
    }

    public static Date getFirstDateOfMonth(Date date) {
        return date == null ? null : monthStart(date, 0).getTime();
    }

    public static String getFirstDateOfMonthStr(Date date, String pattern) {
        return format(getFirstDateOfMonth(date), pattern);
    }

    /** Last day of the date's month. */
    public static Date getLastDateOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = monthStart(date, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    /** First day of the quarter holding the date: 1 Jan, 1 Apr, 1 Jul or 1 Oct. */
    public static Date getFirstDateOfSeason(Date date) {
        Calendar c = monthStart(date, 0);
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        return c.getTime();
    }

    public static Date addMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /** Month of the date, 1 to 12. */
    public static int getMonthOfDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH) + 1;
    }

    /** True when the ranges start1-end1 and start2-end2 do not share any instant. */
    public static boolean checkTimeRepeat(Date start1, Date end1, Date start2, Date end2) {
        return end1.before(start2) || end2.before(start1);
    }

    /** The first day of the date's month moved by the given months, at midnight. */
    private static Calendar monthStart(Date date, int addMonths) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, addMonths);
        return c;
    }
}
