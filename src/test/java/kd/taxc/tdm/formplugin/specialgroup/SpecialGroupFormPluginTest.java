package kd.taxc.tdm.formplugin.specialgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.field.FieldEdit;
import kd.bos.host.HostRunner;
import kd.bos.host.HostView;

class SpecialGroupFormPluginTest {

    private static HostView run(String extra) throws Exception {
        return HostRunner.run(JSON.parseObject("""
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
        HostView view = run("""
            "params": {"orgs": [999, 300, 200]},
            "steps": [{"open": true}, {"f7": "org"}, {"set": ["ssstartmonth", "2024-01"]}, {"set": ["type", "0"]}]""");
        assertEquals("[f7 org: [(id in [100])] [] null]", view.getLines().toString());
        assertEquals(300L, view.getModel().getDataEntity().getLong("org"));
        assertEquals(null, view.getModel().getValue("ssstartmonth"));
        assertEquals(true, ((FieldEdit) view.getControl("joindate")).isMustInput());
    }

    @Test
    void viewModeDisablesSaveWhenBillOrgIsNotEditable() throws Exception {
        HostView view = run("""
            "pkId": 9, "status": "VIEW", "steps": [{"open": true}]""");
        assertEquals(false, view.isEnable("save"));
        assertEquals(100L, view.getModel().getDataEntity().getLong("org"));
    }
}
