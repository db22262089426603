/*
 * Tree queries over the tax accounts (tdm_account).
 */
package kd.taxc.tdm.business.account;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaxcAccountBusiness {

    private static final String ACCOUNT = "tdm_account";

    private TaxcAccountBusiness() {
    }

    /**
     * The direct children of the node as tree nodes, under the tree's filters. A node id that is
     * no account (the tree root) gives the top-level accounts. Non-leaf children get an empty
     * child list, filled when they are expanded. Sorted by orderBy, by number when null.
     */
    public static List<TreeNode> queryChildNode(String parentId, List<QFilter> filters, String orderBy) {
        List<QFilter> all = new ArrayList<>(filters == null ? new ArrayList<>() : filters);
        if (QueryServiceHelper.exists(ACCOUNT, parentId)) {
            all.add(new QFilter("parent", "=", parentId));
        } else {
            all.add(new QFilter("parent", "is null", null).or(new QFilter("parent", "=", 0L)));
        }
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject account : QueryServiceHelper.query(ACCOUNT, "id,number,name,longnumber,isleaf",
                all.toArray(new QFilter[0]), orderBy == null ? "number" : orderBy)) {
            TreeNode node = new TreeNode(parentId, account.getString("id"), account.getString("name"));
            node.setLongNumber(account.getString("longnumber"));
            if (!account.getBoolean("isleaf")) {
                node.setChildren(new ArrayList<>());
            }
            nodes.add(node);
        }
        return nodes;
    }
}
