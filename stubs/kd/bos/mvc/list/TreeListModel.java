/* Stand-in for the hosting platform: the tree of a tree list; a node's children come from the plug-in's refreshNode. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

public class TreeListModel implements ITreeModel {
    private final TreeNode root;
    private Object currentNodeId;
    private final List<QFilter> treeFilter = new ArrayList<>();
    private AbstractTreeListPlugin plugin;

    public TreeListModel(TreeNode root) {
        this.root = root;
        this.currentNodeId = root.getId();
    }

    public void setPlugin(AbstractTreeListPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    @Override
    public TreeNode refreshNode(Object nodeId) {
        TreeNode node = root.getId().equals(nodeId) ? root : root.getTreeNode(String.valueOf(nodeId), 20);
        if (node != null && plugin != null) {
            RefreshNodeEvent e = new RefreshNodeEvent(this, nodeId);
            plugin.refreshNode(e);
            node.setChildren(e.getChildNodes() == null ? new ArrayList<>() : e.getChildNodes());
        }
        return node;
    }

    @Override
    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }
}
