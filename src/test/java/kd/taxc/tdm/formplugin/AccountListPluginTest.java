package kd.taxc.tdm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class AccountListPluginTest {

    @Test
    void disablingAParentAccountAsksFirstAndDisablesOnYes() throws Exception {
        HostView view = HostRunner.run(JSON.parseObject(Files.readString(Path.of("scenario-account-disable.json"))));
        assertTrue(view.getLines().stream().anyMatch(l -> l.startsWith("confirm[disable]") && l.contains("1001")));
        assertEquals("0", MemoryDb.find("tdm_account", 1).getString("enable"));
    }
}
