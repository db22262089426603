/*
 * Checks WaterRegisterDataImportPlugin first through a host import run and then through direct
 * importData calls on hand-built rows. Each case ends with a licence refusal log, and the rules
 * for sysbb A and B still run and log ahead of it. The rows are also changed in place, which the
 * test checks on the passed objects.
 */
package kd.taxc.tdm.formplugin.pollution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger.ImportLog;
import kd.bos.host.HostRunner;
import kd.bos.host.MemoryDb;

class WaterRegisterDataImportPluginTest {

    /**
     * Calls importData with an empty option map and turns each collected log into its string form,
     * in the order it was logged.
     */
    private static List<String> importData(JSONObject row) {
        List<ImportLog> logs = new ArrayList<>();
        new WaterRegisterDataImportPlugin().importData(row, Map.of(), logs);
        return logs.stream().map(String::valueOf).toList();
    }

    @Test
    void rowsAreRefusedByTheLicenceAndTheirSysbbRulesApplyBehindIt() throws Exception {
        List<String> lines = HostRunner.run(JSON.parseObject("""
            {"user":1,"org":100,"plugin":"kd.taxc.tdm.formplugin.pollution.WaterRegisterDataImportPlugin",
             "entity":"tdm_water_register","formId":"tdm_water_register",
             "seed":{"tpo_szys_bizdef":[{"id":1,"number":"ZSZM","entry_detail":[{"subnumber":"Z1"}]}]},
             "steps":[{"import":[{"number":"W1","sysbb":"B","sysl":"5","rowNum":4,"entryentity1":[]}]}]}""")).getLines();
        // One log line and one row line are printed; the row line minus its five-character prefix
        // is JSON in which sysl keeps the value 5.
        assertEquals(2, lines.size());
        assertEquals("log: 许可校验未通过，无法引入数据。", lines.get(0));
        assertEquals("5", JSON.parseObject(lines.get(1).substring(5)).getString("sysl"));
        // The refused import stores nothing, so the table never exists.
        assertNull(MemoryDb.tables().get("tdm_water_register"));

        JSONObject formA = JSON.parseObject("{sysbb:'A',rowNum:4,entryentity1:[{rowNum:4}]}");
        assertEquals("[【适用申报表】为水资源纳税申报表A，请填写【适用税额】, 许可校验未通过，无法引入数据。]", importData(formA).toString());
        // For form A the entry list is emptied on the passed object itself.
        assertEquals(0, formA.getJSONArray("entryentity1").size());
        JSONObject formBWithoutEntries = JSON.parseObject("{sysbb:'B',sysl:'5',rowNum:4,entryentity1:[]}");
        assertEquals("[【适用申报表】为水资源纳税申报表B，请填写【征收子目.编码】和【合理损耗率】, 许可校验未通过，无法引入数据。]",
            importData(formBWithoutEntries).toString());
        // For form B with no entries, sysl "5" is replaced on the object by the integer 0.
        assertEquals(0, formBWithoutEntries.get("sysl"));
        // Printed row numbers are the entry's rowNum plus one: rowNum 1 without zszm gives 第2行 for
        // a missing code, rowNum 2 with Z9 gives 第3行 not found, and rowNum 3 with Z1, seeded
        // earlier in this test, logs nothing.
        assertEquals("[第2行【适用申报表】为水资源纳税申报表B，请填写【征收子目.编码】, 第3行【征收子目.编码】不存在, 许可校验未通过，无法引入数据。]",
            importData(JSON.parseObject("{sysbb:'B',rowNum:4,entryentity1:[{rowNum:1},{rowNum:2,zszm:{number:'Z9'}},{rowNum:3,zszm:{number:'Z1'}}]}")).toString());
    }
}
