package kd.taxc.tdm.formplugin.pollution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.MemoryDb;

class WaterRegisterDataImportPluginTest {

    @Test
    void rowIsRefusedByTheLicenceBeforeItsChecksAndNothingIsStored() throws Exception {
        List<String> lines = HostRunner.run(JSON.parseObject("""
            {"user":1,"org":100,"plugin":"kd.taxc.tdm.formplugin.pollution.WaterRegisterDataImportPlugin",
             "entity":"tdm_water_register","formId":"tdm_water_register",
             "steps":[{"import":[{"number":"W1","sysbb":"B","sysl":"5","rowNum":4,"entryentity1":[]}]}]}""")).getLines();
        assertEquals(2, lines.size());
        assertEquals("log: 许可校验未通过，无法引入数据。", lines.get(0));
        assertEquals("5", JSON.parseObject(lines.get(1).substring(5)).getString("sysl"));
        assertNull(MemoryDb.tables().get("tdm_water_register"));
    }
}
