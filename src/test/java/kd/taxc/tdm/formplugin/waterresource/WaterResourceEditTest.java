/*
 * Runs WaterResourceEdit through sessions that open the form with org and declare month from
 * params, pick source 7 and a sub-item, set a tax period and save. run also seeds
 * tcwat_declare_a_tax rows given as raw JSON. The tests check which prior figures are carried into
 * the form, how the pickers are filtered, and whether the period is accepted.
 */
package kd.taxc.tdm.formplugin.waterresource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.taxc.tdm.formplugin.Printed;

class WaterResourceEditTest {

    /** Source 7 (org 100, sub-items 11 and 12), a prior declaration 50 from 'from' to 'to' and its rows. */
    private static List<String> run(String jnqx, String sysbb, String from, String to, String rows, String month, String start, String end) throws Exception {
        // The formatted arguments must follow the %s slots in order: jnqx and sysbb for the
        // source, lower-cased sysbb for the declaration type, from and to, rows, the declare
        // month, then the start and end set on the form.
        return Printed.run(JSON.parseObject("""
            {"user": 1, "org": 100, "refs": [["wr", "org", "bos_org"], ["wr", "taxsource", "ws"], ["entryentity1", "zszm", "zm"]],
             "seed": {"bos_org": [{"id": 100}], "zm": [{"id": 11, "projectname": "Surface"}, {"id": 12, "projectname": "Ground"}],
                      "ws": [{"id": 7, "number": "S1", "org": 100, "taxauthority": 500, "jnqx": "%s", "sysbb": "%s", "entryentity1": [{"zszm": 11}, {"zszm": 12}]}],
                      "tcvat_nsrxx": [{"id": 50, "org": 100, "type": "szys_%s", "skssqq": "%s", "skssqz": "%s", "taxauthority": 500, "businessno": "S1"}],
                      "tcwat_declare_a_tax": [%s]},
             "plugin": "kd.taxc.tdm.formplugin.waterresource.WaterResourceEdit", "entity": "wr", "formId": "wr",
             "params": {"orgid": 100, "declaremonth": "%s"}, "entries": {"entryentity": ["zszm", "sqljqslb"]},
             "controls": {"taxsource": "kd.bos.form.field.BasedataEdit", "zszm": "kd.bos.form.field.BasedataEdit"},
             "steps": [{"open": true}, {"f7": "taxsource"}, {"set": ["taxsource", 7]}, {"set": ["skssqq", "%s"]}, {"set": ["skssqz", "%s"]}, {"f7": "zszm"}, {"operation": "save"}]}
            """.formatted(jnqx, sysbb, sysbb.toLowerCase(), from, to, rows, month, start, end)));
    }

    @Test
    void orgFromParamsPickersNarrowedPriorFigureFilledAndPeriodOutsideWindowBlocked() throws Exception {
        // With declare month 2024-06-10, the prior bqljqsl 80 of declaration 50 fills sqljqsl,
        // while a March 2024 period draws the tip and cancels the save.
        List<String> lines = run("aysb", "A", "2024-02-01", "2024-02-29",
            "{\"sbbid\": \"50\", \"ewblxh\": \"resourcetax\", \"bqljqsl\": 80}", "2024-06-10", "2024-03-01", "2024-03-31");
        // The taxsource picker is filtered on org 100, and the zszm picker on the source's
        // sub-items 11 and 12.
        assertEquals("[error: 许可校验未通过。, f7 taxsource: [] [] (org = 100), f7 zszm: [] 征收子目 [] (id in [11, 12]),"
            + " tip: 选择的税款所属期起、止不满足当前申报日期范围内，请修改, operation save: cancelled]", lines.subList(0, 5).toString());
        assertTrue(lines.containsAll(List.of("field org: 100", "enable org: false", "field sqljqsl: 80")), lines.toString());
    }

    @Test
    void sourcePickerKeepsTheOrgBesideTheTaxAuthorityAndSavesWithoutSourceOrPeriodAreChecked() throws Exception {
        List<String> lines = Printed.run(JSON.parseObject("""
            {"user": 1, "org": 100, "refs": [["wr", "org", "bos_org"], ["wr", "taxsource", "ws"]],
             "seed": {"bos_org": [{"id": 100}], "ws": [{"id": 7, "number": "S1", "org": 100, "jnqx": "aysb", "sysbb": "A"}]},
             "plugin": "kd.taxc.tdm.formplugin.waterresource.WaterResourceEdit", "entity": "wr", "formId": "wr",
             "params": {"orgid": 100, "declaremonth": "2024-06-10", "taxauthority": "500"},
             "controls": {"taxsource": "kd.bos.form.field.BasedataEdit", "zszm": "kd.bos.form.field.BasedataEdit"},
             "steps": [{"open": true}, {"f7": "taxsource"}, {"operation": "save"}, {"set": ["taxsource", 7]}, {"operation": "save"}]}
            """));
        // With taxauthority 500 in params, the source picker adds a taxauthority filter beside the
        // org filter. Both saves end done: the first has no source, and the second has source 7
        // but no period.
        assertEquals("[error: 许可校验未通过。, f7 taxsource: [] [] (org = 100) and (taxauthority = 500), operation save: done, operation save: done]",
            lines.subList(0, 4).toString());
    }

    @Test
    void quarterlyTypeBFillsARowPerSubItemAndSavesInsideWindow() throws Exception {
        // Prior rows hold ljqsfdl and bqqsl per sub-item name: Surface gives 100 + 20 = 120 and
        // Ground gives 5 + 1 = 6.
        List<String> lines = run("ajsb", "B", "2023-10-01", "2023-12-31", "{\"sbbid\": \"50\", \"zszm\": \"Surface\", \"ljqsfdl\": 100,"
            + " \"bqqsl\": 20}, {\"sbbid\": \"50\", \"zszm\": \"Ground\", \"ljqsfdl\": 5, \"bqqsl\": 1}", "2024-04-10", "2024-01-01", "2024-03-31");
        // A January to March 2024 period with declare month 2024-04-10 is accepted, so the fourth
        // line is a finished save.
        assertEquals("operation save: done", lines.get(3));
        // Each sub-item of source 7 gets one entry row in seq order, whose sqljqslb holds the sum
        // for that sub-item's name.
        assertEquals("[entry entryentity[0]: {zszm=11, sqljqslb=120, seq=1}, entry entryentity[1]: {zszm=12, sqljqslb=6, seq=2}]",
            lines.stream().filter(l -> l.startsWith("entry entryentity")).toList().toString());
    }
}
