/*
 * Drives the account list plugin through host scenarios and checks the tree and list lines that
 * the view prints and the rows left in the in-memory database. Each test builds a scenario as
 * JSON, with seeded tables, reference fields and a list of user steps, and runs it through
 * HostRunner.run. It then reads the returned view's lines and MemoryDb. The first scenario comes
 * from a JSON file in the working directory, and the others are inline text blocks.
 */
package kd.taxc.tdm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.HostRunner;
import kd.bos.host.HostView;
import kd.bos.host.MemoryDb;

class AccountListPluginTest {

    @Test
    void disablingAParentAccountAsksFirstAndDisablesItWithItsChildOnYes() throws Exception {
        // The path is relative, so the file is looked up in the directory the tests run from; if
        // it is missing, Files.readString throws and the test errors out.
        HostView view = HostRunner.run(JSON.parseObject(Files.readString(Path.of("scenario-account-disable.json"))));
        // A confirm line for the disable action must mention number 1001, which shows that the
        // user was asked before the answer was applied.
        assertTrue(view.getLines().stream().anyMatch(l -> l.startsWith("confirm[disable]") && l.contains("1001")));
        // Joins the enable values of rows 1 and 2 so that one assertion checks both; "0 0" means
        // both ended disabled.
        assertEquals("0 0", MemoryDb.find("tdm_account", 1).getString("enable") + " " + MemoryDb.find("tdm_account", 2).getString("enable"));
    }

    @Test
    void treeLoadsExpandsListsANodeSearchesTwoOrgsInTurnAndDeletesTwoAccountsWithTheirDescendants() throws Exception {
        // Seeds two orgs under view 10, two parent/leaf account pairs (1 to 2 and 3 to 4) of org
        // 100, and leaf 6 of org 200; tdm_account_summary holds rows for the leaves only. The
        // steps open the form, expand and click node 3, search org South and then North, select 1
        // and 3, delete, and confirm with Yes.
        HostView view = HostRunner.run(JSON.parseObject("""
            {"user":1,"org":200,"refs":[["tdm_account","parent","tdm_account"],["tdm_account","org","bos_org"],["bos_org_structure","org","bos_org"]],
             "plugin":"kd.taxc.tdm.formplugin.AccountListPlugin","entity":"tdm_account",
             "seed":{"bos_org":[{"id":100,"name":"North"},{"id":200,"name":"South"}],"bos_org_structure":[{"id":900,"org":100,"view":10},{"id":901,"org":200,"view":10}],
               "tdm_account":[{"id":1,"number":"1001","name":"Cash","longnumber":"1001","isleaf":"0","org":100},
               {"id":2,"number":"100101","name":"Hand","longnumber":"1001.100101","isleaf":"1","parent":1,"org":100},
               {"id":3,"number":"1002","name":"Bank","longnumber":"1002","isleaf":"0","org":100},
               {"id":4,"number":"100201","name":"CNY","longnumber":"1002.100201","isleaf":"1","parent":3,"org":100},
               {"id":6,"number":"1003","name":"Other","longnumber":"1003","isleaf":"1","org":200}],
               "tdm_account_summary":[{"id":2},{"id":4},{"id":6}]},
             "steps":[{"open":true},{"expand":"3"},{"node":"3"},{"search":{"customfilter":[{"FieldName":["org.name"],"Value":["South"]}]}},
               {"search":{"customfilter":[{"FieldName":["org.name"],"Value":["North"]}]}},
               {"select":[1,3]},{"operation":"donothingdelete"},{"confirm":"Yes"}]}"""));
        // These are the first seven lines, in step order. Opening shows all three roots across
        // both orgs, and expanding 3 shows child 4. Clicking 3 lists CNY. The South search narrows
        // both tree and list to account 6. The North search shows roots 1 and 3 in the tree and
        // all four org-100 accounts in the list.
        assertEquals(List.of("tree root: [1 Cash, 3 Bank, 6 Other]", "tree 3: [4 CNY]", "list 3: [100201 CNY]", "tree root: [6 Other]",
            "list root: [1003 Other]", "tree root: [1 Cash, 3 Bank]", "list root: [1001 Cash, 100101 Hand, 1002 Bank, 100201 CNY]"), view.getLines().subList(0, 7));
        // Deleting 1 and 3 must also remove their children 2 and 4 from both tables, leaving only
        // id 6 in each.
        assertEquals("[6] [6]", MemoryDb.tables().get("tdm_account").stream().map(r -> r.getPkValue()).toList() + " "
            + MemoryDb.tables().get("tdm_account_summary").stream().map(r -> r.getPkValue()).toList());
        // The first operation log row joins both deleted numbers into one description.
        assertEquals("编号1001、1002删除成功", MemoryDb.tables().get("bos_log_operation").get(0).getString("opdescription"));
    }

    @Test
    void treeAndListOpenedFromTheTrialBalanceReportKeepToTheReportsOrg() throws Exception {
        // The parent form id and its reportOrg 200 are what this scenario adds, and account 1 of
        // org 100 is expected in neither the tree nor the list.
        HostView view = HostRunner.run(JSON.parseObject("""
            {"plugin":"kd.taxc.tdm.formplugin.AccountListPlugin","entity":"tdm_account",
             "parent":{"formId":"tdm_trial_balance_report","reportOrg":200},
             "seed":{"tdm_account":[{"id":1,"number":"1001","name":"Cash","isleaf":"1","org":100},{"id":7,"number":"2001","name":"Due","isleaf":"1","org":200}]},
             "steps":[{"open":true},{"node":"root"}]}"""));
        // The whole line list is compared, so any extra printed line also fails the test.
        assertEquals(List.of("tree root: [7 Due]", "list root: [2001 Due]"), view.getLines());
    }
}
