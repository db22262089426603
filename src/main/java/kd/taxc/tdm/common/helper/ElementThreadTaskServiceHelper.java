/*
 * Refreshes elements after new source data arrives for an organization: every element marked
 * autorefresh is recalculated, through the top elements that use it, for the period and stored.
 */
package kd.taxc.tdm.common.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tdm.formplugin.element.util.EleTreeUtil;

public class ElementThreadTaskServiceHelper {
    private static final Log logger = LogFactory.getLog(ElementThreadTaskServiceHelper.class);

    /**
     * Recalculates the auto-refresh elements for the organization over startDate..endDate
     * (yyyy-MM-dd). bizDate is the day the new data belongs to; calType the period type of the
     * refresh (a TimeDeviatedEnum code), logged with it.
     */
    public static void executorElement(String orgId, String bizDate, String startDate, String endDate, String calType) {
        List<String> codes = new ArrayList<>();
        for (DynamicObject ele : QueryServiceHelper.query("tdm_element_group", "number,autorefresh,enable", null)) {
            if (ele.getBoolean("autorefresh") && !"0".equals(ele.getString("enable"))) {
                codes.add(ele.getString("number"));
            }
        }
        logger.info("element refresh org " + orgId + " date " + bizDate + " type " + calType + ": " + codes);
        if (!codes.isEmpty()) {
            List<String> tops = EleTreeUtil.findNestTopEleCodesByBottoms(EleTreeUtil.createEleTree(), codes);
            EleCalDailogHelper.calElementResultByDoList(startDate, endDate, Collections.singletonList(orgId), tops);
        }
    }
}
