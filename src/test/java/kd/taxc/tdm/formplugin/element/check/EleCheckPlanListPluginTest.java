/*
 * Runs the element check plan list, selecting plans and triggering the execute-plan operation, and
 * checks the stored check result and the list's messages. Plan 41 covers org 31, element E1 and
 * January 2024. Plan 42 is empty and only serves to make a two-row selection.
 */
package kd.taxc.tdm.formplugin.element.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class EleCheckPlanListPluginTest {

    private static HostView run(String steps) throws Exception {
        // refs resolve the multi-value entries org and elements through fbasedataid to their base
        // tables.
        return HostRunner.run(JSON.parseObject("{plugin:'kd.taxc.tdm.formplugin.element.check.EleCheckPlanListPlugin',"
                + "entity:'tdm_ele_check_plan',refs:[['org','fbasedataid','bos_org'],['elements','fbasedataid','tdm_element_group']],"
                + "seed:{bos_org:[{id:31}],tdm_element_group:[{id:21,number:'E1',bottom:false,formula:'5'}],"
                + "tdm_ele_check_plan:[{id:41,startdate:'2024-01-01',enddate:'2024-01-31',org:[{fbasedataid:31}],elements:[{fbasedataid:21}]},{id:42}]},"
                + "steps:[{open:true}," + steps + "]}"));
    }

    @Test
    void executingTheSelectedPlanStoresItsCheckResultAndRefreshesTheList() throws Exception {
        HostView view = run("{select:[41]},{operation:'donothingexeplan'}");
        List<DynamicObject> res = MemoryDb.table("tdm_ele_check_plan_res");
        // One result row for the one plan executed.
        assertEquals(1, res.size());
        assertEquals("41", res.get(0).getString("plan"));
        // E1 is the plan's only element, so one mismatch means E1 was counted and is named in
        // errorelemsg_tag.
        assertEquals(1, res.get(0).getInt("unnormalcount"));
        assertTrue(res.get(0).getString("errorelemsg_tag").contains("\"number\":\"E1\""));
        // The in-progress message is shown while the plan runs.
        assertTrue(view.getLines().contains("message: 执行中，请勿重复执行"), view.getLines().toString());
        // Exactly one refresh of the list follows the run.
        assertEquals(1, Collections.frequency(view.getLines(), "refresh: billlistap"));
    }

    @Test
    void noRowOrSeveralRowsAreRefused() throws Exception {
        // The toolbar item is clicked with nothing selected and the operation runs with two rows
        // selected; each case must raise its own message and write nothing.
        HostView view = run("{item:['toolbarap','relcal']},{select:[41,42]},{operation:'donothingexeplan'}");
        assertTrue(view.getLines().contains("exception: 请选择要执行的数据"), view.getLines().toString());
        assertTrue(view.getLines().contains("exception: 请选择一条数据。"), view.getLines().toString());
        assertTrue(MemoryDb.table("tdm_ele_check_plan_res").isEmpty());
    }
}
