/*
 * Runs SpecialGroupFormPlugin for user 1 in org 200, with three orgs of which 200 and 300 have a
 * tax-main record, plus permission rows on tdm_employee_count and tdm_special_group. One test
 * opens a new bill with requested orgs and checks the org picker filter, the chosen org and the
 * join-date requirement. The other opens stored bill 9 of org 100 in view mode and checks that
 * save is disabled.
 */
package kd.taxc.tdm.formplugin.specialgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.taxc.tdm.formplugin.Printed;

class SpecialGroupFormPluginTest {

    /**
     * extra is spliced in as further top-level members, so it must be comma-separated JSON members
     * such as params, pkId, status or steps.
     */
    private static List<String> run(String extra) throws Exception {
        return Printed.run(JSON.parseObject("""
            {"user": 1, "org": 200, "refs": [["tdm_special_group", "org", "bos_org"]],
             "seed": {"bos_org": [{"id": 100}, {"id": 200}, {"id": 300}],
                      "tctb_tax_main": [{"orgid": 200, "status": "C", "enable": "1"}, {"orgid": 300, "status": "C", "enable": "1"}],
                      "perm_userperm": [{"user": 1, "org": 100, "app": "tdm", "entity": "tdm_employee_count", "permitem": "47156aff000000ac"},
                          {"user": 1, "org": 200, "app": "tdm", "entity": "tdm_employee_count", "permitem": "47150e89000000ac"},
                          {"user": 1, "org": 300, "app": "tdm", "entity": "tdm_employee_count", "permitem": "47150e89000000ac"},
                          {"user": 1, "org": 200, "app": "tdm", "entity": "tdm_special_group", "permitem": "4715a0df000000ac"}],
                      "tdm_special_group": [{"id": 9, "org": 100, "type": "0"}]},
             "plugin": "kd.taxc.tdm.formplugin.specialgroup.SpecialGroupFormPlugin",
             "entity": "tdm_special_group", "formId": "tdm_special_group",
             "controls": {"org": "kd.bos.form.field.BasedataEdit", "joindate": "kd.bos.form.field.FieldEdit"}, %s}
            """.formatted(extra)));
    }

    @Test
    void newBillTakesFirstRequestedPermittedOrgAndTypeZeroRequiresJoinDate() throws Exception {
        // Requested orgs are tried in order: 999 is not seeded, so 300 is taken before 200.
        List<String> lines = run("""
            "params": {"orgs": [999, 300, 200]},
            "steps": [{"open": true}, {"f7": "org"}, {"set": ["ssstartmonth", "2024-01"]}, {"set": ["type", "0"]}]""");
        // The org picker is filtered to id 100 only, and the first line is that filter.
        assertEquals("f7 org: [(id in [100])] [] null", lines.get(0));
        // Setting type "0" makes joindate required.
        assertTrue(lines.containsAll(List.of("field org: 300", "mustinput joindate: true")), lines.toString());
        // Setting ssstartmonth prints no field line for it.
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("field ssstartmonth")), lines.toString());
    }

    @Test
    void viewModeDisablesSaveWhenBillOrgIsNotEditable() throws Exception {
        List<String> lines = run("""
            "pkId": 9, "status": "VIEW", "steps": [{"open": true}]""");
        // Bill 9 belongs to org 100, which has no tax-main record, and save is printed as
        // disabled.
        assertTrue(lines.containsAll(List.of("field org: 100", "enable save: false")), lines.toString());
    }
}
