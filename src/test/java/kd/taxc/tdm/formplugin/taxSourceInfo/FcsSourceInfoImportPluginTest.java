/*
 * Imports two rows through FcsSourceInfoImportPlugin and compares the printed lines in order. Each
 * row gets a licence refusal, and the unknown tax org X9 adds its own log line first. The padded
 * apanage name " Futian " still matches the seeded Futian, giving taxpaylimit year, taxtimepoint
 * yearbefore and endmonth "4". The row without a match gets "false", "——" and dataflag byFront.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;

class FcsSourceInfoImportPluginTest {

    @Test
    void rowsGetTimePointsWithTheYearlyEndMonthAndAnUnknownTaxOrgIsLoggedBehindTheLicenceRefusal() throws Exception {
        List<String> lines = HostRunner.run(JSON.parseObject("""
            {"user": 1, "org": 100,
             "seed": {"tctb_tax_main": [{"id": 1, "number": "T01", "orgid": 100, "taxoffice": 500, "status": "C", "enable": "1"}],
                      "tpo_tcret_fcs_apanage": [{"id": 7, "name": "Futian", "fcsbypricelimit": "year", "declarebyyeartype": "before", "declarebyyearlimit": 4}]},
             "plugin": "kd.taxc.tdm.formplugin.taxSourceInfo.FcsSourceInfoImportPlugin",
             "entity": "tdm_fcs_source_info", "formId": "tdm_fcs_source_info",
             "steps": [{"import": [{"org": {"number": "T01"}, "basedatafield": {"name": " Futian "}},
                                   {"org": {"number": "X9"}}]}]}
            """)).getLines();
        assertEquals(List.of("log: 许可校验未通过，无法引入数据。",
            "row: {\"org\":{\"number\":\"T01\"},\"taxpaylimit\":\"year\",\"taxtimepoint\":\"yearbefore\",\"endmonth\":\"4\"",
            "log: 税务组织未审核或不可用，无法引入数据：编码X9", "log: 许可校验未通过，无法引入数据。",
            "row: {\"org\":{\"number\":\"X9\"},\"taxpaylimit\":\"false\",\"taxtimepoint\":\"——\",\"dataflag\":\"byFront\"}"),
            lines.stream().map(l -> l.contains("yearbefore") ? l.substring(0, l.indexOf("endmonth") + 13) : l).toList());
    }
}
