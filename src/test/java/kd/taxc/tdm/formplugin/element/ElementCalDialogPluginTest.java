/*
 * Runs the manual element calculation dialog for element A1 over January 2026 and orgs 100 and
 * 200, answering the overwrite confirmation with Yes or No. With Yes, the test expects a result
 * per org for A1 and for F1, whose formula A1 + 2 uses A1, plus one operation log row. With No,
 * both tables stay empty.
 */
package kd.taxc.tdm.formplugin.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class ElementCalDialogPluginTest {

    private static HostView run(String answer) throws Exception {
        // A1's single default rule reads field 502, which in data source 7 is column tax of table
        // tdm_x.
        String tag = JSON.toJSONString(List.of(Map.of("rulename", "默认规则", "isdefaultrule", "1",
                "datasoucejson", JSON.toJSONString(List.of(Map.of("fieldidd", "502", "startdated", "2026-01-01"))))));
        // User 1 holds orgs 100 and 200, and user 2's org 300 must not appear. Only org 100 has a
        // tdm_x row, with tax 88.47 for January.
        return HostRunner.run(JSON.parseObject("{user:1,org:100,plugin:'kd.taxc.tdm.formplugin.element.ElementCalDialogPlugin',"
                + "entity:'tdm_element_cal',formId:'tdm_element_cal',controls:{org:'kd.bos.form.field.MulBasedataEdit'},"
                + "refs:[['tdm_element_cal','org','bos_org'],['tdm_element_cal','elements','tdm_element_group']],"
                + "seed:{bos_org:[{id:100},{id:200}],perm_userperm:[{user:1,org:100},{user:1,org:200},{user:2,org:300}],"
                + "tctb_custom_datasource:[{id:7,name:'tdm_x',entryentity:[{id:501,fieldname:'amount'},{id:502,fieldname:'tax'}]}],"
                + "tdm_x:[{org:100,skssqq:'2026-01-01',skssqz:'2026-01-31',amount:680.5,tax:88.47}],"
                + "tdm_element_group:[{id:11,number:'A1',bottom:true,json_tag:" + JSON.toJSONString(tag) + "},{id:12,number:'F1',bottom:false,formula:'A1 + 2'},"
                + "{id:13,number:'B1',bottom:false,formula:'5'}]},"
                + "steps:[{open:true},{set:['caldate_startdate','2026-01-01']},{set:['caldate_enddate','2026-01-31']},{set:['org',[100,200]]},"
                + "{set:['elements',[11]]},{f7:'org'},{click:'btnok'},{confirm:'" + answer + "'}]}"));
    }

    @Test
    void chosenElementIsCalculatedThroughItsTopElementForEachOrg() throws Exception {
        HostView view = run("Yes");
        // The org lookup is limited to user 1's permitted orgs.
        assertEquals("f7 org: [] [] (id in [100, 200])", view.getLines().get(0));
        assertTrue(view.getLines().get(1).startsWith("confirm[btnok]: 手动计算会覆盖"), view.getLines().toString());
        assertEquals("success: 计算成功。", view.getLines().get(2));
        // For org 100, A1 is 88.47 and F1 = 88.47 + 2 = 90.47. Org 200 has no data, so A1 is null
        // and F1 comes out as 2. B1 is not chosen and uses no chosen element, so it gets no row.
        // F1 precedes A1 within each org.
        assertEquals("[100 F1 90.47 2026-01-01, 100 A1 88.47 2026-01-01, 200 F1 2 2026-01-01, 200 A1 null 2026-01-01]",
                MemoryDb.table("tdm_element_result").stream().map(r -> r.get("org") + " " + r.get("number") + " "
                        + r.get("eleval") + " " + String.format("%tF", r.get("sssjq"))).toList().toString());
        // Only the first log row is read.
        assertEquals("tdm_element_result 元素计算 计算成功。", MemoryDb.table("bos_log_operation").stream()
                .map(r -> r.get("bizobjid") + " " + r.get("opname") + " " + r.get("opdescription")).findFirst().orElse(""));
    }

    @Test
    void answeringNoCalculatesNothing() throws Exception {
        // The No answer must stop the run before anything is written.
        run("No");
        assertTrue(MemoryDb.table("tdm_element_result").isEmpty());
        assertTrue(MemoryDb.table("bos_log_operation").isEmpty());
    }
}
