/*
 * Units of an element's time offset (and of its calculation period type), with their display
 * texts. getDeviatedDesc turns direction, count and unit into the text stored in timedeviation,
 * written as the detail dialogs show it: "-2个月" for two months back, "无偏移" for none.
 */
package kd.taxc.tdm.formplugin.element;

import kd.bos.dataentity.resource.ResManager;

public enum TimeDeviatedEnum {
    DAY("1", "日", "TimeDeviatedEnum_0"),
    MONTH("2", "月", "TimeDeviatedEnum_1"),
    QUARTER("3", "季度", "TimeDeviatedEnum_2"),
    YEAR("4", "年", "TimeDeviatedEnum_3");

    /** Direction code for an offset towards later periods; any other direction looks back. */
    public static final String DIRECTION_AFTER = "2";

    private final String code;
    private final String msg;
    private final String resId;

    TimeDeviatedEnum(String code, String msg, String resId) {
        this.code = code;
        this.msg = msg;
        this.resId = resId;
    }

    public String getMsg() {
        return ResManager.loadKDString(msg, resId, "taxc-tdm-formplugin", new Object[0]);
    }

    /** The unit with this code, or null. */
    public static TimeDeviatedEnum getByType(String type) {
        for (TimeDeviatedEnum e : values()) {
            if (e.code.equals(type)) {
                return e;
            }
        }
        return null;
    }

    /** Unit text of a type code; an unknown code gives "". */
    public static String getMsgByDeviatedType(String type) {
        TimeDeviatedEnum e = getByType(type);
        return e == null ? "" : e.getMsg();
    }

    /** "-N个unit" (or "+N个unit" for DIRECTION_AFTER); a count of 0 or none gives "无偏移". */
    public static String getDeviatedDesc(String direction, Integer count, String type) {
        if (count == null || count == 0) {
            return ResManager.loadKDString("无偏移", "TimeDeviatedEnum_4", "taxc-tdm-formplugin", new Object[0]);
        }
        return (DIRECTION_AFTER.equals(direction) ? "+" : "-") + count + '个' + getMsgByDeviatedType(type);
    }
}
