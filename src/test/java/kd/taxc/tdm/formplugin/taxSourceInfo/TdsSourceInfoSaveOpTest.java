/*
 * Runs the save operation of TdsSourceInfoSaveOp on land tax source records seeded in MemoryDb.
 * save builds one record of org 100 whose address is division 3, with two relief entries and two
 * house rows; only the second relief's start and the second house vary. A batch test selects four
 * records that pass or fail different checks and checks which ones get stored.
 */
package kd.taxc.tdm.formplugin.taxSourceInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class TdsSourceInfoSaveOpTest {

    /**
     * The first relief runs 2024-01-01 to 2024-06-30; secondReliefStart starts the second relief,
     * which ends 2024-12-31. secondHouse is the house listed next to house 7.
     */
    private static HostView save(String secondReliefStart, int secondHouse) throws Exception {
        return HostRunner.run(JSON.parseObject("""
            {"user": 1, "org": 100,
             "refs": [["tdm_tds_basic_info", "org", "bos_org"], ["entryentity", "taxdeduction", "tdm_deduction"],
                      ["categoryentryentity", "taxcategory", "bd_taxcategory"]],
             "seed": {"bos_org": [{"id": 100, "name": "Org A"}], "bd_taxcategory": [{"id": 9, "number": "CZTDSYS"}],
                      "tctb_tax_main": [{"id": 1, "number": "T01", "orgid": 100, "status": "C", "enable": "1",
                                         "categoryentryentity": [{"taxcategory": 9}]}],
                      "bd_admindivision": [{"id": 3, "fullname": "Guangdong_Shenzhen_Futian"}],
                      "tdm_deduction": [{"id": 5, "number": "D1"}],
                      "tdm_tds_basic_info": [{"id": 1, "org": 100, "addr": "3", "obtaintime": "2020-01-01",
                          "entryentity": [{"taxdeduction": 5, "start": "2024-01-01", "end": "2024-06-30"},
                                          {"taxdeduction": 5, "start": "%s", "end": "2024-12-31"}],
                          "houseentryentity": [{"house": 7}, {"house": %d}]}]},
             "plugin": "kd.taxc.tdm.formplugin.taxSourceInfo.TdsSourceInfoSaveOp",
             "opPlugin": "kd.taxc.tdm.formplugin.taxSourceInfo.TdsSourceInfoSaveOp",
             "entity": "tdm_tds_basic_info", "formId": "tdm_tds_basic_info", "pkId": 1,
             "steps": [{"operation": "save"}]}
            """.formatted(secondReliefStart, secondHouse)));
    }

    @Test
    void aGoodSourceIsSavedWithItsDivisionSplit() throws Exception {
        // 2024-07-01 starts the day after the first relief ends, and house 8 differs from 7, so
        // the save passes.
        assertEquals("[operation save: done]", save("2024-07-01", 8).getLines().toString());
        DynamicObject stored = MemoryDb.find("tdm_tds_basic_info", 1);
        // The division fullname Guangdong_Shenzhen_Futian is split on underscores into province,
        // city and country.
        assertEquals("Guangdong Shenzhen Futian", stored.getString("province") + " " + stored.getString("city") + " " + stored.getString("country"));
    }

    @Test
    void aBatchChecksEveryRecordAndSavesOnlyThosePassing() throws Exception {
        HostView view = HostRunner.run(JSON.parseObject("""
            {"user": 1, "org": 100, "refs": [["tdm_tds_basic_info", "org", "bos_org"], ["categoryentryentity", "taxcategory", "bd_taxcategory"]],
             "seed": {"bos_org": [{"id": 100}, {"id": 101}], "bd_taxcategory": [{"id": 9, "number": "CZTDSYS"}],
                      "tctb_tax_main": [{"id": 1, "orgid": 100, "status": "C", "enable": "1", "categoryentryentity": [{"taxcategory": 9}]},
                                        {"id": 2, "orgid": 101, "status": "A", "enable": "1", "categoryentryentity": [{"taxcategory": 9}]}],
                      "bd_admindivision": [{"id": 3, "fullname": "Guangdong_Shenzhen_Futian"}],
                      "tdm_tds_basic_info": [{"id": 1, "org": 101},
                          {"id": 2, "org": 100, "addr": "3", "entryentity": [{"end": "2024-06-30"}, {"start": "2024-07-15"}]},
                          {"id": 3, "org": 100, "addr": "3", "entryentity": [{"start": "2024-01-01", "end": "2024-06-30"}]},
                          {"id": 4, "org": 101, "entryentity": [{"start": "2024-01-01", "end": "2024-12-30"}]}]},
             "plugin": "kd.taxc.tdm.formplugin.taxSourceInfo.TdsSourceInfoSaveOp",
             "opPlugin": "kd.taxc.tdm.formplugin.taxSourceInfo.TdsSourceInfoSaveOp",
             "entity": "tdm_tds_basic_info", "formId": "tdm_tds_basic_info", "steps": [{"select": [1, 2, 3, 4]}, {"operation": "save"}]}
            """));
        // All failures of the batch come back in one failed result. Records 1 and 4 belong to org
        // 101, whose tax-main status is A, and each gives the org error; 2024-07-15 in record 2 is
        // not a first day of the month.
        assertEquals("[operation save: failed [当前税务组织未审核或不可用，无法执行当前操作。, 当前税务组织未审核或不可用，无法执行当前操作。, "
            + "减免起始时间只能选择月初1号, 减免终止时间只能选择月末最后1天]]", view.getLines().toString());
        // Read in seed order, only record 3 passed and had its province filled.
        assertEquals("[null, null, Guangdong, null]", MemoryDb.tables().get("tdm_tds_basic_info").stream().map(r -> r.getString("province")).toList().toString());
    }

    @Test
    void overlappingReliefDatesAndARepeatedHouseAreRejected() throws Exception {
        // Start 2024-06-01 falls inside the first relief's window for the same deduction, and
        // house 7 appears twice; both errors come back in one failed save, with the house error
        // naming row 2.
        assertEquals("[operation save: failed [配置的减免起止时间内已存在相同生效的减免优惠，请修改起始或终止时间, 房产信息第2行：房产税源重复。]]",
            save("2024-06-01", 7).getLines().toString());
    }
}
