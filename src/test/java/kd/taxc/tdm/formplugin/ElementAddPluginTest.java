package kd.taxc.tdm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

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
                + "steps:[{set:['bottom',false]},{open:true},{set:['number','" + number + "']},{set:['name','']},"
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

    @Test
    void bottomElementWithTwoRuleCardsIsSavedWithBothRulesInJsonTag() throws Exception {
        JSONObject row = JSON.parseObject("{tableidd:'7',fieldidd:'501',startdated:'2026-01-01',enddated:'2026-12-31'}");
        row.put("filterjsond", "{\"FilterRow\":[{\"FieldName\":\"amount\",\"CompareType\":\">\",\"Value\":[\"0\"]}]}");
        JSONArray tag = JSON.parseArray("[{rulename:'默认规则',isdefaultrule:'1'},{rulename:'R2',orgs:'100'}]");
        tag.forEach(r -> ((JSONObject) r).put("datasoucejson", JSON.toJSONString(List.of(row))));
        JSONObject scenario = JSON.parseObject("{plugin:'kd.taxc.tdm.formplugin.ElementAddPlugin',entity:'tdm_element_group',pkId:11,"
                + "controls:{amountfield:'kd.bos.form.field.BasedataEdit',entryentity:'kd.bos.form.cardentry.CardEntry',filtergridap:'kd.bos.form.control.FilterGrid',entryentity1:'kd.bos.form.control.EntryGrid'},"
                + "entries:{entryentity:['rulenamecard','idcard'],entryentity1:['datasourced','startdated','enddated','tableidd','fieldidd','filtertextd','filterjsond','table']},"
                + "refs:[['entryentity1','table','tctb_custom_datasource']],seed:{tdm_element_group:[{id:11,number:'B1',bottom:true,formula:''}],"
                + "tctb_custom_datasource:[{id:7,bizname:'S',name:'tdm_x',entityname:'tdm_x',ischild:'true',entryentity:[{id:501,fieldname:'amount',bizsubname:'A',wherestate:'1'}]}]},"
                + "steps:[{open:true},{set:[]},{set:[]},{operation:'save'}]}");
        scenario.getJSONObject("seed").getJSONArray("tdm_element_group").getJSONObject(0).put("json_tag", tag.toJSONString());
        scenario.getJSONArray("steps").getJSONObject(1).put("set", List.of("startdated", new Date(126, 1, 15)));
        scenario.getJSONArray("steps").getJSONObject(2).put("set", List.of("name", new OrmLocaleValue("b")));
        assertTrue(HostRunner.run(scenario).getLines().contains("operation save: done"));
        JSONArray rules = JSON.parseArray(MemoryDb.find("tdm_element_group", 11).getString("json_tag"));
        JSONObject first = JSON.parseArray(rules.getJSONObject(0).getString("datasoucejson")).getJSONObject(0);
        assertEquals("默认规则 2026-02-01 S.A amount > '0'", rules.getJSONObject(0).get("rulename") + " " + first.get("startdated") + " "
                + first.get("datasourced") + " " + first.get("filtertextd"));
        assertEquals("R2 100 [7]", rules.getJSONObject(1).get("rulename") + " " + rules.getJSONObject(1).get("orgs") + " "
                + JSON.parseArray(rules.getJSONObject(1).getString("datasoucejson")).stream().map(r -> ((JSONObject) r).get("tableidd")).toList());
    }
}
