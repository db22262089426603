/*
 * Opens the bottom element detail dialog for A1 and checks that each row of its default rule
 * becomes one entry row giving the data source, its field, the rule text and the date range. The
 * element's json_tag is built as nested JSON strings, as the seed must store it.
 */
package kd.taxc.tdm.formplugin.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;

class ElementBottomInfoDialogPluginTest {

    @Test
    void bottomElementDetailShowsItsApplicableRules() throws Exception {
        // Three rule rows: fields 501 and 502 exist in data source 7, and 999 does not.
        String rows = "[{fieldidd:'501',startdated:'2026-01-01',filtertextd:'r1'},{fieldidd:'999',startdated:'2026-01-01'},"
                + "{fieldidd:'502',startdated:'2026-01-01',filtertextd:'r3'}]";
        // JSON.toJSONString(rows) makes datasoucejson a string rather than an array, and the whole
        // tag is encoded again when it is seeded.
        String tag = JSON.toJSONString(JSON.parseArray("[{rulename:'默认规则',isdefaultrule:'1',datasoucejson:" + JSON.toJSONString(rows) + "}]"));
        HostView view = HostRunner.run(JSON.parseObject("{user:1,org:1,plugin:'kd.taxc.tdm.formplugin.element.ElementBottomInfoDialogPlugin',"
                + "entity:'tdm_element_info',formId:'tdm_element_info',entries:{entryentity:['rulename','datasource','datasourcefield','ruleinfo','dataranage']},"
                + "seed:{tdm_element_group:[{id:11,number:'A1',name:'a',bottom:true,timedeviationcount:0,datatype:'x',json_tag:" + JSON.toJSONString(tag) + "}],"
                + "tctb_custom_datasource:[{id:7,bizname:'Sales',entryentity:[{id:501,bizsubname:'Amount'},{id:502,bizsubname:'Tax'}]}]},"
                + "params:{number:'A1',eleval:'5',caltype:'month',sssjq:'2026-01-01',sssjz:'2026-03-31',orgid:'1'},steps:[{open:true}]}"));
        // The row for unknown field 999 keeps only the rule name. The other rows show bizname
        // Sales, the field's bizsubname, the filter text, and the start date followed by 至 with no
        // end date.
        assertEquals("[默认规则 Sales Amount r1 2026-01-01至, 默认规则 null null null null, 默认规则 Sales Tax r3 2026-01-01至]",
            view.getModel().getEntryEntity("entryentity").stream().map(r -> r.get("rulename") + " " + r.get("datasource") + " "
                + r.get("datasourcefield") + " " + r.get("ruleinfo") + " " + r.get("dataranage")).toList().toString());
        // elename takes the element's name, a.
        assertEquals("a", String.valueOf(view.getModel().getValue("elename")));
    }
}
