/*
 * Runs the check result list on one result row, 51, with the recalculate operation, varying only
 * its mismatch count. With a count of 1, E1 (formula 5) is recalculated for org 31 and January
 * 2024 as listed in errorelemsg_tag, the result is stored and isrecal is set to 1. With a count of
 * 0, only a tip is shown. Both cases refresh the list once.
 */
package kd.taxc.tdm.formplugin.element.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class EleCheckPlanResultListPluginTest {

    private static HostView run(int unnormal) throws Exception {
        // errorelemsg_tag is a JSON array string with one mismatch, giving org, element number and
        // date range; the stored result below takes its org 31.
        return HostRunner.run(JSON.parseObject("{plugin:'kd.taxc.tdm.formplugin.element.check.EleCheckPlanResultListPlugin',"
                + "entity:'tdm_ele_check_plan_res',seed:{tdm_element_group:[{id:21,number:'E1',bottom:false,formula:'5'}],"
                + "tdm_ele_check_plan_res:[{id:51,isrecal:'0',unnormalcount:" + unnormal + ",errorelemsg_tag:'"
                + "[{\"org\":\"31\",\"number\":\"E1\",\"startdate\":\"2024-01-01\",\"enddate\":\"2024-01-31\"}]'}]},"
                + "steps:[{open:true},{select:[51]},{operation:'donothingrelcal'}]}"));
    }

    @Test
    void recalculatingAMismatchedResultStoresTheElementAndMarksItRecalculated() throws Exception {
        HostView view = run(1);
        assertEquals("1", MemoryDb.find("tdm_ele_check_plan_res", 51).getString("isrecal"));
        // E1's formula 5 is the stored value.
        assertEquals("5", MemoryDb.table("tdm_element_result").get(0).getString("eleval"));
        assertEquals("31", MemoryDb.table("tdm_element_result").get(0).getString("org"));
        assertTrue(view.getLines().contains("message: 执行中，请勿重复执行"), view.getLines().toString());
        assertEquals(1, Collections.frequency(view.getLines(), "refresh: billlistap"));
    }

    @Test
    void noMismatchOnlyTellsSoAndLeavesTheResultAsStored() throws Exception {
        HostView view = run(0);
        assertTrue(view.getLines().contains("tip: 不匹配数为0，无需重算。"), view.getLines().toString());
        // isrecal stays 0, since nothing was recalculated.
        assertEquals("0", MemoryDb.find("tdm_ele_check_plan_res", 51).getString("isrecal"));
        assertTrue(MemoryDb.table("tdm_element_result").isEmpty());
        assertEquals(1, Collections.frequency(view.getLines(), "refresh: billlistap"));
    }
}
