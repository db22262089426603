package kd.taxc.tdm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class ElementAddPluginTest {

    private HostView save(String number, String formula) throws Exception {
        JSONObject scenario = JSON.parseObject("{user:1,org:1,plugin:'kd.taxc.tdm.formplugin.ElementAddPlugin',"
                + "entity:'tdm_element_group',formId:'tdm_element_group',controls:{amountfield:'kd.bos.form.field.BasedataEdit',"
                + "entryentity:'kd.bos.form.cardentry.CardEntry',filtergridap:'kd.bos.form.control.FilterGrid',entryentity1:'kd.bos.form.control.EntryGrid'},"
                + "seed:{tdm_element_group:[{id:11,number:'A1',name:'a',bottom:true},"
                + "{id:12,number:'F2',name:'f2',bottom:false,formula:'A1 + F1'}]},"
                + "steps:[{open:true},{set:['bottom',false]},{set:['number','" + number + "']},{set:['name','']},"
                + "{set:['formula','" + formula + "']},{operation:'save'}]}");
        scenario.getJSONArray("steps").getJSONObject(3).put("set", new JSONArray(List.of("name", new OrmLocaleValue("f one"))));
        return HostRunner.run(scenario);
    }

    @Test
    void formulaElementIsSavedWithItsFormulaInJsonTag() throws Exception {
        save("F1", "A1 * A1");
        DynamicObject saved = MemoryDb.tables().get("tdm_element_group").get(2);
        assertEquals("F1", saved.getString("number"));
        assertEquals("{\"formula\":\"A1 * A1\"}", saved.getString("json_tag"));
        assertEquals("C", saved.getString("status"));
    }

    @Test
    void formulaReferringToItselfThroughAnotherElementIsRefused() throws Exception {
        HostView view = save("F1", "A1 + F2");
        assertTrue(view.getLines().contains("error: 表达式内的元素【f2】引用了当前正在配置的元素，不可以循环调用，请重新选择元素。"));
        assertTrue(view.getLines().contains("operation save: cancelled"));
        assertEquals(2, MemoryDb.tables().get("tdm_element_group").size());
    }

    @Test
    void emptyCodeIsRefused() throws Exception {
        HostView view = save("", "A1 * A1");
        assertTrue(view.getLines().stream().anyMatch(l -> l.startsWith("operation save: failed") && l.contains("编码")));
        assertEquals(2, MemoryDb.tables().get("tdm_element_group").size());
    }
}
