/*
 * Imports six balance rows into tdm_balance_new through the import plugin and checks that only the
 * first is saved. The saved row is enriched with the org id, account id, an accounting cycle date
 * and a data source. Each other row is logged with its own failure message. Each of those rows
 * tests one case: a repeat of row 1, a two-digit year, a disabled account, an unknown org number
 * and a missing org.
 */
package kd.taxc.tdm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class BalanceImportPluginTest {

    @Test
    void passingRowsAreEnrichedAndSavedFailingRowsLogged() throws Exception {
        // Org O1 is an accounting org; account 1001 is enabled and 1002 is disabled, so billno
        // decides which account check applies.
        HostView view = HostRunner.run(JSON.parseObject("""
            {"user":1,"org":100,"plugin":"kd.taxc.tdm.formplugin.BalanceImportPlugin","entity":"tdm_balance_new",
             "seed":{"bos_org":[{"id":100,"number":"O1","fisaccounting":"1"}],
                     "tdm_account":[{"id":7,"org":100,"number":"1001","enable":"1"},{"id":8,"org":100,"number":"1002","enable":"0"}]},
             "steps":[{"import":[
               {"org":{"number":"O1"},"accountyear":"2024","accountperiod":"3","billno":"1001","isadjust":"否"},
               {"org":{"number":"O1"},"accountyear":"2024","accountperiod":"3","billno":"1001","isadjust":"否"},
               {"org":{"number":"O1"},"accountyear":"24","accountperiod":"3","billno":"1001"},
               {"org":{"number":"O1"},"accountyear":"2024","accountperiod":"3","billno":"1002"},
               {"org":{"number":"ZZ"},"accountyear":"2024","accountperiod":"3","billno":"1001"},
               {"accountyear":"2024","accountperiod":"3","billno":"1001"}]}]}"""));
        List<DynamicObject> saved = MemoryDb.tables().get("tdm_balance_new");
        assertEquals(1, saved.size());
        DynamicObject row = saved.get(0);
        // The org number O1 is resolved to its id 100.
        assertEquals(100L, ((Number) row.get("org")).longValue());
        // balance holds the id 7 of the account whose number matches billno 1001.
        assertEquals(7L, ((Number) row.get("balance")).longValue());
        // Year 2024 and period 3 become the first day of that month, with the month left unpadded.
        assertEquals("2024-3-01 00:00:00", row.getString("accountcycle"));
        assertEquals("模板引入", row.getString("datasource"));
        // Joins all lines so that each check searches one string and prints the whole log on
        // failure.
        String log = String.join("\n", view.getLines());
        // Rows count from 1, so row 2, the exact repeat of row 1, fails as a duplicate.
        assertTrue(log.contains("row 2 failed: 科目余额表数据重复"), log);
        assertTrue(log.contains("row 3 failed: 会计年度格式错误"), log);
        assertTrue(log.contains("row 4 failed: 科目数据不存在或已禁用"), log);
        assertTrue(log.contains("row 5 failed: 核算组织数据不存在"), log);
        assertTrue(log.contains("row 6 failed: 核算组织不能为空"), log);
    }
}
