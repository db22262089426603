/*
 * Types of a special group (tdm_special_group "type") and whether each needs the join date.
 */
package kd.taxc.tdm.common.enums;

public enum SpecialGroupEnum {

    /** 类型“0”：按入职日期享受，入职日期必录 */
    BY_JOIN_DATE("0", true);

    private final String code;
    private final boolean mustInput;

    SpecialGroupEnum(String code, boolean mustInput) {
        this.code = code;
        this.mustInput = mustInput;
    }

    /** Whether the join date is required for the type code; unknown and empty types do not require it. */
    public static boolean isMustInput(String type) {
        for (SpecialGroupEnum value : values()) {
            if (value.code.equals(type)) {
                return value.mustInput;
            }
        }
        return false;
    }
}
