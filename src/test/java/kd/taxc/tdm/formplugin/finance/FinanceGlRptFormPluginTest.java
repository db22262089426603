/*
 * Fills the GL report sync form (orgs through the lookup, report types, book type and period) and
 * clicks OK. The test checks what is sent to the integration flow, the success log and that OK is
 * disabled afterwards. scenario takes the report types as a comma list, and a list with no real
 * entry ends in the flow's missing-input tip and no log.
 */
package kd.taxc.tdm.formplugin.finance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;
import kd.taxc.tdm.formplugin.Printed;

class FinanceGlRptFormPluginTest {

    private static JSONObject scenario(String types) {
        // Both orgs are accounting orgs, but user 1 holds permission only on org 100.
        return JSON.parseObject("""
            {"user":1,"org":100,"plugin":"kd.taxc.tdm.formplugin.finance.FinanceGlRptFormPlugin","entity":"tdm_gl_rpt","formId":"tdm_gl_rpt",
             "seed":{"bos_org":[{"id":100,"number":"O1","fisaccounting":true},{"id":200,"number":"O2","fisaccounting":true}],
                     "perm_userperm":[{"user":1,"org":100}]},
             "controls":{"org":"kd.bos.form.field.MulBasedataEdit","btnok":"kd.bos.form.control.Button"},
             "steps":[{"open":true},{"f7":"org"},{"set":["rpttype","%s"]},{"set":["accountbookstype","A"]},{"set":["period","2024-03-15"]},{"click":"btnok"}]}"""
            .formatted(types));
    }

    @Test
    void okSendsTheInputsToTheGlSyncFlowLogsAndDisablesOk() throws Exception {
        // bs,,pl has an empty entry in the middle.
        List<String> printed = Printed.run(scenario("bs,,pl"));
        String lines = String.join("\n", printed);
        assertTrue(lines.contains("f7 org:") && lines.contains("100"), lines);
        // The flow call prints as "isc execute" then a colon and a JSON array; orElseThrow fails
        // the test when no call was printed.
        String call = printed.stream().filter(l -> l.startsWith("isc execute ")).findFirst().orElseThrow();
        // The inputs are the first object of the JSON array after the first ": ".
        Map<?, ?> sent = JSON.parseArray(call.substring(call.indexOf(": ") + 2)).getJSONObject(0);
        // Only org 100 is sent, the one the user may pick.
        assertEquals(List.of("100"), sent.get("orgList"));
        // Period 2024-03-15 is sent as the first day of its month.
        assertEquals("2024-03-01", sent.get("period"));
        // The empty entry between bs and pl is dropped.
        assertEquals(List.of("bs", "pl"), sent.get("typeList"));
        assertTrue(lines.contains("同步成功"), lines);
        // OK is disabled after a successful sync.
        assertTrue(printed.contains("enable btnok: false"), lines);
        assertEquals("同步成功", MemoryDb.tables().get("bos_log_operation").get(0).getString("opdescription"));
    }

    @Test
    void emptyReportTypesAreShownAsTheFlowsTip() throws Exception {
        // A lone comma holds no report type, so typeList reaches the flow as missing.
        HostView view = HostRunner.run(scenario(","));
        String lines = String.join("\n", view.getLines());
        assertTrue(lines.contains("missing input: typeList"), lines);
        // getOrDefault because the log table may not exist when nothing was logged.
        assertTrue(MemoryDb.tables().getOrDefault("bos_log_operation", List.of()).isEmpty());
    }
}
