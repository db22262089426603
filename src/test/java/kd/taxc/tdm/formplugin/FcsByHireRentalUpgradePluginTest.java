package kd.taxc.tdm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.servicehelper.DispatchServiceHelper;

class FcsByHireRentalUpgradePluginTest {

    private static final String SCENARIO = """
        {"user":1,"org":1,"plugin":"kd.taxc.tdm.formplugin.FcsByHireRentalUpgradePlugin",
         "entity":"tdm_upgrade","formId":"tdm_upgrade","controls":{"btnok":"kd.bos.form.control.Button"},
         "steps":[{"open":true},{"click":"btnok"},{"confirm":"%s"}]}""";

    @Test
    void yesCallsTheUpgradeServiceAndReportsCompletion() throws Exception {
        List<Object[]> calls = new ArrayList<>();
        DispatchServiceHelper.register("FcsByHireRentalUpgradeService", "beforeExecuteSqlWithResult", p -> calls.add(p));
        HostView view = HostRunner.run(JSON.parseObject(String.format(SCENARIO, "Yes")));
        assertEquals(1, calls.size());
        assertEquals(4, calls.get(0).length);
        assertTrue(view.getLines().stream().anyMatch(l -> l.startsWith("confirm") && l.contains("数据升级")));
        assertTrue(view.getLines().stream().anyMatch(l -> l.contains("当前数据升级完毕")));
    }

    @Test
    void cancelDoesNotCallTheService() throws Exception {
        List<Object[]> calls = new ArrayList<>();
        DispatchServiceHelper.register("FcsByHireRentalUpgradeService", "beforeExecuteSqlWithResult", p -> calls.add(p));
        HostView view = HostRunner.run(JSON.parseObject(String.format(SCENARIO, "Cancel")));
        assertTrue(calls.isEmpty());
        assertTrue(view.getLines().stream().noneMatch(l -> l.contains("当前数据升级完毕")));
    }
}
