/*
 * Runs QiShuiSYFormPlugin through one session: open, set org 100, choose tdm_fcs_basic_info as the
 * source, open the synumber picker, pick house 7, then save. The first four printed lines must
 * come in a fixed order. The remaining lines only need to contain the combo and copied fields.
 */
package kd.taxc.tdm.formplugin.qssy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.taxc.tdm.formplugin.Printed;

class QiShuiSYFormPluginTest {

    @Test
    void houseChoiceFillsCombosAndPickedSourceAndSaveIsBlockedForUnusableOrg() throws Exception {
        List<String> lines = Printed.run(JSON.parseObject("""
            {"user": 1, "org": 100,
             "refs": [["tdm_qssy", "org", "bos_org"], ["tdm_qssy", "synumber", "tdm_fcs_basic_info"]],
             "seed": {"bos_org": [{"id": 100, "number": "T01"}],
                      "tdm_fcs_basic_info": [{"id": 7, "number": "H1", "org": 100, "detailaddr": "1 Road", "taxauthority": 500}]},
             "plugin": "kd.taxc.tdm.formplugin.qssy.QiShuiSYFormPlugin",
             "entity": "tdm_qssy", "formId": "tdm_qssy",
             "controls": {"synumber": "kd.bos.form.field.BasedataEdit", "qszydxej": "kd.bos.form.field.ComboEdit",
                 "qszydxsj": "kd.bos.form.field.ComboEdit", "qszyfs": "kd.bos.form.field.ComboEdit", "yongtu": "kd.bos.form.field.ComboEdit"},
             "steps": [{"open": true}, {"set": ["org", 100]}, {"set": ["qszydxyj", "tdm_fcs_basic_info"]},
                       {"f7": "synumber"}, {"set": ["synumber", 7]}, {"operation": "save"}]}
            """));
        // The picker is filtered on org 100. The seed has no tctb_tax_main row, and the save ends
        // cancelled behind the org error.
        assertEquals("[error: 许可校验未通过。, f7 synumber: [] 房产编码资料 [(org = 100)] null, error: 当前税务组织未审核或不可用，无法执行当前操作。,"
            + " operation save: cancelled]", lines.subList(0, 4).toString());
        // containsAll ignores order; detailaddr and taxoffice carry the detailaddr and
        // taxauthority of seeded house 7.
        assertTrue(lines.containsAll(List.of("combo qszydxsj: [zf=住房, fzf=非住房]", "field detailaddr: 1 Road", "field taxoffice: 500")), lines.toString());
    }
}
