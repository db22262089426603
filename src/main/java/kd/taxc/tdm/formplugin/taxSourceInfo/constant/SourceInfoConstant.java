/*
 * Shared steps of the tax-source imports: fills an imported row's payment period and tax time point
 * from the tax-info record of its tax authority.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo.constant;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.tdm.formplugin.utils.TaxTimePointUtils;

public class SourceInfoConstant {

    /**
     * Reads the period from limitField of the tax-info record and puts it with the matching time
     * point into the row. Land-use rows keep the period under "taxtimelimit", house rows under
     * "taxpaylimit", the keys their import plug-ins use when no record is found.
     */
    public static void setTaxTimePoint(Map<String, Object> data, DynamicObject info, String limitField) {
        String limit = info.getString(limitField);
        data.put(limitField.startsWith("tds") ? "taxtimelimit" : "taxpaylimit", limit);
        data.put(TaxTimePointUtils.TAX_TIME_POINT, TaxTimePointUtils.getTaxTimePointValue(TaxTimePointUtils.getTaxTimePoints(limit), info, limit));
    }
}
