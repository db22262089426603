/*
 * Number formatting for display.
 */
package kd.taxc.tdm.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtils {

    private DecimalUtils() {
    }

    /**
     * Groups the integer digits by thousands and keeps the decimals as given, e.g. "1234567.50"
     * gives "1,234,567.50". Text that is not a number is returned unchanged.
     */
    public static String formatMicrometer(String text) {
        BigDecimal value;
        try {
            value = new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return text;
        }
        DecimalFormat format = new DecimalFormat("#,##0");
        int scale = Math.max(value.scale(), 0);
        format.setMinimumFractionDigits(scale);
        format.setMaximumFractionDigits(scale);
        return format.format(value);
    }
}
