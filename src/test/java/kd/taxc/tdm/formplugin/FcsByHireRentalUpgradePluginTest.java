/*
 * Clicks OK on the upgrade form and answers its confirmation with Yes or Cancel, checking whether
 * the upgrade service was called and completion reported. These results are read from what the
 * host runner prints to standard output, captured by Printed.run, not from the view's lines.
 */
package kd.taxc.tdm.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

class FcsByHireRentalUpgradePluginTest {

    /**
     * %s takes the confirm answer; since the text block goes through String.format, it must hold
     * no other percent sign.
     */
    private static final String SCENARIO = """
        {"user":1,"org":1,"plugin":"kd.taxc.tdm.formplugin.FcsByHireRentalUpgradePlugin",
         "entity":"tdm_upgrade","formId":"tdm_upgrade","controls":{"btnok":"kd.bos.form.control.Button"},
         "steps":[{"open":true},{"click":"btnok"},{"confirm":"%s"}]}""";
    /**
     * The exact line printed when the service method runs, with all four of its arguments printed
     * as null.
     */
    private static final String CALL = "service FcsByHireRentalUpgradeService.beforeExecuteSqlWithResult: [null, null, null, null]";

    @Test
    void yesCallsTheUpgradeServiceAndReportsCompletion() throws Exception {
        List<String> lines = Printed.run(JSON.parseObject(String.format(SCENARIO, "Yes")));
        assertTrue(lines.contains(CALL), lines.toString());
        // The confirm line must mention the data upgrade before the service runs.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("confirm") && l.contains("数据升级")));
        assertTrue(lines.stream().anyMatch(l -> l.contains("当前数据升级完毕")));
    }

    @Test
    void cancelDoesNotCallTheService() throws Exception {
        List<String> lines = Printed.run(JSON.parseObject(String.format(SCENARIO, "Cancel")));
        // Both conditions share one assertion so that a failure prints every captured line.
        assertTrue(!lines.contains(CALL) && lines.stream().noneMatch(l -> l.contains("当前数据升级完毕")), lines.toString());
    }
}
