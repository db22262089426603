/*
 * Exercises FcsSourceInfoFormPlugin through three sessions. The first opens disabled source F1 and
 * checks its linked fields, hire-entry rows, the asset picker filter, and a calculate blocked on
 * the disabled source. The second checks that a new bill takes its org's tax office. The third
 * runs calculate with a confirm on an enabled source and checks how land value is split, stored
 * and logged.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;
import kd.taxc.tdm.formplugin.Printed;

class FcsSourceInfoFormPluginTest {

    @Test
    void fieldsAreLinkedAndCalculateIsBlockedOnADisabledSourceBehindTheLicenceRefusal() throws Exception {
        List<String> lines = Printed.run(JSON.parseObject("""
            {"user": 1, "org": 100,
             "refs": [["tdm_fcs_basic_info", "org", "bos_org"], ["tdm_fcs_basic_info", "basedatafield", "tpo_tcret_fcs_apanage"],
                      ["tdm_fcs_basic_info", "accountorg", "bos_org"]],
             "seed": {"bos_org": [{"id": 100, "number": "T01"}, {"id": 200, "number": "A01"}],
                      "tctb_tax_main": [{"id": 1, "number": "T01", "orgid": 100, "taxoffice": "500"}],
                      "tpo_tcret_fcs_apanage": [{"id": 7, "number": "X", "declarebyyeartype": "before", "declarebyyearlimit": "6"}],
                      "tdm_fcs_basic_info": [{"id": 1, "number": "F1", "org": 100, "enable": "0", "basedatafield": 7, "accountorg": 200, "taxauthority": 509}]},
             "plugin": "kd.taxc.tdm.formplugin.taxSourceInfo.FcsSourceInfoFormPlugin",
             "entity": "tdm_fcs_basic_info", "formId": "tdm_fcs_basic_info", "pkId": 1,
             "controls": {"assetdata": "kd.bos.form.field.BasedataEdit", "taxpaylimit": "kd.bos.form.field.ComboEdit",
                          "taxtimepoint": "kd.bos.form.field.ComboEdit"},
             "entries": {"hireentryentity": ["monthly", "monthlimit"]},
             "steps": [{"open": true}, {"set": ["taxpaylimit", "year"]}, {"addrow": "hireentryentity"}, {"addrow": "hireentryentity"},
                       {"set": ["monthly", true, 0]}, {"f7": "assetdata"}, {"operation": "calculate"}]}
            """));
        // The asset picker excludes clean assets and restricts taxorg to 200, the source's
        // accountorg; the tip names F1 because its enable is "0".
        assertEquals("[error: 许可校验未通过。, f7 assetdata: [] [(assetstatus != clean), (taxorg = 200)] null,"
            + " tip: 房产编号F1已禁用, operation calculate: cancelled]", lines.subList(0, 4).toString());
        // taxtimepoint joins the year pay limit and the apanage's before type into yearbefore, and
        // endmonth takes declarebyyearlimit 6. taxauthority keeps the stored 509 rather than the
        // office 500. Setting monthly on row 0 also sets its monthlimit to 0, while row 1 stays
        // unset.
        assertTrue(lines.containsAll(List.of("field taxauthority: 509", "field taxtimepoint: yearbefore", "field endmonth: 6",
            "entry hireentryentity[0]: {monthly=true, monthlimit=0, seq=1}", "entry hireentryentity[1]: {monthly=null, monthlimit=null, seq=2}",
            "combo taxtimepoint: [yearafter=年度终了后, yearbefore=年度终了前]")), lines.toString());
    }

    @Test
    void aNewBillTakesTheTaxAuthorityOfItsOrg() throws Exception {
        HostView view = HostRunner.run(JSON.parseObject("""
            {"user": 1, "org": 100, "refs": [["tdm_fcs_basic_info", "org", "bos_org"]],
             "seed": {"bos_org": [{"id": 100, "number": "T01"}], "tctb_tax_main": [{"id": 1, "number": "T01", "orgid": 100, "taxoffice": "500"}]},
             "plugin": "kd.taxc.tdm.formplugin.taxSourceInfo.FcsSourceInfoFormPlugin", "entity": "tdm_fcs_basic_info", "formId": "tdm_fcs_basic_info",
             "controls": {"assetdata": "kd.bos.form.field.BasedataEdit", "taxpaylimit": "kd.bos.form.field.ComboEdit", "taxtimepoint": "kd.bos.form.field.ComboEdit"},
             "steps": [{"set": ["org", 100]}, {"open": true}]}
            """));
        // With no pkId the bill is new, and setting org 100 before open gives taxauthority the
        // taxoffice "500" of that org's tctb_tax_main row.
        assertEquals("500", view.getModel().getValue("taxauthority"));
    }

    @Test
    void pushAfterCalculateSharesTheLandValueAmongTheListedHousesAndReloadsTheForm() throws Exception {
        HostView view = HostRunner.run(JSON.parseObject("""
            {"user": 1, "org": 100,
             "refs": [["tdm_fcs_basic_info", "org", "bos_org"], ["tdm_fcs_basic_info", "landtaxsource", "tdm_tds_basic_info"]],
             "seed": {"bos_org": [{"id": 100, "number": "T01"}],
                      "tdm_tds_basic_info": [{"id": 5, "number": "L1", "enable": "1", "landvalue": 60000, "houseentryentity": [{"house": 2, "area": 100.0}]}],
                      "tdm_fcs_basic_info": [{"id": 1, "number": "F1", "org": 100, "enable": "1", "landtaxsource": 5, "area": 200.0, "value": 300},
                                             {"id": 2, "number": "F2", "org": 100, "enable": "1", "value": 0}]},
             "plugin": "kd.taxc.tdm.formplugin.taxSourceInfo.FcsSourceInfoFormPlugin",
             "entity": "tdm_fcs_basic_info", "formId": "tdm_fcs_basic_info", "pkId": 1,
             "controls": {"assetdata": "kd.bos.form.field.BasedataEdit", "taxpaylimit": "kd.bos.form.field.ComboEdit", "taxtimepoint": "kd.bos.form.field.ComboEdit"},
             "steps": [{"open": true}, {"operation": "calculate"}, {"confirm": "Yes"}]}
            """));
        // Land L1 is worth 60000 and links house 2 with area 100 and F1 with area 200, 300 in
        // total. F1 gets 60000*200/300 = 40000.00 and F2 gets 60000*100/300 = 20000.00, replacing
        // their stored 300 and 0.
        assertEquals("40000.00 20000.00", MemoryDb.find("tdm_fcs_basic_info", 1).get("value") + " " + MemoryDb.find("tdm_fcs_basic_info", 2).get("value"));
        // The open form shows the new value, so it was reloaded after the push.
        assertEquals("40000.00", String.valueOf(view.getModel().getValue("value")));
        // The push writes an operation log row naming the land number and the house number.
        assertEquals("计算土地编号L1关联房产的应摊入土地价值，房产编号【F1】应摊入土地价值数据推送成功。",
            MemoryDb.tables().get("bos_log_operation").get(0).getString("opdescription"));
    }
}
