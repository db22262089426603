/*
 * Runs the element add form through scenarios that build formula elements by clicking the element
 * tree and operator buttons, or build bottom elements from data source rule cards, and then save
 * to tdm_element_group in memory. FORM holds the plugin, text fields and control types shared by
 * every scenario. ELEMENTS seeds bottom element A1 and formula elements F2 and F3, and save
 * combines both into a new-element scenario. Tests check the formula that is shown and stored in
 * json_tag, refusals for circular references and for numeric codes, and how rule cards travel
 * through the page cache and json_tag and back.
 */
package kd.taxc.tdm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

import kd.bos.form.control.FilterGrid;
import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class ElementAddPluginTest {

    /**
     * Ends on a comma with the object left open, so each scenario appends its seed, entries, refs,
     * pkId or steps and closes the brace itself; the unquoted keys and single quotes are accepted
     * by fastjson's lenient parser.
     */
    private static final String FORM = "{user:1,org:1,plugin:'kd.taxc.tdm.formplugin.ElementAddPlugin',entity:'tdm_element_group',"
            + "texts:['number','name','orgs','formula','formulaname'],controls:{amountfield:'kd.bos.form.field.BasedataEdit',"
            + "entryentity:'kd.bos.form.cardentry.CardEntry',filtergridap:'kd.bos.form.control.FilterGrid',entryentity1:'kd.bos.form.control.EntryGrid'},";

    /**
     * F2's formula uses F1, which is the code that save gives the new element in the
     * circular-reference test; F3 uses only A1. The trailing comma lets steps follow.
     */
    private static final String ELEMENTS = "seed:{tdm_element_group:[{id:11,number:'A1',name:'a',bottom:true},"
            + "{id:12,number:'F2',name:'f2',bottom:false,formula:'A1 + F1',"
            + "json_tag:'{\"formula\":\"A1 + F1\"}',timedeviationtype:'2'},{id:13,number:'F3',name:'f3',bottom:false,formula:'A1'}]},";

    /** A new formula element numbered number, its formula entered by formulaSteps, then saved. */
    private HostView save(String number, String formulaSteps) throws Exception {
        // bottom is set to false before open so that the form starts as a formula element.
        // formulaSteps is pasted in as raw text between name and save, so it must be one or more
        // complete step objects with no leading or trailing comma.
        return HostRunner.run(JSON.parseObject(FORM + ELEMENTS
                + "steps:[{set:['bottom',false]},{open:true},{set:['number','" + number + "']},{set:['name','f one']},"
                + formulaSteps + ",{operation:'save'}]}"));
    }

    @Test
    void formulaElementBuiltFromTheElementTreeIsSavedWithItsFormulaInJsonTag() throws Exception {
        // Clicking A1, then the multiply button, then A1 again builds the formula one term per
        // click.
        HostView view = save("F1", "{treeclick:['treeviewap','11']},{click:'multiple'},{treeclick:['treeviewap','11']}");
        // formulaname uses the element names, a, while the stored formula uses the codes, A1.
        assertEquals("a * a", view.getModel().getValue("formulaname"));
        // Index 3 because the three seeded elements come first.
        DynamicObject saved = MemoryDb.tables().get("tdm_element_group").get(3);
        assertEquals("F1", saved.getString("number"));
        // The name entered is not filled into the en_US locale.
        assertNull(((OrmLocaleValue) saved.get("name")).get("en_US"));
        assertEquals("{\"formula\":\"A1 * A1\"}", saved.getString("json_tag"));
        // A saved element has status C.
        assertEquals("C", saved.getString("status"));
        // Reopens seeded F2 (pkId 12), clears its formula and builds A1 * A1 again. It then clicks
        // elementpond, which opens a picker that the close step answers with [11].
        HostView reopened = HostRunner.run(JSON.parseObject(FORM + ELEMENTS + "pkId:12,steps:[{open:true},{set:['formula','']},"
                + "{treeclick:['treeviewap','11']},{click:'multiple'},{click:'elementpond'},{close:[11]},{operation:'save'}]}"));
        // The picker filter leaves out F2 itself and offers only enabled elements whose
        // timedeviationtype is at least F2's 2. The save completes, and F2's stored formula
        // becomes A1 * A1.
        assertEquals("[form: bos_treelistf7 {} [(enable = 1), (id != 12), (timedeviationtype >= 2)] null, closed bos_treelistf7: [11], "
                + "operation save: done] A1 * A1", reopened.getLines() + " " + MemoryDb.find("tdm_element_group", 12).getString("formula"));
    }

    @Test
    void formulaReferringToItselfThroughALaterElementIsRefused() throws Exception {
        // F3, plus, F2 makes a formula that reaches F2, and F2 refers to F1, the code being saved,
        // so the save is cancelled.
        HostView view = save("F1", "{treeclick:['treeviewap','13']},{click:'plus'},{treeclick:['treeviewap','12']}");
        // The refused element is named by its name f2, not its code.
        assertTrue(view.getLines().contains("error: 表达式内的元素【f2】引用了当前正在配置的元素，不可以循环调用，请重新选择元素。"));
        assertTrue(view.getLines().contains("operation save: cancelled"));
        // Still only the three seeded rows, so nothing was written.
        assertEquals(3, MemoryDb.tables().get("tdm_element_group").size());
    }

    @Test
    void codeOfDigitsOnlyIsRefused() throws Exception {
        // The formula is valid, so only the all-digit code causes the refusal.
        HostView view = save("123", "{set:['formula','A1 * A1']}");
        assertTrue(view.getLines().containsAll(List.of("error: 元素编码不能只由数字组成。", "operation save: cancelled")));
        assertEquals(3, MemoryDb.tables().get("tdm_element_group").size());
    }

    @Test
    void newBottomElementWithTwoRuleCardsIsSavedAndReopened() throws Exception {
        // A template for one rule row: table 7, amount field 501, a start date and a one-row
        // filter on amount, where %s takes the compare operator.
        String row = "{set:['table',7]},{set:['amountfield',501]},{set:['startdated','2026-01-15']},"
                + "{filter:['filtergridap',{FilterRow:[{FieldName:'amount',CompareType:'%s',Value:['0']}]}]},";
        // After open, bottom flips to true. The first card is the default rule with filter >, and
        // addrulebtn adds a second card named R2 with org 100 and filter <.
        JSONObject scenario = JSON.parseObject(FORM + "entries:{entryentity:['rulenamecard','idcard'],entryentity1:['datasourced','startdated',"
                + "'tableidd','fieldidd','filtertextd','filterjsond','table','amountfield','basedatatype']},refs:[['tdm_element_group','group',"
                + "'tdm_element_type'],['entryentity1','table','tctb_custom_datasource'],['entryentity1','amountfield','tctb_datasource_entry']],"
                + "seed:{tdm_element_type:[{id:3}],tctb_datasource_entry:[{id:501}],tctb_custom_datasource:[{id:7,bizname:'S',"
                + "name:'tdm_x',entityname:'tdm_x',ischild:'true',entryentity:[{id:501,bizsubname:'A',wherestate:'1'}]}]},"
                + "steps:[{set:['group',3]},{set:['bottom',false]},{open:true},{set:['bottom',true]},{set:['number','B1']},{set:['name','b']},"
                + String.format(row, ">") + "{click:'addrulebtn'},{set:['rulename','R2']},{set:['orgs','100']}," + String.format(row, "<") + "{operation:'save'}]}");
        HostRunner.run(scenario);
        DynamicObject saved = MemoryDb.tables().get("tdm_element_group").get(0);
        // json_tag is a JSON array with one object per card, and each card's datasoucejson is
        // itself a JSON string of row objects, read here for filtertextd.
        List<String> rules = JSON.parseArray(saved.getString("json_tag"), JSONObject.class).stream().map(r -> r.get("rulename") + " "
                + JSON.parseArray(r.getString("datasoucejson"), JSONObject.class).stream().map(d -> d.get("filtertextd")).toList()).toList();
        assertEquals("[默认规则 [amount > '0'], R2 [amount < '0']]", rules.toString());
        // Reseeds the table with only the saved row and reopens it by its key, so the cards must
        // be rebuilt from the stored fields alone.
        scenario.put("pkId", saved.getPkValue());
        JSONObject stored = new JSONObject(saved.values());
        // name is set to the plain string b before the row is seeded.
        stored.put("name", "b");
        scenario.getJSONObject("seed").put("tdm_element_group", List.of(stored));
        scenario.put("steps", JSON.parseArray("[{open:true}]"));
        // The first reopen only shows what is loaded: the default card's rows, filter text and the
        // grid's compare type.
        String shown = shown(HostRunner.run(scenario));
        // The second reopen selects card 1, R2, sets describe and saves.
        scenario.put("steps", JSON.parseArray("[{open:true},{selectrow:['entryentity',1]},{set:['describe','d']},{operation:'save'}]"));
        HostView view = HostRunner.run(scenario);
        // Each row shows its source as bizname.bizsubname, S.A, before the filter text. Selecting
        // R2 loads its own operator < and its org 100.
        assertEquals("默认规则 [S.A amount > '0'] > / R2 [S.A amount < '0'] < 100", shown + " / " + shown(view) + " " + view.getModel().getValue("orgs"));
        // The save completes and describe d reaches the stored row.
        assertEquals("[operation save: done] d", view.getLines() + " " + MemoryDb.find("tdm_element_group", saved.getPkValue()).get("describe"));
    }

    @Test
    void bottomElementRowsAndCardsThroughTheTableAndOrgPickers() throws Exception {
        // Seeds one custom data source on entity tdm_output_invoice, org structure row 900 for org
        // 100, and user 1's permission on org 100.
        HostView view = HostRunner.run(JSON.parseObject(FORM + "entries:{entryentity:['rulenamecard','idcard'],entryentity1:['datasourced',"
                + "'tableidd','fieldidd','filterjsond','table','amountfield']},refs:[['tdm_element_group','group','tdm_element_type'],"
                + "['entryentity1','table','tctb_custom_datasource']],seed:{tdm_element_type:[{id:3}],bos_org_structure:[{id:900,org:100}],perm_userperm:[{id:1,user:1,org:100}],"
                + "tctb_custom_datasource:[{id:7,bizname:'S',entityname:'tdm_output_invoice',ischild:'true',entryentity:[{id:501,bizsubname:'A'}]}]},"
                + "steps:[{set:['group',3]},{set:['bottom',false]},{open:true},{set:['bottom',true]},{set:['table',7,0]},"
                + "{cellclick:['entryentity1','operationcolumnap',0]},{close:{tableid:'7',fieldid:'501'}},{f7:'filtergridap',ref:'bd_invoicetype'},{addrow:'entryentity1'},"
                + "{deleterow:['entryentity1',1]},{deleterow:['entryentity1',0]},{click:'addrulebtn'},{click:'selectorgbtn'},"
                + "{close:[900]},{selectrow:['entryentity',0]},{deleterow:['entryentity',0]}]}"));
        // Expected lines in step order: the table dialog opens with ele=1 and returns table 7,
        // field 501. The invoice type lookup is limited to a fixed number list. Deleting the added
        // row 1 prints nothing, but deleting the last row 0 is refused with a tip. The org picker
        // is limited to user 1's permitted org 100. Deleting card 0 is cancelled.
        assertEquals("[form: tpo_table_show {orgs=, ismergerows=false, ele=1}, closed tpo_table_show: {\"tableid\":\"7\",\"fieldid\":\"501\"}, f7 "
                + "filtergridap bd_invoicetype: [(number in [01, 04, 08, 10, 11])], tip: 规则至少需要一条数据源, deleterow entryentity1 0: cancelled, "
                + "form: tctrc_risk_assign_org {title=选择组织} [(org.enable = 1), (org.id in [100]), (view.treetype = 0), (view.number = 40)] null, closed tctrc_risk_assign_org: [900], deleterow entryentity 0: cancelled]", view.getLines().toString());
        // Row 0 shows S.A and field 501 from the dialog. The picker's answer 900 is stored in the
        // second card's cache entry datasouce_1 as its org 100.
        assertEquals("默认规则 [S.A 501] 100", view.getModel().getValue("rulename") + " " + view.getModel().getEntryEntity("entryentity1").stream()
                .map(d -> d.get("datasourced") + " " + d.get("fieldidd")).toList() + " " + JSON.parseObject(view.getPageCache().get("datasouce_1")).get("orgs"));
        // Card 0 keeps its own cache entry, datasouce_0, holding the default rule name.
        assertEquals("默认规则", JSON.parseObject(view.getPageCache().get("datasouce_0")).get("rulename"));
        // another form, with no custom data source chosen, looks invoice types up unfiltered
        assertTrue(HostRunner.run(JSON.parseObject(FORM + "steps:[{set:['bottom',false]},{open:true},{set:['bottom',true]},"
                + "{f7:'filtergridap',ref:'bd_invoicetype'}]}")).getLines().contains("f7 filtergridap bd_invoicetype: []"));
    }

    /**
     * Joins the current card's rule name, each row's data source and filter text, and the compare
     * type of the filter grid's first row into one string, so two reopened forms can be compared
     * side by side.
     */
    private static String shown(HostView view) {
        FilterGrid grid = view.getControl("filtergridap");
        return view.getModel().getValue("rulename") + " " + view.getModel().getEntryEntity("entryentity1").stream()
                .map(d -> d.get("datasourced") + " " + d.get("filtertextd")).toList() + " " + grid.getFilterGridState().getFilterCondition().getFilterRow().get(0).getCompareType();
    }
}
