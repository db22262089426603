/*
 * Opens the element detail dialog for formula element F2 and checks its name, its formula shown by
 * element names, and the offset text for an offset count of 0.
 */
package kd.taxc.tdm.formplugin.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;

class ElementInfoDialogPluginTest {

    @Test
    void formulaElementDetailIsShown() throws Exception {
        HostView view = HostRunner.run(JSON.parseObject("{user:1,org:1,plugin:'kd.taxc.tdm.formplugin.element.ElementInfoDialogPlugin',"
                + "entity:'tdm_element_info',formId:'tdm_element_info',"
                + "seed:{tdm_element_group:[{id:12,number:'F2',name:'f2',bottom:false,formula:'A1 + A1',formulaname:'a + a',timedeviationcount:0}]},"
                + "params:{number:'F2',eleval:'1234.5',caltype:'month',runtime:'2026-12-01'},steps:[{open:true}]}"));
        assertEquals("f2", String.valueOf(view.getModel().getValue("elename")));
        // json joins the element name and formulaname, not the code formula A1 + A1.
        assertEquals("f2 = a + a", view.getModel().getValue("json"));
        // timedeviationcount 0 is shown as 无偏移.
        assertEquals("无偏移", view.getModel().getValue("deviation"));
    }
}
