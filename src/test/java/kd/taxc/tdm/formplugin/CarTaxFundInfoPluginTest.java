/*
 * Opens car tax fund record 1 of org 100 and then imports two rows, checking that taxauthority is
 * filled from the org's tax main record, both on the opened form and in an imported row. Org T01
 * maps through tctb_tax_main to tax office 500, while X9 matches nothing and keeps only what was
 * given.
 */
package kd.taxc.tdm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostView;

class CarTaxFundInfoPluginTest {

    @Test
    void taxAuthorityIsFilledOnDisplayAndOnImportBehindTheLicenceRefusal() throws Exception {
        HostView view = HostRunner.run(JSON.parseObject("""
            {"user": 1, "org": 100,
             "refs": [["tdm_cartax_fund_info", "org", "bos_org"], ["tdm_cartax_fund_info", "taxauthority", "bd_taxoffice"]],
             "seed": {"bos_org": [{"id": 100, "number": "T01"}], "bd_taxoffice": [{"id": 500, "name": "Office"}],
                      "tctb_tax_main": [{"id": 1, "number": "T01", "orgid": 100, "taxoffice": 500, "status": "C", "enable": "1"}],
                      "tdm_cartax_fund_info": [{"id": 1, "org": 100}]},
             "plugin": "kd.taxc.tdm.formplugin.CarTaxFundInfoPlugin",
             "entity": "tdm_cartax_fund_info", "formId": "tdm_cartax_fund_info", "pkId": 1,
             "steps": [{"open": true}, {"import": [{"org": {"number": "T01"}}, {"org": {"number": "X9"}}]}]}
            """));
        // The licence error line comes first, and both rows still follow. The T01 row gains
        // taxauthority as an id reference to 500, and the X9 row is printed unchanged.
        assertEquals("[error: 许可校验未通过。, row: {\"org\":{\"number\":\"T01\"},\"taxauthority\":{\"importprop\":\"id\",\"id\":500}},"
            + " row: {\"org\":{\"number\":\"X9\"}}]", view.getLines().toString());
        // On the opened record, taxauthority holds the office 500 object.
        assertEquals(500L, ((DynamicObject) view.getModel().getValue("taxauthority")).getLong("id"));
    }
}
