/*
 * Feeds five column keys to RoomRevenueListPlugin and checks that billno, createtime and
 * billstatus are removed from the three filter lists, while only billno and billstatus are removed
 * from the list columns.
 */
package kd.taxc.tdm.formplugin.realestateRevCost;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;

class RoomRevenueListPluginTest {

    @Test
    void hidesNumberTimeAndStatusFiltersAndNumberAndStatusColumns() throws Exception {
        HostView view = HostRunner.run(JSON.parseObject("""
            {"plugin":"kd.taxc.tdm.formplugin.realestateRevCost.RoomRevenueListPlugin","entity":"tdm_room_revenue",
             "steps":[{"columns":["billno","org","createtime","billstatus","amount"]}]}"""));
        // All three filter lists print the same remaining keys, org and amount.
        assertTrue(view.getLines().contains("filters: [org, amount] [org, amount] [org, amount]"));
        assertTrue(view.getLines().contains("columns: [org, createtime, amount]"));
    }
}
