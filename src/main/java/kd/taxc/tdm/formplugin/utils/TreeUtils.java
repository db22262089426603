/*
 * Finds nodes of a tree control whose nodes are kept in the page cache as JSON under the control's
 * key. When nothing is cached yet, the element tree is built from the enabled elements of
 * tdm_element_group, one node per element under a root, shown as "name(number)" and carrying the
 * element number in its data, and cached for later clicks.
 */
package kd.taxc.tdm.formplugin.utils;

import java.util.Collections;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TreeUtils {
    private static final String ROOT_ID = "root";

    /** The node with the id in the cached tree of the control, or null when there is none. */
    public static TreeNode getTreeNode(IPageCache pageCache, TreeView treeView, String nodeId) {
        String json = pageCache.get(treeView.getKey());
        TreeNode root;
        if (json == null || json.isEmpty()) {
            root = new TreeNode(null, ROOT_ID, ResManager.loadKDString("元素", "TreeUtils_0", "taxc-tdm-formplugin", new Object[0]));
            root.setIsOpened(true);
            for (DynamicObject ele : QueryServiceHelper.query("tdm_element_group", "id,number,name", new QFilter[]{new QFilter("enable", "!=", "0")})) {
                root.addChild(new TreeNode(ROOT_ID, ele.getString("id"), ele.getString("name") + "(" + ele.getString("number") + ")",
                        Collections.singletonMap("number", ele.getString("number"))));
            }
            pageCache.put(treeView.getKey(), JSON.toJSONString(root));
        } else {
            root = JSON.parseObject(json, TreeNode.class);
        }
        return root.getTreeNode(nodeId, Integer.MAX_VALUE);
    }
}
