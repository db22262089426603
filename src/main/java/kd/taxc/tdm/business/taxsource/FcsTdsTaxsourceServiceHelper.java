/*
 * Links property tax sources (tdm_fcs_basic_info) with the land tax source (tdm_tds_basic_info)
 * they stand on: the land source lists its houses in houseentryentity (house, area, value), and
 * its land value (landvalue) is shared among them by building area.
 */
package kd.taxc.tdm.business.taxsource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FcsTdsTaxsourceServiceHelper {

    private static final String TDS = "tdm_tds_basic_info";
    private static final String FCS = "tdm_fcs_basic_info";
    private static final String HOUSE_ENTRY = "houseentryentity";

    private FcsTdsTaxsourceServiceHelper() {
    }

    /**
     * Records the house fcsId with its building area on the land source tdsId (adding the row when
     * the house is not listed yet), then shares the land value among all listed houses in
     * proportion to their areas (2 decimals) and writes each share to the house row and to the
     * house's own "value". Problems are appended to errors and nothing is saved.
     */
    public static void updateTdsFcsInfo(StringBuilder errors, Long tdsId, Long fcsId, BigDecimal area) {
        DynamicObject tds = BusinessDataServiceHelper.loadSingle(tdsId, TDS);
        if (tds == null) {
            errors.append(ResManager.loadKDString("关联的土地税源不存在。", "FcsTdsTaxsourceServiceHelper_0", "taxc-tdm-business"));
            return;
        }
        DynamicObjectCollection rows = tds.getDynamicObjectCollection(HOUSE_ENTRY);
        DynamicObject current = rows.stream().filter(r -> r.getLong("house") == fcsId).findFirst().orElse(null);
        if (current == null) {
            current = rows.addNew();
            current.set("house", fcsId);
        }
        current.set("area", area);
        BigDecimal totalArea = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            totalArea = totalArea.add(row.getBigDecimal("area"));
        }
        if (totalArea.signum() == 0) {
            errors.append(ResManager.loadKDString("关联房产的建筑面积合计为0，无法计算应摊入土地价值。", "FcsTdsTaxsourceServiceHelper_1", "taxc-tdm-business"));
            return;
        }
        BigDecimal landValue = tds.getBigDecimal("landvalue");
        List<DynamicObject> changed = new ArrayList<>();
        changed.add(tds);
        for (DynamicObject row : rows) {
            BigDecimal share = landValue.multiply(row.getBigDecimal("area")).divide(totalArea, 2, RoundingMode.HALF_UP);
            row.set("value", share);
            DynamicObject house = BusinessDataServiceHelper.loadSingle(row.getLong("house"), FCS);
            if (house == null) {
                errors.append(String.format(ResManager.loadKDString("房产税源%s不存在。", "FcsTdsTaxsourceServiceHelper_2", "taxc-tdm-business"), row.getLong("house")));
                return;
            }
            house.set("value", share);
            changed.add(house);
        }
        SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
    }
}
