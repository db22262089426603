/*
 * Finance report types: the entity that holds a report's item rows and the amount fields of a row,
 * in the column order of the report template (from the third column on).
 */
package kd.taxc.tdm.formplugin.constant;

import java.util.Arrays;
import java.util.List;

public enum FinanceReportMappingEnum {
    LRB("lrb", "tdm_finance_lrb", "bqje", "bnljje"),
    HBLRB("hblrb", "tdm_finance_hblrb", "bqje", "bnljje"),
    ZCFZB("zcfzb", "tdm_finance_zcfzb", "qmye", "ncye"),
    HBZCFZB("hbzcfzb", "tdm_finance_hbzcfzb", "qmye", "ncye"),
    XJLLB("xjllb", "tdm_finance_xjllb", "bqje", "sqje"),
    HBXJLLB("hbxjllb", "tdm_finance_hbxjllb", "bqje", "sqje"),
    SYZQYBDB("syzqybdb", "tdm_finance_qybdb", "bnje", "snje"),
    HBSYZQYBDB("hbsyzqybdb", "tdm_finance_hbqybdb", "bnje", "snje");

    private final String type;
    private final String entityName;
    private final List<String> amountFields;

    FinanceReportMappingEnum(String type, String entityName, String... amountFields) {
        this.type = type;
        this.entityName = entityName;
        this.amountFields = Arrays.asList(amountFields);
    }

    private static FinanceReportMappingEnum of(String type) {
        return Arrays.stream(values()).filter(e -> e.type.equals(type)).findFirst().orElse(null);
    }

    public static String getEntityNameByType(String type) {
        FinanceReportMappingEnum e = of(type);
        return e == null ? null : e.entityName;
    }

    public static List<String> getAmountFieldByType(String type) {
        FinanceReportMappingEnum e = of(type);
        return e == null ? Arrays.asList() : e.amountFields;
    }
}
