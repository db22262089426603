/*
 * Shared steps of the tax-source imports: fills an imported row's payment period and tax time point
 * (and, for yearly filing, end month) from the tax-info record of its tax authority.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo.constant;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.tdm.formplugin.utils.TaxTimePointUtils;

public class SourceInfoConstant {

    /**
     * Reads the period from limitField of the tax-info record and puts it with the matching time
     * point and, for yearly filing, the end month into the row. Land-use rows keep the period under
     * "taxtimelimit", house rows under "taxpaylimit", the keys their import plug-ins use when no
     * record is found; the end month goes to "endmonth", the field of the tax-source form.
     */
    public static void setTaxTimePoint(Map<String, Object> data, DynamicObject info, String limitField) {
        boolean land = limitField.startsWith("tds");
        Map<String, String> time = TaxTimePointUtils.getTaxTimeData(land ? TaxTimePointUtils.TDS_BASIC : TaxTimePointUtils.FCS_PRICE, info);
        data.put(land ? "taxtimelimit" : "taxpaylimit", time.get(TaxTimePointUtils.TAX_TIME_LIMIT));
        data.put(TaxTimePointUtils.TAX_TIME_POINT, time.get(TaxTimePointUtils.TAX_TIME_POINT));
        if (time.containsKey(TaxTimePointUtils.END_MONTH)) {
            data.put("endmonth", time.get(TaxTimePointUtils.END_MONTH));
        }
    }
}
