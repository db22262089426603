/*
 * Constants of element formulas: the operator characters a formula may hold, which an element
 * code therefore must not contain.
 */
package kd.taxc.tdm.formplugin.element.constant;

import java.util.Arrays;
import java.util.List;

public class ElementConstant {
    private static final List<String> OPERATOR_CHARS = Arrays.asList("+", "-", "*", "/", "(", ")", "<", ">", "=");

    public static List<String> getOperatorCharList() {
        return OPERATOR_CHARS;
    }
}
