/*
 * Runs SolidWasteTpListPlugin against one org, one record for 2024-03 and two monthly detail rows
 * for 2024-03 and 2024-04, with the record preselected before the step under test. One test checks
 * that deleterow removes the record along with only the detail row of the same org and month. The
 * other checks that the month link opens an entry form carrying org, month and record id, and that
 * closing that form refreshes the list.
 */
package kd.taxc.tdm.formplugin.pollution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class SolidWasteTpListPluginTest {

    /**
     * step is appended raw after the select step, so it may hold several comma-separated step
     * objects.
     */
    private static HostView run(String step) throws Exception {
        return HostRunner.run(JSON.parseObject("""
            {"plugin":"kd.taxc.tdm.formplugin.pollution.SolidWasteTpListPlugin","entity":"tdm_solidwaste_tp",
             "refs":[["tdm_solidwaste_tp","org","bos_org"]],
             "seed":{"bos_org":[{"id":9000000001,"name":"A"}],
                     "tdm_solidwaste_tp":[{"id":9000000011,"org":9000000001,"month":"2024-03"}],
                     "tdm_solidwaste_info_tp":[{"id":9000000021,"org":9000000001,"month":"2024-03"},
                                               {"id":9000000022,"org":9000000001,"month":"2024-04"}]},
             "steps":[{"select":[9000000011]},""" + step + "]}"));
    }

    @Test
    void deleteRowRemovesTheRecordAndItsMonthDetails() throws Exception {
        HostView view = run("{\"operation\":\"deleterow\"}");
        assertEquals("[operation deleterow: done, refresh: billlistap]", view.getLines().toString());
        assertNull(MemoryDb.find("tdm_solidwaste_tp", 9000000011L));
        // Detail 9000000021 shares org and month 2024-03 with the deleted record and is removed;
        // 9000000022 is for 2024-04 and stays.
        assertNull(MemoryDb.find("tdm_solidwaste_info_tp", 9000000021L));
        assertNotNull(MemoryDb.find("tdm_solidwaste_info_tp", 9000000022L));
    }

    @Test
    void monthLinkOpensTheEntryFormWithOrgAndMonthAndItsCloseRefreshesTheList() throws Exception {
        HostView view = run("{\"link\":\"month\"},{\"close\":null}");
        assertTrue(view.getLines().stream().anyMatch(l -> l.startsWith("form: tcret_solid_waste_add")
                && l.contains("orgid=9000000001") && l.contains("month=2024-03") && l.contains("pkid=9000000011")), view.getLines().toString());
        // The close step comes last, so the refresh it triggers must be the final printed line.
        assertEquals("refresh: billlistap", view.getLines().get(view.getLines().size() - 1));
    }
}
