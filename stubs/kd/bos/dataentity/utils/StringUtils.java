/* Stand-in for the hosting platform: string helpers. */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for a non-empty string of digits only. */
    public static boolean isNumeric(String s) {
        return isNotEmpty(s) && s.chars().allMatch(Character::isDigit);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            sb.append(i > 0 ? separator : "").append(items[i] == null ? "" : items[i]);
        }
        return sb.toString();
    }
}
