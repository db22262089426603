/*
 * Imports two rows through TdsSourceInfoImportPlugin and compares the printed lines in order. Each
 * row gets a licence refusal, and the unknown tax org X9 adds its own log line first. The padded
 * name " Futian " matches the seeded apanage, so taxtimelimit becomes season and taxtimepoint
 * seasonbefore. The row without a match gets "false" and "——".
 */
package kd.taxc.tdm.formplugin.taxSourceInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;

class TdsSourceInfoImportPluginTest {

    @Test
    void rowsGetTimePointsAndAnUnknownTaxOrgIsLoggedBehindTheLicenceRefusal() throws Exception {
        List<String> lines = HostRunner.run(JSON.parseObject("""
            {"user": 1, "org": 100,
             "seed": {"tctb_tax_main": [{"id": 1, "number": "T01", "orgid": 100, "taxoffice": 500, "status": "C", "enable": "1"}],
                      "tpo_tcret_tds_apanage": [{"id": 7, "name": "Futian", "tdsyslimit": "season", "declarebyseason": "before"}]},
             "plugin": "kd.taxc.tdm.formplugin.taxSourceInfo.TdsSourceInfoImportPlugin",
             "entity": "tdm_tds_source_info", "formId": "tdm_tds_source_info",
             "steps": [{"import": [{"org": {"number": "T01"}, "tdsapanage": {"name": " Futian "}},
                                   {"org": {"number": "X9"}}]}]}
            """)).getLines();
        assertEquals(List.of("log: 许可校验未通过，无法引入数据。",
            "row: {\"org\":{\"number\":\"T01\"},\"taxtimelimit\":\"season\",\"taxtimepoint\":\"seasonbefore\"",
            "log: 税务组织未审核或不可用，无法引入数据：编码X9", "log: 许可校验未通过，无法引入数据。",
            "row: {\"org\":{\"number\":\"X9\"},\"taxtimelimit\":\"false\",\"taxtimepoint\":\"——\"}"),
            lines.stream().map(l -> l.contains("seasonbefore") ? l.substring(0, l.indexOf("seasonbefore") + 13) : l).toList());
    }
}
