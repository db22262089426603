/*
 * Yes/no flags as stored in text and check-box fields: "1" for yes, "0" for no.
 */
package kd.taxc.tdm.common.enums;

public enum BooleanEnum {

    YES("1"),
    NO("0");

    private final String code;

    BooleanEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
