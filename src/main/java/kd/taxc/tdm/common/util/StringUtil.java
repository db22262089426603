/*
 * Null-safe string checks and comparisons used by the plug-ins.
 */
package kd.taxc.tdm.common.util;

public class StringUtil {

    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True when the text has a character other than whitespace. */
    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** Two nulls are equal; a null and a text are not. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
