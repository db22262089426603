/*
 * Builds the combo-box options for a declaration period and its time point, and derives a stored
 * time-point value from a tax-info record. A time-point value is a period code followed by a
 * suffix, such as "month" plus "after" giving "monthafter", so the period constants double as
 * prefixes in getTaxTimePoints, adapter, getTaxTimePointValue and getTaxTimeData. getTaxTimeData
 * reads the period from a field chosen by the tax type, then builds the matching time point and,
 * for yearly filing, the end month, and returns them in a map keyed by the key constants.
 */
package kd.taxc.tdm.formplugin.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.ComboItem;
import kd.taxc.tdm.common.util.StringUtil;

public class TaxTimePointUtils {
    /**
     * Period codes: they are the item values offered by getTaxpaylimitPoints and the prefixes
     * joined to a before/after suffix to form time-point values.
     */
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String SEASON = "season";
    public static final String HALFYEAR = "halfyear";
    // 房产计税
    public static final String FCS_PRICE = "fcs_price";
    // 房产出租
    public static final String FCS_HIRE = "fcs_hire";
    //内置基础
    public static final String TDS_BASIC = "tds_basic";

    // 申报期限
    public static final String TAX_TIME_LIMIT = "limit";
    //时间点
    public static final String TAX_TIME_POINT = "taxtimepoint";
    //按年申报的截止月份
    public static final String END_MONTH = "endMonth";


    /**
     * @param value 申报期限
     * @return 获取表头的下拉框
     */
    public static ArrayList<ComboItem> getTaxTimePoints(String value) {
        // Each known period yields two items with the "after" value first, so comboItems.get(0) in
        // getTaxTimePointValue defaults to the after-period point; any other value, null included,
        // yields the single placeholder item.
        ArrayList<ComboItem> items = new ArrayList<>();
        if (MONTH.equals(value)) {
            items.add(getComboItem(ResManager.loadKDString("月度终了后", "TaxTimePointUtils_0", "taxc-tdm-formplugin"), "monthafter", "FcsSourceInfoFormPlugin_1"));
            items.add(getComboItem(ResManager.loadKDString("月度终了前", "TaxTimePointUtils_1", "taxc-tdm-formplugin"), "monthbefore", "FcsSourceInfoFormPlugin_0"));
        } else if (YEAR.equals(value)) {
            items.add(getComboItem(ResManager.loadKDString("年度终了后", "TaxTimePointUtils_2", "taxc-tdm-formplugin"), "yearafter", "FcsSourceInfoFormPlugin_3"));
            items.add(getComboItem(ResManager.loadKDString("年度终了前", "TaxTimePointUtils_3", "taxc-tdm-formplugin"), "yearbefore", "FcsSourceInfoFormPlugin_2"));
        } else if (SEASON.equals(value)) {
            items.add(getComboItem(ResManager.loadKDString("季度终了后", "TaxTimePointUtils_4", "taxc-tdm-formplugin"), "seasonafter", "FcsSourceInfoFormPlugin_5"));
            items.add(getComboItem(ResManager.loadKDString("季度终了前", "TaxTimePointUtils_5", "taxc-tdm-formplugin"), "seasonbefore", "FcsSourceInfoFormPlugin_4"));
        } else if (HALFYEAR.equals(value)) {
            items.add(getComboItem(ResManager.loadKDString("半年终了后", "TaxTimePointUtils_6", "taxc-tdm-formplugin"), "halfyearafter", "FcsSourceInfoFormPlugin_7"));
            items.add(getComboItem(ResManager.loadKDString("半年终了前", "TaxTimePointUtils_7", "taxc-tdm-formplugin"), "halfyearbefore", "FcsSourceInfoFormPlugin_6"));
        } else {
            // Placeholder item with an empty label and the value "——", the same marker adapter and
            // getTaxTimeData use when no time point applies.
            items.add(getComboItem("", "——", "FcsSourceInfoFormPlugin_8"));
        }
        return items;
    }

    /**
     * @return 获取申报期限下拉框
     */
    public static ArrayList<ComboItem> getTaxpaylimitPoints() {
        ArrayList<ComboItem> items = new ArrayList<>();

        // Item values equal the period constants, so a selected value can be passed straight into
        // getTaxTimePoints.
        items.add(getComboItem(ResManager.loadKDString("按月申报", "TaxTimePointUtils_8", "taxc-tdm-formplugin"), "month", "FcsSourceInfoFormPlugin_9"));
        items.add(getComboItem(ResManager.loadKDString("按季申报", "TaxTimePointUtils_9", "taxc-tdm-formplugin"), "season", "FcsSourceInfoFormPlugin_10"));
        items.add(getComboItem(ResManager.loadKDString("按年申报", "TaxTimePointUtils_10", "taxc-tdm-formplugin"), "year", "FcsSourceInfoFormPlugin_11"));
        items.add(getComboItem(ResManager.loadKDString("半年申报", "TaxTimePointUtils_11", "taxc-tdm-formplugin"), "halfyear", "FcsSourceInfoFormPlugin_12"));

        return items;
    }

    /**
     * @param type  月度/季度/半年度终了前后
     * @param value false/ 前者/后者
     * @return 判断值是否正常，不正常显示——
     */
    public static String adapter(String type, String value) {
        // value must be non-null because equals is called on it; "false" maps to the placeholder,
        // otherwise adapter("season", "before") returns "seasonbefore".
        if (value.equals("false")) {
            return "——";
        } else {
            return type + value;
        }
    }

    public static ComboItem getComboItem(String desc, String value, String resourceID) {
        // desc is passed through ResManager.loadKDString again under resourceID and the result
        // becomes the label, while value is the stored key.
        return new ComboItem(new LocaleString(ResManager.loadKDString(desc, resourceID, "taxc-tdm-formplugin")), value);
    }


    /**
     * @param comboItems 所有下拉框
     * @param fcsinfo   房产计税/房产出租
     * @param limit     申报期限
     * @return 获取默认的下拉框值下拉框值
     */
    public static String getTaxTimePointValue(ArrayList<ComboItem> comboItems, DynamicObject fcsinfo, String limit) {
        // Defaults to the first item's value, so comboItems must not be empty or get(0) throws.
        // With a record, limit "season" and declarebyseason "after" give "seasonafter"; an
        // unmatched limit or an empty field keeps the default. The built value is not checked
        // against the items.
        String value = comboItems.get(0).getValue();
        //数据为空，配置为默认值
        //有数据时，按以下规则匹配数据
        if (fcsinfo != null) {
            //按月申报，匹配按月申报规则
            if (MONTH.equals(limit) && StringUtil.isNotEmpty(fcsinfo.getString("declarebymonth"))) {
                value = MONTH + fcsinfo.getString("declarebymonth");
                //按年申报，匹配按年申报规则
            } else if (YEAR.equals(limit) && StringUtil.isNotEmpty(fcsinfo.getString("declarebyyeartype"))) {
                value = YEAR + fcsinfo.getString("declarebyyeartype");
                //按季申报，匹配按季申报规则
            } else if (SEASON.equals(limit) && StringUtil.isNotEmpty(fcsinfo.getString("declarebyseason"))) {
                value = SEASON + fcsinfo.getString("declarebyseason");
            } else if (HALFYEAR.equals(limit) && StringUtil.isNotEmpty(fcsinfo.getString("declarebyhalfyear"))) {
                value = HALFYEAR + fcsinfo.getString("declarebyhalfyear");
            }
        }
        return value;
    }

    /**
     * 获取按年申报的截止月份，无数据时默认为1
     */
    public static String getEndMonth(DynamicObject fcsinfo) {
        // "1" is returned only when fcsinfo is null; with a record, whatever declarebyyearlimit
        // holds is returned, even if empty.
        String value = "1";
        if (fcsinfo != null) {
            value = fcsinfo.getString("declarebyyearlimit");
        }
        return value;
    }

    /**
     * 按类型获取申报期限、时间点及截止月份
     */
    public static Map<String, String> getTaxTimeData(String type, DynamicObject info) {
        Map<String, String> map = new HashMap<>();
        String limit = null;
        // The field holding the period depends on type; with a null info or an unknown type, limit
        // stays null and TAX_TIME_LIMIT is not put.
        if (null != info && FCS_PRICE.equals(type)) {
            limit = info.getString("fcsbypricelimit");
            map.put(TAX_TIME_LIMIT, limit);
        } else if (null != info && FCS_HIRE.equals(type)) {
            limit = info.getString("fcsbyhirelimit");
            map.put(TAX_TIME_LIMIT, limit);
        } else if (null != info && TDS_BASIC.equals(type)) {
            limit = info.getString("tdsyslimit");
            map.put(TAX_TIME_LIMIT, limit);
        }
        // limit is non-null only when info is non-null, so the info reads below never run without
        // a record.
        if (MONTH.equals(limit)) {
            map.put(TAX_TIME_POINT, MONTH + info.getString("declarebymonth"));
        } else if (SEASON.equals(limit)) {
            map.put(TAX_TIME_POINT, SEASON + info.getString("declarebyseason"));
        } else if (HALFYEAR.equals(limit)) {
            map.put(TAX_TIME_POINT, HALFYEAR + info.getString("declarebyhalfyear"));
        } else if (YEAR.equals(limit)) {
            map.put(TAX_TIME_POINT, YEAR + info.getString("declarebyyeartype"));
            // END_MONTH is put only for yearly filing.
            map.put(END_MONTH, getEndMonth(info));
        } else {
            // Reached for a null or unrecognized limit, storing the placeholder as the time point.
            map.put(TAX_TIME_POINT, "——");
        }
        return map;
    }
}
