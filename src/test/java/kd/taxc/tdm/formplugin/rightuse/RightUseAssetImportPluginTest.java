/*
 * Imports eight rows into RightUseAssetImportPlugin and checks that only the first, fully valid
 * row is stored, and that each of the others logs one failure in row order. The seed ties
 * accounting org A1 to tax org T1 through an org relation. It gives S1 the country CN and area
 * group G1 the name CN. It makes A2 a disabled accounting org and T2 a tax org with no relation to
 * A1.
 */
package kd.taxc.tdm.formplugin.rightuse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.MemoryDb;

class RightUseAssetImportPluginTest {

    /**
     * Splits v on spaces into five values that fill accountorg, taxorg, taxationsys, taxarea and
     * start, in that order; period and end are fixed. The cast passes the array as the varargs
     * list rather than as a single argument.
     */
    private static String row(String v) {
        return String.format("{\"accountorg\":{\"number\":\"%s\"},\"taxorg\":{\"number\":\"%s\"},\"taxationsys\":{\"number\":\"%s\"},"
            + "\"taxarea\":{\"number\":\"%s\"},\"period\":\"2024-03-15\",\"start\":\"%s\",\"end\":\"2024-12-31\"}", (Object[]) v.split(" "));
    }

    @Test
    void passingRowIsSavedWithParsedDatesAndEachFailingCheckIsLogged() throws Exception {
        List<String> lines = HostRunner.run(JSON.parseObject("""
            {"user":1,"org":100,"plugin":"kd.taxc.tdm.formplugin.rightuse.RightUseAssetImportPlugin","entity":"tdm_rightuse_asset",
             "refs":[["bd_taxationsys","countryid","bd_country"]],
             "seed":{"bos_org":[{"id":100,"number":"A1","fisaccounting":"1","enable":"1"},{"id":101,"number":"A2","fisaccounting":"1","enable":"0"}],
               "tctb_tax_main":[{"number":"T1","orgid":200,"status":"C","enable":"1"},{"number":"T2","orgid":201,"status":"C","enable":"1"}],
               "bos_org_orgrelation":[{"fromorg":100,"toorg":200}],"bd_country":[{"id":1,"name":"CN"}],
               "bd_taxationsys":[{"number":"S1","countryid":1,"enable":"1","status":"C"}],"bastax_taxareagroup":[{"name":"CN","number":"G1"}]},
             "steps":[{"import":[%s]}]}""".formatted(String.join(",", row("A1 T1 S1 G1 2024-01-01"), row("A2 T1 S1 G1 2024-01-01"),
                row("A1 X9 S1 G1 2024-01-01"), row("A1 T2 S1 G1 2024-01-01"), row("A1 T1 S9 G1 2024-01-01"),
                row("A1 T1 S1 G9 2024-01-01"), row("A1 T1 S1 G1 2024/01/01"), "{\"accountorg\":{\"number\":\"A1\"},\"period\":\"2024-03-15\"}")))).getLines();
        List<DynamicObject> saved = MemoryDb.tables().get("tdm_rightuse_asset");
        // Only row 1 passes every check.
        assertEquals(1, saved.size());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Period 2024-03-15 is stored as the month's first day, 2024-03-01, while start and end
        // keep their own days.
        assertEquals("2024-03-01 2024-01-01 2024-12-31", f.format(saved.get(0).get("period")) + " "
            + f.format(saved.get(0).get("start")) + " " + f.format(saved.get(0).get("end")));
        // Rows 2-8 each break one thing that row 1 gets right: A2 is disabled, X9 is unknown, T2
        // is unrelated to A1, S9 is unknown, G9 is not a seeded area, the date uses slashes, and
        // row 8 has no tax org at all, which the message prints as null.
        assertEquals(List.of("log: row 2 failed: 编码：A2不是核算组织或状态非可用。",
            "log: row 3 failed: 编码：X9税务组织未审核或不可用，无法引入数据。",
            "log: row 4 failed: 核算组织与税务组织关系不匹配，请查看业务单元间协作关系后重新维护。",
            "log: row 5 failed: 税收制度系统不存在。", "log: row 6 failed: 税收辖区与税收制度的国家地区不匹配，请重新维护。",
            "log: row 7 failed: 日期“2024/01/01”格式不正确，请按yyyy-MM-dd填写。", "log: row 8 failed: 编码：null税务组织未审核或不可用，无法引入数据。"),
            lines.subList(0, 7));
    }
}
